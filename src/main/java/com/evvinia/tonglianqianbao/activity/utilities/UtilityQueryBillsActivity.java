/*
 * Shows a utility account's outstanding bills and starts payment for the bill the user taps. The
 * `start` method packs the query inputs into intent extras, and `setUpViews` reads them back,
 * fills the header and either sends the user to login or calls `queryBills`. Replies from every
 * request arrive in `onSuccess`/`onFailure` and are told apart by tag strings. A bill reply
 * refills the `bills` list that `BillAdapter` also holds. A tap builds an order, a created order
 * opens the payment screen, and a "0000" payment result opens the state screen. In modify mode,
 * changing the bill key can also delete the old tag item.
 */
package com.evvinia.tonglianqianbao.activity.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.JiaofeiEachBillVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [缴费业务] 查账并支付
 */
public class UtilityQueryBillsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallback {
	/**
	 * Defaults to 1 when the extra is absent. It selects the title from utilityTypeNames, the icon
	 * (1, 2 or 3) and the order's JFLX value "00" + itemType.
	 */
	private long itemType; // 类型
	private String billKey; // 户号
	private String tagName; // 标签名
	private String type;
	/**
	 * Set in createOrder from the tapped bill, then read when the payment screen is opened and
	 * again for the result screen. It stays null until a bill is tapped.
	 */
	private Long billAmount;
	private boolean modifyMode = false;
	private String oldItemId = "";
	private String oldBillKey = "";
	
	/**
	 * Filled from the tapped bill in onItemClick and copied into the order JSON by createOrder.
	 */
	private String contractNo = "";
	private String customerName = "";
	private String companyName = "";
	/**
	 * Taken from the bill query reply and echoed back in the order as CXRQ, CXSJ and CXLS.
	 */
	private String qryDate = "";
	private String qryTime = "";
	private String qrySeq = "";
	/**
	 * The extraFieldN values come from the intent and go into the bill query. The itemFieldN
	 * values below come from the tapped bill and go into the order.
	 */
	private String extraField1 = "";
	private String extraField2 = "";
	private String extraField3 = "";
	private String extraField4 = "";
	private String itemField1 = "";
	private String itemField2 = "";
	private String itemField3 = "";
	private String itemField4 = "";
	private String itemField5 = "";
	
	private AipApplication app;
	private ListView billList;
	private ImageView typeIcon;
	private TextView sumAmountView;
	private TextView billKeyView;
	private TextView companyNameView;
	private TextView errorInfoView;
	private BillAdapter adapter;
	/**
	 * BillAdapter holds this same list instance. onSuccess clears and refills it in place, so the
	 * adapter sees the new rows. Assigning a new list here would leave the adapter showing the old
	 * one.
	 */
	private List<JiaofeiEachBillVo> bills = new ArrayList<JiaofeiEachBillVo>();

	// log tag
	private final String TAG42 = UtilityQueryBillsActivity.class.getSimpleName();

	/**
	 * Passed to PayCombinationActivity and matched again in onActivityResult to spot the payment
	 * result.
	 */
	private int requestCode = 1001;

	private String companyId = "";
	private Long tagId = 0L;

	@Override
	public void initContentView() {
		// setUpViews looks up its views in this layout. The lookups find nothing unless this has run
		// first.
		setContentViewWithTitlebar(R.layout.activity_utility_each_bill_list, 3);
	}

	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();

		billList = findViewById(R.id.lv_bill_list);
		typeIcon = findViewById(R.id.iv_type_icon);
		sumAmountView = findViewById(R.id.tv_sum_amount);
		errorInfoView = findViewById(R.id.tv_error_info);
		billKeyView = findViewById(R.id.tv_jiaofei_billkey_value);
		companyNameView = findViewById(R.id.tv_jiaofei_company_value);
		
		if (getIntent() != null) {
			itemType = getIntent().getLongExtra("itemType", 1);
			billKey = getIntent().getStringExtra("billKey");
			companyId = getIntent().getStringExtra("companyId");
			tagId = getIntent().getLongExtra("tagId", 0);
			tagName = getIntent().getStringExtra("tagName");
			type = getIntent().getStringExtra("type");
			extraField1 = getIntent().getStringExtra("field1");
			extraField2 = getIntent().getStringExtra("field2");
			extraField3 = getIntent().getStringExtra("field3");
			extraField4 = getIntent().getStringExtra("field4");
			companyName = getIntent().getStringExtra("companyName");
			modifyMode = getIntent().getBooleanExtra("isModify", false);
			oldItemId = getIntent().getStringExtra("oldItemId");
		}
		// 顶部标题栏设置
		getTitlebarView().setTitle(AppConstants.utilityTypeNames.get(itemType));
		billKeyView.setText(billKey);
		companyNameView.setText(companyName);
		// 在右侧添加按钮
		Button rightBtn = getTitlebarView().getRightBtn();
		rightBtn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rightBtn
				.getLayoutParams();
		layoutParams2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rightBtn.setText("缴费记录");
		rightBtn
				.setOnClickListener(this);
		
		if (itemType == 1){ // 水费
			typeIcon.setImageResource(R.drawable.sdm_icon_water);
		} else if (itemType == 2){
			typeIcon.setImageResource(R.drawable.sdm_icon_electricity);
		} else if (itemType == 3){
			typeIcon.setImageResource(R.drawable.sdm_icon_gas);
		}
		
		adapter = new BillAdapter(activity, bills);
		billList.setAdapter(adapter);
		billList.setOnItemClickListener(this);
	
		// Without a token no query is sent; the user is only sent to login.
		if(ObjectUtils.isEmpty(app.constants.token)){
			goToLogin();
		}else{
			queryBills();
		}
	}

	/**
	 * 登录状态异常处理
	 */
	private void goToLogin() {
		if (app != null) {
			app.constants.clearLoginInfo();
		}
		// 跳转登录画面
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		// Together with CLEAR_TASK this drops the current back stack, this screen included, so
		// login opens in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/**
	 * 钱包查账
	 */
	private void queryBills() {
		// Every value comes from the intent extras. The reply returns under the tag
		// "getJiaofeiBillList".
		Map<String,Object> input = new HashMap<String, Object>();
		input.put("userId",app.constants.userId);
		input.put("billKey",billKey);
		input.put("companyId",companyId);
		input.put("type",type);
		input.put("tagId",tagId);
		input.put("field1",extraField1);
		input.put("field2",extraField2);
		input.put("field3",extraField3);
		input.put("field4",extraField4);
		ServiceGateway.getBillsForDataCenter(activity,input,new SoaResponseHandler(this, "getJiaofeiBillList"));
	}

	
	/**
	 * The reply is tagged "doDeleteTagItem". onSuccess has no branch for it, and onFailure skips
	 * it, so a failed delete shows nothing.
	 */
	private void deleteTagItem(String itemId) {
		Map<String,Object> request = new HashMap<String, Object>();
		
		request.put("userId", app.constants.userId);
		request.put("itemId", itemId);
	
		ServiceGateway.deleteTagItem(activity, request, new SoaResponseHandler(this, "doDeleteTagItem"));
	}

	/**
	 * Every request made through this callback is wrapped by the loading dialog, shown here and
	 * dismissed in onRequestFinish.
	 */
	@Override
	public void onRequestStart() {
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject json, String tag) {
		if ("getJiaofeiBillList".equals(tag)){
			// A missing or empty "bills" object returns early. The views keep their layout
			// defaults and the old-tag check below is skipped.
			if(ObjectUtils.isEmpty(json.optJsonObject("bills"))){
				return;
			}

			// 是否有欠费
			companyId = json.optJsonObject("bills").optString("companyId");
			qryDate = json.optJsonObject("bills").optString("qry_date");
			qryTime = json.optJsonObject("bills").optString("qry_time");
			qrySeq = json.optJsonObject("bills").optString("qry_seq");
			String sumAmount = json.optJsonObject("bills").optString("billAmount");
			// billAmount is read as fen and shown through MoneyFormat.fenToYuan.
			sumAmountView.setText("待缴费 " + MoneyFormat.fenToYuan(sumAmount)
					+ "元");

			// 获取账单
			JsonArray billsArr = json.optJsonObject("bills").optJsonArray("eachBills");
			bills.clear();

			// The "0" total is only checked when the array is not empty. An empty array always
			// counts as no arrears.
			if (billsArr.length() == 0) { // 无欠费
				// 具体账单显示不出来
				billList.setVisibility(View.GONE);
				sumAmountView.setText("暂未查到欠费");
			}  else {
				// 无账单
				if (sumAmount.equals("0")){
					// 具体账单显示不出来
					billList.setVisibility(View.GONE);
					sumAmountView.setText("无账单信息");
					// 错误信息显示出来
					errorInfoView.setVisibility(View.VISIBLE);
					errorInfoView.setText("未出账或已经缴纳,暂时无需缴费");
				} else {
				
				// Bills whose amount is 0 are left out. For example, amounts 0 and 5000 give a
				// single row.
				for (int i = 0; i < billsArr.length(); i++) {
					JiaofeiEachBillVo bill = new JiaofeiEachBillVo(billsArr.optJsonObject(i));
					// 跳过金额为0的账单
					if (!Long.valueOf(0L).equals(bill.getBillAmount()))
						bills.add(bill);
				}
				// The adapter is notified only in this branch. In the other branches the list is
				// cleared but hidden.
				adapter.notifyDataSetChanged();
				}
			}
			
			oldBillKey = CommonUtils.getPrefString(activity, "oldBillkey");
			// The old tag is deleted only in modify mode, when an old item id was passed in and
			// the entered bill key differs from the one saved under "oldBillkey". This also holds
			// when the "0" branch above shows no bills.
			if (modifyMode && !ObjectUtils.isEmpty(oldItemId) && !billKey.equals(oldBillKey)) {
				// 此户号已经发生更改,将原户号删除
				deleteTagItem(oldItemId);
			}
		} else if("createOrderForUtility".equals(tag)){
			// 订单创建成功
			String orderNo = json.optString("DDBH");
			// 跳转到支付流程
			PayCombinationActivity.startPayForResult(activity, "2",
					orderNo, "03", "0307", billAmount,
					CommonUtils.getPrefString(activity, "SDM _SYSID"), json.optString("SPBH"), requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode2, int resultCode, Intent data) {
		super.onActivityResult(requestCode2, resultCode, data);
		// Only RESULT_OK with data for this screen's requestCode is handled. Any other result is
		// ignored.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode2 == requestCode) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "10009");
				bundle.putString("amount", billAmount + "");
				String code = data.getStringExtra("code");
				// Only code "0000" opens StateActivity with state "1" and the stored billAmount.
				// Other codes leave the user on this screen.
				if ("0000".equals(code)) { // 缴费成功
					bundle.putString("state", "1");
					startActivity4(StateActivity.class, bundle, true);
				} 
			}
		}
	}

	@Override
	public void onFailure(JsonObject json, String tag) {
		//错误提示
		if ("getJiaofeiBillList".equals(tag)) {
			sumAmountView.setText("无账单信息");
			errorInfoView.setVisibility(View.VISIBLE);
			billList.setVisibility(View.GONE);

			// Error 9998 shows a fixed busy message. Every other error shows the server's message.
			if ("9998".equals(json.optString("errorCode")))
				errorInfoView.setText("系统繁忙，请稍后再试");
			else
				errorInfoView.setText(json.optString("message"));
			
			oldBillKey = CommonUtils.getPrefString(activity, "oldBillkey");
			// Unlike onSuccess, this branch does not check modifyMode. The old item is deleted
			// when an old item id exists, the key differs from "oldBillkey" and the error code is
			// none of 2010, 9998 or 9999.
			if (!"2010".equals(json.optString("errorCode")) && !"9998".equals(json.optString("errorCode"))
					&& !"9999".equals(json.optString("errorCode")) && !billKey.equals(oldBillKey) && !ObjectUtils.isEmpty(oldItemId)) {
				// 户号已更改且不是系统错误时,将原户号删除
				deleteTagItem(oldItemId);
			}
			
		} else if(!"doDeleteTagItem".equals(tag)) {
			// Failures of other requests, such as order creation, show the server message in a
			// dialog.
			CustomDialog.showMessage(activity, json.optString("message"));
		}
	}

	@Override
	public void onResponse(String response) {
		showShortToast(R.string.cancel);
	}
	
	/**
	 * Each extra key here must match the key read in setUpViews. Otherwise the field arrives null,
	 * or as its default value for itemType, tagId and isModify.
	 */
	public static final void start(Activity activity, String billKey, String companyId, Long tagId, 
			String tagName, String type, Long itemType, String field1, String field2, String field3, 
			String field4, String companyName, boolean isModify, String oldItemId) {
		Intent intent = new Intent(activity, UtilityQueryBillsActivity.class);
		intent.putExtra("billKey", billKey);
		intent.putExtra("companyId", companyId);
		intent.putExtra("tagId", tagId);
		intent.putExtra("tagName", tagName);
		intent.putExtra("type", type);
		intent.putExtra("itemType", itemType);
		intent.putExtra("field1", field1);
		intent.putExtra("field2", field2);
		intent.putExtra("field3", field3);
		intent.putExtra("field4", field4);
		intent.putExtra("companyName", companyName);
		intent.putExtra("isModify", isModify);
		intent.putExtra("oldItemId", oldItemId);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		//缴费记录
		Intent intent = new Intent(this, BillCountActivity.class);
		// Opens the payment history with the filter built from 5, its label and its colour.
		intent.putExtra("filter", new BillSelectInfoVo(5, "缴费记录", "#2979d2")); // 缴费记录
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// position indexes bills, the same list the adapter shows, so the tapped row and this
		// entry are always the same bill.
		contractNo = bills.get(position).getContract_no();
		customerName = bills.get(position).getCustomer_name();
		itemField1 = bills.get(position).getField1();
		itemField2 = bills.get(position).getField2();
		itemField3 = bills.get(position).getField3();
		itemField4 = bills.get(position).getField4();
		itemField5 = bills.get(position).getField5();
		// For example, itemType 3 gives the payment type "003".
		createOrder("00" + itemType, bills.get(position));
	}
	
	/**
	 * Builds the order from the tapped bill and the saved query values. SHDD takes a new serial
	 * value on every call, so each tap creates a separate order. The reply returns under
	 * "createOrderForUtility".
	 */
	private void createOrder(String fly_type, JiaofeiEachBillVo data) {
		billAmount = data.getBillAmount();
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("YWLX", "03");
		json.put("DDLX", "2");
		json.put("DDJE", billAmount); 
		json.put("JYBZ", "");
		json.put("SHDD", WalletApi.generateSerialValue());
		json.put("YWZL", "0307");
		
		json.put("JFLX", fly_type); 
		json.put("JBHM", billKey); 
		json.put("DWBH", companyId); 
		json.put("HTBH", contractNo); 
		json.put("KHMC", customerName); 
		json.put("CXRQ", qryDate); 
		json.put("CXSJ", qryTime); 
		json.put("CXLS", qrySeq); 
		json.put("FLD1", itemField1); 
		json.put("FLD2", itemField2);
		json.put("FLD3", itemField3); 
		json.put("FLD4", itemField4); 
		json.put("FLD5", itemField5); 
		json.put("CPMS", AppConstants.utilityTypeNames.get(itemType)); 
				
		WalletApi.invokeR1006_0004_02(activity, json, new ActionResponseHandler(this, "createOrderForUtility"));
	}

	/**
	 * Caches the two text views of a row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView nameView;
		private TextView amountView;
	}

	class BillAdapter extends BaseAdapter {

		private Context context;
		private List<JiaofeiEachBillVo> bills;

		public BillAdapter(Context context, List<JiaofeiEachBillVo> bills) {
			this.context = context;
			// The adapter keeps the activity's list by reference rather than copying it.
			this.bills = bills;
		}

		@Override
		public int getCount() {
			return bills.size();
		}

		@Override
		public Object getItem(int position) {
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to recycle, and its holder is
			// stored in the view's tag for later reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_utility_jiaofei_eachbill, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_bill_name);
				viewHolder.amountView = (TextView) convertView
						.findViewById(R.id.tv_bill_amount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// An empty time shows "待缴账单". Otherwise the first four characters become the year and
			// the rest the month.
			String time = bills.get(position).getTime();
			if (ObjectUtils.isEmpty(time))
				viewHolder.nameView.setText("待缴账单");
			else
				viewHolder.nameView.setText(time.substring(0, 4) + "年"
						+ time.substring(4) + "月");

			// The bill amount is in fen and is shown converted by fenToYuan.
			viewHolder.amountView.setText(MoneyFormat.fenToYuan(bills.get(position)
					.getBillAmount() + ""));

			return convertView;
		}
	}
}
