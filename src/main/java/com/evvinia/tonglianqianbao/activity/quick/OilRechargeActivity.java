/*
 * Lets the user top up a fuel card or an IoT fuel card. Each tab has its own text watcher and
 * length limit on the one number field. When the digit count is complete, queryCardInfo sends a
 * query, and onSuccess stores the query values and fills the grid of recharge items. Picking an
 * item and pressing commit runs createRechargeOrder, whose success opens payment for a result that
 * onActivityResult turns into a status screen or a toast. The order request reuses the fields set
 * by the last query and the item picked, so the calls must run in that order.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BillCountActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.PhoneRechargeAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.AccountInfo;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.BankCardTextWatcher;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 中石化/中石油加油卡充值
 *
 */
public class OilRechargeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
	private Button phonePayBtn;// 油卡标签
	private Button flowPayBtn;// 物联网卡标签
	private Button commitBtn;// 下一步按钮
	private ImageView clearButton;// 清空号码
	private TextView hintText;// 提示信息
	private TextView errorHint;//错误提示
	private TextView flowPhoneHint;
	private GridView infoGrid;// 可充值产品
	private EditText cardNoInput;// 输入油卡号码
	private PhoneRechargeAdapter infoAdapter;// 适配器
	private AipApplication app;
	private InputMethodManager inputManager;
	private BankCardTextWatcher phoneCardWatcher;// 油卡watcher
	private BankCardTextWatcher flowCardWatcher;// 物联网watcher
	/**
	 * These limits count characters, not digits. They are applied as LengthFilter values when a
	 * tab is chosen.
	 */
	private int phoneCardLen = 19;// 默认加油卡位数
	private int flowCardLen = 23;// 物联网卡默认位数
	private List<AccountInfo> rechargeItems = new ArrayList<AccountInfo>();// 充值套餐
	/**
	 * Set only in onItemClick. createRechargeOrder and onActivityResult read it without a null
	 * check, which relies on commit being enabled only after an item is picked.
	 */
	private AccountInfo selectedItem = null;// 选中的套餐
	/**
	 * The trade fields, phoneNo and unitCode are overwritten by each successful card query and
	 * then sent back in the order request.
	 */
	private String tradeDate;// 交易日期
	private String tradeTime;// 交易时间
	private String tradeSerial;// 交易流水
	private String tradeResult;// 交易结果
	private String phoneNo;// 加油卡/物联网卡 返回的手机号码
	private String unitCode;// 单位编号
	private String tradeMsg;//交易描述信息
	/**
	 * Passed to the payment screen and matched by case 1001 in onActivityResult.
	 */
	private int requestCode = 1001;
	/**
	 * Chooses whether onItemClick expects 16 digits (true) or 19 digits (false) before enabling
	 * commit.
	 */
	private boolean isPhoneMode = true;//默认加油卡模式
	/**
	 * getStringExtra returns null when the extra is absent, so this may become null despite the
	 * empty default.
	 */
	private String sysId = "";// 系统来源
	
	@Override
	public void initContentView()
	{
		setContentViewWithTitlebar(R.layout.activity_oil_recharge, 3);
	}
	@Override
	public void setUpViews()
	{
		getTitlebarView().setTitle("中石化充值");
		app = (AipApplication) getApplication();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 设置适配器
		infoAdapter = new PhoneRechargeAdapter(activity, rechargeItems);
		
		// 获取传入参数
		sysId = getIntent().getStringExtra("sysid");

		// 缴费记录
		Button rightBtn = getTitlebarView().getRightBtn();
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rightBtn
				.getLayoutParams();
		// The title bar's right button is resized in place so its text fits, at full bar height.
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		rightBtn.setText("缴费记录");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		findViews();
		// A bare View carrying the IoT tab's id is passed to onClick, so the screen opens in
		// IoT-card mode with that tab's cached number, and isPhoneMode becomes false. This has to
		// run after findViews, because onClick uses the views it looks up.
		View clickView = new View(activity);
		clickView.setId(R.id.btn_flow_pay);
		onClick(clickView);
		
	}

	/**
	 * 中石化加油卡调接口--加油卡和物联网加油卡
	 *
	 * @param flag
	 *            1：物联网卡 其他：加油卡
	 * @param phoneNo
	 *            卡号
	 * @param tag
	 *            请求标识
	 */
	private void queryCardInfo(int flag, String phoneNo, String tag) {
		com.dratania.ofa.utils.json.JsonObject request = new com.dratania.ofa.utils.json.JsonObject();
		request.put("YHBH", app.constants.userId);// 用户编号
		request.put("SHBH", app.constants.merchantId);// 商户编号
		// Each query gets a fresh merchant serial.
		request.put("SHDD", WalletApi.generateSerialValue());// 商户订单
		request.put("JBHM", phoneNo);// 卡号
		// A flag of 1 selects the first unit code, and any other value selects the second.
		request.put("SYDW", flag == 1? "025008302": "025008303");// 所属单位编号
		request.put("FLD1", "");
		request.put("FLD2", "");
		request.put("FLD3", "");
		request.put("FLD4", "");


		// The tag comes back with the result and chooses the branch in onSuccess or onFailure.
		WalletApi.invokeR1004_0004_03(activity, request,new ActionResponseHandler(this, tag));

	}

	/**
	 * 打开页面
	 */
	public static void launch(Context context, String sysid) {
		Intent intent = new Intent(context, OilRechargeActivity.class);
		Bundle bundle = new Bundle();
		// The key "sysid" must match the one read in setUpViews. The value is passed through to
		// payment.
		bundle.putString("sysid", sysid);
		intent.putExtras(bundle);

		context.startActivity(intent);
	}
	
	/**
	 * 创建订单
	 */
	private void createRechargeOrder(){
		com.dratania.ofa.utils.json.JsonObject request = new com.dratania.ofa.utils.json.JsonObject();
		
		request.put("YHBH", app.constants.userId);// 用户编号
		request.put("YWLX", "01");// 业务类型
		request.put("DDLX", "2");// 订单类型
		// The amount, contract number, customer name and extra fields all come from the item
		// picked in the grid.
		request.put("DDJE", selectedItem.getExpectedAmount());// 订单金额
		request.put("JYBZ", "");// 校验标志
		request.put("SHDD", WalletApi.generateSerialValue());// 商户订单
		request.put("YWZL", "0109");// 业务子类
		request.put("JFLX", "");// 缴费类型
		// phoneNo, unitCode and the CX values are the ones the last successful query returned, not
		// what is typed now.
		request.put("JBHM", phoneNo);//充值卡号
		request.put("DWBH", unitCode);// 单位编号
		request.put("HTBH", selectedItem.getContractNo());// 合同编号
		request.put("KHMC", selectedItem.getCustomerName());// 客户名称
		request.put("CXRQ", tradeDate);// 查询日期
		request.put("CXSJ", tradeTime);// 查询时间
		request.put("CXLS", tradeSerial);// 查询流水
		request.put("FLD1",selectedItem.getExtraOne());// 查询到的字段1
		request.put("FLD2", selectedItem.getExtraTwo());// 查询到的字段2
		request.put("FLD3", selectedItem.getExtraInfo());// 查询到的字段3
		request.put("FLD4", selectedItem.getAmount());// 查询到的字段4
		request.put("FLD5", selectedItem.getExtraFive());// 查询到的字段5

		// The "createOrder" tag routes the reply to the payment branch of onSuccess.
		WalletApi.invokeR1006_0004_02(activity, request, new ActionResponseHandler(this, "createOrder"));
	}

	private void findViews() {
		phonePayBtn = findViewById(R.id.btn_phone_pay);
		phonePayBtn.setOnClickListener(this);
		flowPayBtn = findViewById(R.id.btn_flow_pay);
		flowPayBtn.setOnClickListener(this);
		flowPhoneHint = findViewById(R.id.tv_flow_phone_add_hint);
		commitBtn = findViewById(R.id.recharge_commit_btn);
		clearButton = findViewById(R.id.iv_phonenum_clear);
		clearButton.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		hintText = findViewById(R.id.tv_pay_hint);
		errorHint = findViewById(R.id.tv_recharge_error_hint);
		errorHint.setOnClickListener(this);
		infoGrid = findViewById(R.id.gv_recharge_info);
		infoGrid.setAdapter(infoAdapter);
		infoGrid.setOnItemClickListener(this);
		cardNoInput = findViewById(R.id.et_oilcard_no);
		// This runs on every text change. For example, "1234 5678 9012 3456" has 16 digits, so it
		// triggers a fuel-card query. Any other count disables commit, so editing the number
		// forces a new query and a new pick.
		phoneCardWatcher = new BankCardTextWatcher(cardNoInput){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// The digits are counted, so a number entered whole (which the watcher leaves
				// unspaced) is queried as one typed in groups of four is.
				if ((s != null) && (s.toString().replace(" ", "").length() == 16)) {
					// 发送查询请求--加油卡
					queryCardInfo(2, s.toString().replace(" ", ""),"zsy");
				} else {
					commitBtn.setEnabled(false);
				}
			}
		};
		flowCardWatcher = new BankCardTextWatcher(cardNoInput){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// This triggers a query on exactly 19 digits, and on the fuel-card tab it triggers
				// on 16.
				if ((s != null) && (s.toString().replace(" ", "").length() == 19)) {
					// 发送查询请求--物联网卡
					queryCardInfo(1, s.toString().replace(" ", ""),"zsh");
				} else {
					commitBtn.setEnabled(false);
				}
			}
		};
		
		// Both watchers share the clear button, and only the watcher attached to the field drives
		// it.
		phoneCardWatcher.setVisibilityView(clearButton);// 设置清空按钮的显示和隐藏
		flowCardWatcher.setVisibilityView(clearButton);// 设置清空按钮的显示和隐藏
		// The length limit fits the digits each watcher checks for in groups of four (16 digits
		// in 19 characters). The IoT-card tab replaces this limit when it is selected.
		cardNoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(phoneCardLen) });// 默认19位的加油卡类型
		cardNoInput.addTextChangedListener(phoneCardWatcher);// 加油卡watcher

	}

	@Override
	public void onSuccess(JsonObject json, String httpTcpTag) 
	{
		if("zsy".equals(httpTcpTag)){//加油卡已开户
			// The field text is cached so that selecting this tab again restores it.
			CacheUtils.putString("zsyHistoryCardno", cardNoInput.getText().toString());
			hintText.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(
					R.color.text_color_hint));
			hintText.setText(getResources().getString(R.string.oil_iskp_hint));
			// The list is cleared before the new items are added, so repeated queries don't pile
			// up entries.
			rechargeItems.clear();
			cardNoInput.clearFocus();
			inputManager.hideSoftInputFromWindow(
					cardNoInput.getWindowToken(), 0);
			
			tradeTime = json.optString("JYSJ");// 交易时间
			phoneNo = json.optString("JBHM");// 返回的是查询的卡号
			tradeSerial = json.optString("JYLS");// 交易流水
			tradeMsg = json.optString("JYMS");//交易描述信息
			unitCode = json.optString("SYDW");// 归属单位
			tradeResult = json.optString("JYJG");//交易结果
			tradeDate = json.optString("JYRQ");// 交易日期
			// In fuel-card mode the holder name comes from the top level of the response. In IoT
			// mode it comes from the first item instead.
			String realName = json.optString("realName");// 真实户名
			if(ObjectUtils.isEmpty(realName)){
				flowPhoneHint.setVisibility(View.GONE);
			}else{
				flowPhoneHint.setVisibility(View.VISIBLE);
				flowPhoneHint.setText(realName);
			}
			
			JsonArray items = json.optJsonArray("CXJG");
			// With no items the grid is hidden and the method returns, leaving the list empty.
			if(items ==null || items.length() <= 0) {
				infoGrid.setVisibility(View.GONE);
				infoAdapter.notifyDataSetChanged();
				return;
			}
			for (int i = 0; i < items.length(); i++) {
				JsonObject strItem = items.optJsonObject(i);
				// Fuel-card items are built with KIND_FOURTH and IoT items with KIND_THIRD. The
				// two kinds are the only difference between the two loops.
				AccountInfo accountInfo = new AccountInfo(AccountInfo.KIND_FOURTH, strItem);
				rechargeItems.add(accountInfo);
			}
			infoGrid.setVisibility(View.VISIBLE);
			infoAdapter.notifyDataSetChanged();
			
		}else if("zsh".equals(httpTcpTag)){//物联网卡已开户
			CacheUtils.putString("zshHistoryCardno", cardNoInput.getText().toString());
			hintText.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(
					R.color.text_color_hint));
			hintText.setText(getResources().getString(R.string.oil_iskp_hint));
			rechargeItems.clear();
			cardNoInput.clearFocus();
			inputManager.hideSoftInputFromWindow(
					cardNoInput.getWindowToken(), 0);
			
			tradeTime = json.optString("JYSJ");//查询交易时间
			phoneNo = json.optString("JBHM");//物联网卡返回的是查询的卡号
			tradeSerial = json.optString("JYLS");//查询交易流水
			tradeMsg = json.optString("JYMS");//交易描述信息
			unitCode = json.optString("SYDW");//归属单位
			tradeResult = json.optString("JYJG");//交易结果
			tradeDate = json.optString("JYRQ");//查询交易日期
			
			JsonArray items = json.optJsonArray("CXJG");
			if(items ==null || items.length() <= 0) {
				infoGrid.setVisibility(View.GONE);
				infoAdapter.notifyDataSetChanged();
				return;
			}
			for (int i = 0; i < items.length(); i++) {
				JsonObject strItem = items.optJsonObject(i);
				AccountInfo accountInfo = new AccountInfo(AccountInfo.KIND_THIRD, strItem);
				rechargeItems.add(accountInfo);
			}
			// The list holds at least one item here, because the empty case returned above.
			String realName = rechargeItems.get(0).getCustomerName();//从查询创建列表里面获取真实户名
			if(ObjectUtils.isEmpty(realName)){
				flowPhoneHint.setVisibility(View.GONE);
			}else{
				flowPhoneHint.setVisibility(View.VISIBLE);
				flowPhoneHint.setText(realName);
			}
			infoGrid.setVisibility(View.VISIBLE);
			infoAdapter.notifyDataSetChanged();
			
			
		}else if("createOrder".equals(httpTcpTag)){//创建订单
			
			// Sets BillCountActivity's static needRefresh flag before payment starts.
			BillCountActivity.needRefresh = true;
			String orderNo = json.optString("DDBH");
			// The payment result comes back to onActivityResult under requestCode, which is 1001.
			PayCombinationActivity.startPayForResult(
					activity,// activity
					"2",// 支付方式
					orderNo,// 订单号
					"01",// 业务类型
					"0109",// 业务子类型
					selectedItem.getExpectedAmount(),// 订单金额
					sysId,// 系统号
					json.optString("SPBH"),// 商品编号
					requestCode);// 请求码
			
		}
		
	}

	@Override
	public void onFailure(JsonObject json, String httpTcpTag) 
	{
		
		// Failed card queries are shown inline in red, and commit is disabled. Failures for any
		// other tag, such as "createOrder", show a dialog instead.
		if("zsy".equals(httpTcpTag) || "zsh".equals(httpTcpTag)){
			// 加油卡未开户或者提交错误
			hintText.setVisibility(View.VISIBLE);
			hintText.setTextColor(getResources().getColor(
					R.color.red));
			hintText.setText(json.optString("message") == null ? "" : json.optString("message"));
			commitBtn.setEnabled(false);
			infoGrid.setVisibility(View.GONE);
		}else{
			
			CustomDialog.showMessage(activity, json.optString("message"));
		}
		
	}

	@Override
	public void onResponse(String httpTcpTag) 
	{
		// Shows the cancel string as a long toast whenever the handler reports this callback.
		showLongToast(getString(R.string.cancel));
	}

	@Override
	public void onRequestStart() {

		showLoadingDialog();

	}

	@Override
	public void onRequestFinish() {

		dismissLoadingDialog();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求码来区别
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) 
			{
			case 1001:
				Bundle bundle = new Bundle();
				bundle.putString("type", "10011");
				// The expected amount is turned into a string by concatenating it with "".
				bundle.putString("amount", "" + selectedItem.getExpectedAmount());
				// Only the code "0000" counts as paid and opens the status screen with state "1".
				// Any other code shows the failure toast.
				if ("0000".equals(data.getStringExtra("code"))) {
					bundle.putString("state", "1");
					startActivity4(StateActivity.class, bundle, true);
				} else {
					 showShortToast("支付失败");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_right://缴费记录
			Intent intent = new Intent(this, BillCountActivity.class);
			// The bill list is opened with a filter object built from the given values.
			intent.putExtra("filter", new BillSelectInfoVo(5,"缴费记录","#2979d2"));
			startActivity(intent);
			break;
		case R.id.btn_phone_pay://加油卡
			flowPayBtn.setBackgroundResource(R.drawable.flow_pay_btn_nor);// 背景
			flowPayBtn.setTextColor(getResources().getColor(R.color.ime_text_color0));// 字体颜色
			phonePayBtn.setBackgroundResource(R.drawable.phone_pay_btn_clicked);// 背景
			phonePayBtn.setTextColor(getResources().getColor(R.color.white));// 字体颜色
			flowPhoneHint.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			// The old watcher is removed and the new filter and watcher are set before setText.
			// That way only this tab's watcher sees the restored number, and the new length limit
			// also applies to it. If the cached number is complete, a query is sent at once.
			cardNoInput.removeTextChangedListener(flowCardWatcher);
			cardNoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(phoneCardLen) });
			cardNoInput.addTextChangedListener(phoneCardWatcher);
			cardNoInput.setText(CacheUtils
					.getString("zsyHistoryCardno"));
			isPhoneMode = true;
			commitBtn.setEnabled(false);
			rechargeItems.clear();
			infoGrid.setVisibility(View.GONE);
			
			break;
		case R.id.btn_flow_pay://物联网卡
			flowPayBtn.setBackgroundResource(R.drawable.flow_pay_btn_clicked);// 背景
			flowPayBtn.setTextColor(getResources().getColor(R.color.white));// 字体颜色
			phonePayBtn.setBackgroundResource(R.drawable.phone_pay_btn_nor);// 背景
			phonePayBtn.setTextColor(getResources().getColor(R.color.ime_text_color0));// 字体颜色
			flowPhoneHint.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			cardNoInput.removeTextChangedListener(phoneCardWatcher);
			// 19 digits in groups of four take 19 + 4 spaces = 23 characters.
			cardNoInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(flowCardLen) });
			cardNoInput.addTextChangedListener(flowCardWatcher);
			cardNoInput.setText(CacheUtils
					.getString("zshHistoryCardno"));
			isPhoneMode = false;
			// The grid is hidden and the list cleared, so an item must be picked again after the
			// next query.
			commitBtn.setEnabled(false);
			rechargeItems.clear();
			infoGrid.setVisibility(View.GONE);
			
			break;
		case R.id.iv_phonenum_clear:
			// Clearing the text fires the active watcher, which sees 0 digits and disables commit.
			cardNoInput.setText("");
			break;
		case R.id.recharge_commit_btn:
			createRechargeOrder();
			break;
		case R.id.tv_recharge_error_hint:
			inputManager.hideSoftInputFromWindow(
					cardNoInput.getWindowToken(), 0);
			// The keyboard is hidden first, so it doesn't stay over the agreement page.
			AgreementH5Activity.startAgreement(activity, 10015);
			break;
		default:
			break;
		}
	}

	/**
	 *套餐选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 当前产品已经上架，则可以进行套餐选中
		if ((rechargeItems.get(position).isShelfFlag())
				&& (!rechargeItems.get(position).isSelected())) {
			// 清空上一个选中状态

			for (AccountInfo item : rechargeItems) {
				// Tapping an item clears every other item's selection, so at most one item is
				// selected. Tapping an item that is already selected, or one without the shelf
				// flag, does nothing.
				item.setSelected(false);
			}
			selectedItem = rechargeItems.get(position);
			selectedItem.setSelected(true);
			infoAdapter.notifyDataSetChanged();

			// Commit is enabled only when the field holds the current mode's number of digits.
			// Otherwise it waits until the watcher's query returns and an item is picked again.
			if(isPhoneMode){
				if ((cardNoInput.getText() != null)
						&& (cardNoInput.getText().toString().replace(" ", "").length() == 16)) {
					// For example, with 16 digits in fuel mode, picking an item enables commit at
					// once. With 15 digits commit stays disabled.
					commitBtn.setEnabled(true);
				}
			}else{
				if ((cardNoInput.getText() != null)
						&& (cardNoInput.getText().toString().replace(" ", "").length() == 19)) {
					commitBtn.setEnabled(true);
				}
			}
			
		}
	}
	}
