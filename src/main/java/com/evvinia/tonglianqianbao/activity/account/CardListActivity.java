/*
 * Shows the banks that support debit and credit cards, on two swipeable pages, each with a tab.
 * Each page's list is filled from a server query keyed by card type and merchant number. The debit
 * query is sent on start. The credit query is sent only when the credit page is shown while its
 * list is still empty. Each response is routed back by its retTag string to rebuild the matching
 * list. The matching BankListAdapter is then notified to redraw.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明： 支持银行列表
 * 
 */

public class CardListActivity extends BaseActivity implements View.OnClickListener,
		ApiCallback {

	/**
	 * Assigned in initExtra before the first request, because requestBankList reads
	 * app.constants.merchantId from it.
	 */
	private AipApplication app;// 全局上下文

	private ViewPager viewPager;// 页面容器

	private TextView debitTab = null;// 借记卡标签

	private TextView creditTab = null;// 信用卡标签

	private LinearLayout debitPage = null;// 借记卡页面

	private LinearLayout creditPage = null;// 信用卡页面

	private ListView debitListView = null;// 借记卡信息列表

	private ListView creditListView = null;// 信用卡信息列表

	/**
	 * Index 0 is the debit page and index 1 is the credit page; selectTab, onClick and
	 * onPageSelected all rely on this order.
	 */
	private List<View> pageViews;// ViewPager中的子View列表

	/**
	 * The same list object is handed to debitAdapter, so onSuccess refreshes the screen by
	 * clearing and adding here, then calling notifyDataSetChanged.
	 */
	private List<BankCardItem> debitItems = new ArrayList<BankCardItem>();// 借记卡列表信息

	private List<BankCardItem> creditItems = new ArrayList<BankCardItem>();// 信用卡列表信息

	private BankListAdapter debitAdapter = null;// 借记卡适配器

	private BankListAdapter creditAdapter = null;// 信用卡适配器

	/**
	 * Replaced in initExtra by the "SHBH" intent extra, which is null when the extra is absent.
	 */
	private String merchantNo = "";// 外部商户号

	/**
	 * 初始化标签状态
	 * 
	 * @param pageNumber
	 */
	private void selectTab(int pageNumber) {
		// Page 0 gives the debit tab white text and the credit tab the title colour; page 1 swaps
		// them. Any other index leaves both tabs unchanged.
		if (pageNumber == 0) {
			creditTab.setTextColor(getResources().getColor(
					R.color.global_title_bg));
			creditTab.setBackgroundResource(R.drawable.list_title_bg_02);
			debitTab.setTextColor(getResources().getColor(R.color.white));
			debitTab.setBackgroundResource(R.drawable.list_title_bg_01);
		} else if (pageNumber == 1) {
			debitTab.setTextColor(getResources().getColor(
					R.color.global_title_bg));
			debitTab.setBackgroundResource(R.drawable.list_title_bg_03);
			creditTab.setTextColor(getResources().getColor(R.color.white));
			creditTab.setBackgroundResource(R.drawable.list_title_bg_04);
		}
	}

	/**
	 * 启动该Activity
	 */
	public static void launch(Activity activity, String merNo) {
		Intent intent = new Intent(activity, CardListActivity.class);
		// The extra key must match the one initExtra reads back into merchantNo.
		intent.putExtra("SHBH", merNo);
		activity.startActivity(intent);
	}

	/**
	 * 发起获取支持银行卡查询请求
	 * 
	 * @param cardType
	 *            卡类型
	 * @param merchantNo
	 *            外部商户号
	 * @param retTag
	 *            回调标识
	 */
	private void requestBankList(String cardType, String merchantNo,
			String retTag) {

		JsonObject reqParams = new JsonObject();
		// When ObjectUtils.isEmpty reports the passed merchant number empty, the application-wide
		// merchantId is sent instead.
		reqParams.put(
				"SHBH",
				(ObjectUtils.isEmpty(merchantNo) ? app.constants.merchantId
						: merchantNo));
		reqParams.putInt("ZFFS", 12);
		// Callers pass "01" with the debit retTag and "00" with the credit retTag.
		reqParams.put("KZLB", cardType);// 卡种类

		// The handler reports back to this activity's ApiCallback methods, passing retTag through
		// so onSuccess knows which list to fill.
		WalletApi.invokeR1006_0002_04(activity, reqParams, new ActionResponseHandler(
				this, retTag));
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = findViewById(R.id.card_list_vPager);
		pageViews = new ArrayList<View>();

		LayoutInflater layoutInflater = getLayoutInflater();

		debitPage = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_card_list_01, null);
		creditPage = (LinearLayout) layoutInflater.inflate(
				R.layout.activity_card_list_02, null);

		// Adding debit before credit fixes the page indexes used throughout the activity.
		pageViews.add(debitPage);
		pageViews.add(creditPage);

		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);

		// Swipes go through this listener, so tab colours stay in sync and the credit list can be
		// fetched on first view.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * 初始化页面中列表
	 */
	private void initListViews() {
		debitListView = (ListView) debitPage
				.findViewById(R.id.card_list_listview_01);
		creditListView = (ListView) creditPage
				.findViewById(R.id.card_list_listview_02);

		// Each adapter wraps the activity's own list rather than a copy, so later changes to that
		// list show after notify.
		debitAdapter = new BankListAdapter(this, debitItems);
		creditAdapter = new BankListAdapter(this, creditItems);
		
		debitListView.setAdapter(debitAdapter);
		creditListView.setAdapter(creditAdapter);
	}

	@Override
	public void onSuccess(JsonObject jsonResponse, String retTag) {
		// The two branches differ only in which list, flag and adapter they use; responses with
		// any other retTag are ignored.
		if ("getSupportBankListDebit".equals(retTag)) {
			JsonArray jRows = jsonResponse.getJsonArray("YHLB");
			debitItems.clear();

			// 循环解析支持银行卡列表
			int jLength = jRows == null ? 0 : jRows.length();
			// A missing "YHLB" array counts as zero rows, leaving the list cleared and empty.
			for (int i = 0; i < jLength; i++) {
				JsonObject jRecord = jRows.getJsonObject(i);

				BankCardItem item = new BankCardItem();
				item.setBankName(jRecord.getString("YHMC"));
				item.setBankFullName(jRecord.getString("YHMC"));
				item.setDebit(true);
				// Long.parseLong throws on a missing or non-numeric limit, which ends the loop
				// early and skips notifyDataSetChanged for that response.
				item.setDebitLimit(Long.parseLong(jRecord.getString("DBXE")));
				item.setCreditLimit(Long.parseLong(jRecord.getString("MRXE")));
				
				//存入银行图标key
				item.setIconKey(NetworkUtil.findKnownSegment(jRecord.getString("YHDM")));

				debitItems.add(item);
			}

			debitAdapter.notifyDataSetChanged();
		} else if ("getSupportBankListCredit".equals(retTag)) {
			JsonArray jRows = jsonResponse.getJsonArray("YHLB");
			creditItems.clear();
			// 循环解析支持银行卡列表
			int jLength = jRows == null ? 0 : jRows.length();
			for (int i = 0; i < jLength; i++) {
				JsonObject jRecord = jRows.getJsonObject(i);

				BankCardItem item = new BankCardItem();
				item.setBankName(jRecord.getString("YHMC"));
				item.setBankFullName(jRecord.getString("YHMC"));
				item.setCredit(true);
				item.setDebitLimit(Long.parseLong(jRecord.getString("DBXE")));
				item.setCreditLimit(Long.parseLong(jRecord.getString("MRXE")));
				
				//存入银行图标key
				item.setIconKey(NetworkUtil.findKnownSegment(jRecord.getString("YHDM")));

				creditItems.add(item);
			}

			creditAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject jsonResponse, String retTag) {
		
		// Used for both queries, so the toast does not say which list failed.
		ToastUtil.show(activity, jsonResponse.getString("message"));
	}

	@Override
	public void onRequestStart() {
		// Paired with dismissLoading in onRequestFinish, which closes the indicator whether the
		// request succeeded or failed.
		showLoading();
	}

	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_card_list, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle(R.string.card_list_title);
		// 初始化全局上下文
		app = (AipApplication) getApplication();

		// 初始化标签按钮
		debitTab = findViewById(R.id.card_list_label_01);
		debitTab.setOnClickListener(this);

		creditTab = findViewById(R.id.card_list_label_02);
		creditTab.setOnClickListener(this);

		// 初始化ViewPager
		initViewPager();
		
		//初始化列表
		initListViews();
		
		// By this point initViewPager has inflated the pages that initListViews searches for its
		// list views, so that order must hold. The merchant number is read before the first
		// request uses it.
		if (getIntent() != null) {
			merchantNo = getIntent().getStringExtra("SHBH");
		}
		// Only the debit list is fetched at start. The credit list is fetched when the credit page
		// is first shown.
		requestBankList("01", merchantNo, "getSupportBankListDebit");
	}

	@Override
	public void onRequestFinish() {
		dismissLoading();
	}

	@Override
	public void onResponse(String retTag) {
	}

	/**
	 * 标签点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.card_list_label_01) {
			// The debit list is queried again whenever it is empty, for example after a response
			// with no rows or a failed request.
			if (debitItems == null || debitItems.isEmpty()) {
				requestBankList("01", merchantNo, "getSupportBankListDebit");
			}
			// Switching without animation fires onPageSelected only if the page actually changes.
			viewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.card_list_label_02) {
			// When the page changes, onPageSelected sends the request instead.
			if ((creditItems == null || creditItems.isEmpty()) && viewPager.getCurrentItem() == 1) {
				requestBankList("00", merchantNo, "getSupportBankListCredit");
			}
			viewPager.setCurrentItem(1, false);
		}
	}

	/**
	 * 继承OnPageChangeListener的ViewPager页面状态监听类
	 * 
	 */
	public class PageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			selectTab(index);
			// The credit query is sent each time the credit page is selected while its list is
			// empty, so a failed or empty response is retried on the next visit.
			if (index == 1 && (creditItems == null || creditItems.isEmpty())) {
				requestBankList("00", merchantNo, "getSupportBankListCredit");
			}
		}
	}

	/**
	 * 列表适配器
	 * 
	 */
	private class BankListAdapter extends BaseAdapter {

		/**
		 * The same list instance the activity fills, so getCount reflects the latest response.
		 */
		private List<BankCardItem> items = null;

		private Context context = null;

		public BankListAdapter(Context context, List<BankCardItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			LinearLayout firstRow;//0
			LinearLayout secondRow;//1
			TextView nameText;
			ImageView logoImage;
			TextView limitText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A fresh row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused, skipping the view lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_card_list_line, null);
				
				// The font is applied only when a row is inflated; recycled rows keep it.
				FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
				holder.firstRow = ((LinearLayout) convertView.findViewById(R.id.ime_card_list_001));
				holder.secondRow = ((LinearLayout) convertView.findViewById(R.id.ime_card_list_002));
				holder.nameText = ((TextView) convertView.findViewById(R.id.ime_card_list_t_001));
				holder.logoImage = convertView.findViewById(R.id.ime_card_list_img_001);
				holder.limitText = convertView.findViewById(R.id.tv_limit_value);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			BankCardItem item = items.get(position);
			
			
			holder.nameText.setText(item.getBankName());
			
			// Both rows are hidden on every call, so a recycled view never keeps visibility left
			// over from another bank.
			holder.secondRow.setVisibility(View.GONE);
			holder.firstRow.setVisibility(View.GONE);
			
			// An icon key missing from BANK_ICON_MAP falls back to the generic bank logo.
			if (AppConstants.BANK_ICON_MAP.get(item.getIconKey()) != null) {
				holder.logoImage.setImageResource(AppConstants.BANK_ICON_MAP.get(item.getIconKey()).intValue());
			} else {
				holder.logoImage.setImageResource(R.drawable.qcertification_icon_cmblogo_unidentification);
			}
			
			// A limit of -1 means no limit. With debit limit -1 and daily limit 500000, the third
			// branch shows "单笔不限，单日" plus fenToYuan("500000") plus "元".
			if (-1==item.getDebitLimit() && -1==item.getCreditLimit()) {
				holder.limitText.setText("不限额度");
			} else if (item.getDebitLimit()==item.getCreditLimit()){
				holder.limitText.setText("单日" + MoneyFormat.fenToYuan("" + item.getCreditLimit()) 
						+ "元");
			} else if (-1==item.getDebitLimit() && -1!=item.getCreditLimit()) {
				holder.limitText.setText("单笔不限，单日" + MoneyFormat.fenToYuan("" + item.getCreditLimit()) 
						+ "元");
			} else if (-1!=item.getDebitLimit() && -1==item.getCreditLimit()){
				holder.limitText.setText(
						"单笔" + MoneyFormat.fenToYuan("" + item.getDebitLimit()) + "元，单日不限");				
			} else {				
				// Both limits are set and different; the format string receives the
				// per-transaction amount first, then the daily amount.
				String limits_des = CardListActivity.this.getResources().getString(R.string.card_list_limits);
				holder.limitText.setText(String.format(limits_des, MoneyFormat.fenToYuan("" + item.getDebitLimit())
						, MoneyFormat.fenToYuan("" + item.getCreditLimit())));
			}

			return convertView;
		}

	}

	/**
	 * 银行卡列表信息
	 * 
	 */
	private class BankCardItem {

		private boolean debit = false;// 是否借记卡

		private boolean credit = false;// 是否贷记卡

		private String bankName = null;// 银行短名称

		private String bankFullName = null;// 银行全名称

		/**
		 * Parsed from "DBXE" and shown as the per-transaction amount; -1 is displayed as
		 * unlimited.
		 */
		private long debitLimit;// 单笔限额

		/**
		 * Parsed from "MRXE" and shown as the daily amount; -1 is displayed as unlimited.
		 */
		private long creditLimit;// 单日限额
		
		private String iconKey;//银行图标key

		public long getDebitLimit() {
			return debitLimit;
		}

		public void setDebitLimit(long l) {
			this.debitLimit = l;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public void setDebit(boolean debit) {
			this.debit = debit;
		}

		public long getCreditLimit() {
			return creditLimit;
		}

		public void setBankFullName(String bankFullName) {
			this.bankFullName = bankFullName;
		}

		public void setCredit(boolean credit) {
			this.credit = credit;
		}

		public void setCreditLimit(long l) {
			this.creditLimit = l;
		}

		public String getBankName() {
			return bankName;
		}
		
		public void setIconKey(String key){
			this.iconKey = key;			
		}
		
		public String getIconKey(){
			return this.iconKey;			
		}
		

	}

}
