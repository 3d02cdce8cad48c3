/*
 * Shows a bill summary screen with monthly income and spending groups for roughly the last seven
 * months, and each group expands into that month's orders. loadRecentTransaction fetches the
 * monthly summaries. onSuccess fills the lists it shares with BillCountAdapter and then requests
 * the first month's orders through loadOrderList. The orders reply fills the group named by
 * groupIndex. A load-more button appends the six months before that window. A filter code is sent
 * with every request, and -1 means no filter, so the parameter is left out. Returning from the
 * filter screen or an order detail screen reloads everything from the top.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.XLBMyFinanceActivity;
import com.evvinia.tonglianqianbao.adapter.BillCountAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountDataVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillCountInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.BillSelectInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.OrderRecord2;
import com.evvinia.tonglianqianbao.fragment.QualityGoodsFragment;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 账单统计页面
 *
 */
public class BillCountActivity extends BaseActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ApiCallback {

	/**
	 * onResume reloads from the top while this is true, and setUpViews sets it to false after its
	 * first load.
	 */
	public static Boolean needRefresh = false;// 是否刷新

	private TextView tvLoadMore, tvYear, tvOutput, tvInput;// 加载更多 tv ----
															// 年份 ----
															// 总支出----总收入
	private ExpandableListView elvOrderList;// 账单明细List
	private LinearLayout llNotData, llEndHint;// 无记录 -----到底提示
	private BillCountAdapter adapter;// 账单明细Adapter
	/**
	 * This code is passed to TradingParticularsDetailActivity so that onActivityResult can
	 * recognise a RESULT_OK return from it and reload.
	 */
	private int requestCode = 1002;// 跳转交易明细的requestCode
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());

	/**
	 * The adapter holds these three lists by reference, so they are always cleared and refilled in
	 * place and never reassigned. Group i uses incomeList, payList and orderList at index i
	 * together.
	 */
	private List<BillCountDataVo> incomeList = new ArrayList<BillCountDataVo>();// 收入点击List
	private List<BillCountDataVo> payList = new ArrayList<BillCountDataVo>(); // 支出点击List
	/**
	 * There is one inner list per month group. An empty inner list marks a month whose orders are
	 * not fetched yet, and onGroupClick relies on that to decide whether to request them.
	 */
	private List<List<OrderRecord2>> orderList = new ArrayList<List<OrderRecord2>>();// 所有交易明细（订单List）
	private BillCountInfoVo billCountInfo = new BillCountInfoVo(null);// 账单统计数据
	/**
	 * loadOrderList writes this before each order request, and the getOrderList reply reads it to
	 * know which group to fill and expand.
	 */
	private int groupIndex = 0;// 需要查询订单的Group的下标

	/**
	 * The default filter code -1 means loadRecentTransaction, loadMoreTransactions and
	 * loadOrderList send no SXDM parameter.
	 */
	private BillSelectInfoVo selectData = new BillSelectInfoVo(-1, "全部",
			"#333333");// 选择的筛选条件
	private AipApplication app;

	private String fromActivity = "";// 从哪里调转过来的

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_bill_count, 3);
	}

	@Override
	public void setUpViews() {

		getTitlebarView().setTitle(R.string.bill_count_title);

		tvYear = findViewById(R.id.tv_year);
		tvOutput = findViewById(R.id.tv_count_output);
		tvInput = findViewById(R.id.tv_count_input);

		elvOrderList = findViewById(R.id.elv_order_list);
		llNotData = findViewById(R.id.ll_not_data);
		tvLoadMore = findViewById(R.id.tv_load_more);
		llEndHint = findViewById(R.id.ll_end_hint);

		tvLoadMore.setOnClickListener(this);

		Button btnRight = getTitlebarView().getRightBtn();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnRight
				.getLayoutParams();
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		btnRight.setText("筛选");
		btnRight.setVisibility(View.VISIBLE);

		getTitlebarView().getLeftBtn().setOnClickListener(this);
		btnRight.setOnClickListener(this);

		elvOrderList.setOnGroupClickListener(this);
		elvOrderList.setOnChildClickListener(this);

		app = (AipApplication) getApplication();
		adapter = new BillCountAdapter(activity, incomeList, payList, orderList);
		elvOrderList.setAdapter(adapter);

		// A filter passed through start replaces the default before the first load. fromActivity
		// is only read when a filter extra is present.
		if (getIntent() != null
				&& getIntent().getSerializableExtra("filter") instanceof BillSelectInfoVo) {
			selectData = (BillSelectInfoVo) getIntent().getSerializableExtra(
					"filter");
			fromActivity = getIntent().getStringExtra("fromActivity");
		}

		loadRecentTransaction(selectData.getFilterCode());

		needRefresh = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (needRefresh) {
			groupIndex = 0;
			loadRecentTransaction(selectData.getFilterCode());
		}
	}

	/**
	 * 查询近6个月-当月 交易情况
	 */
	private void loadRecentTransaction(int filterCode) {
		JsonObject requestParams = new JsonObject();
		requestParams.put("YHBH", app.constants.userId);
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		// The window runs from the first day of the month six months back up to today. Current
		// month M therefore gives the first day of M-6 to today, covering seven calendar months,
		// and Calendar rolls the year back when needed.
		calendar.add(Calendar.MONTH, -6);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				1);
		requestParams.put("QSRQ",
				DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
						calendar.getTime()));
		requestParams.put("JZRQ", DateTimeUtils
				.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
		if (filterCode != -1) {
			requestParams.putNumber("SXDM", filterCode);
		}
		WalletApi.invokeR1006_0004_12(activity, requestParams,
				new ActionResponseHandler(this, "getRecentTransaction"));
	}

	/**
	 * 加载更多
	 */
	private void loadMoreTransactions(int filterCode) {
		JsonObject requestParams = new JsonObject();
		requestParams.put("YHBH", app.constants.userId);
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		// The end date is the first day of the month six months back, which is the start of the
		// recent window, and the start date is six months before that. The window depends only on
		// today, and the reply hides the load-more button, so one such block is fetched per load
		// of the recent window.
		calendar.add(Calendar.MONTH, -6);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				1);
		requestParams.put("JZRQ",
				DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
						calendar.getTime()));
		calendar.add(Calendar.MONTH, -6);
		requestParams.put("QSRQ",
				DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN,
						calendar.getTime()));
		if (filterCode != -1) {
			requestParams.putNumber("SXDM", filterCode);
		}
		WalletApi.invokeR1006_0004_12(activity, requestParams,
				new ActionResponseHandler(this, "getRecentTransactionForMore"));
	}

	/**
	 * 根据月份来加载交易明细List
	 */
	private void loadOrderList(int groupIndex, String month, int filterCode) {
		// month must begin with four year digits and two month digits. Only emptiness and length
		// are checked here, so non-digit characters make Integer.parseInt throw.
		if (ObjectUtils.isEmpty(month) || month.length() < 6) {
			showShortToast("查询日期为空,或者格式有误");
			return;
		}
		this.groupIndex = groupIndex;

		int year = Integer.parseInt(month.substring(0, 4));
		int nMonth = Integer.parseInt(month.substring(4, 6));
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence nMonth - 1. getActualMaximum then gives the real
		// last day; for example, February in a leap year yields the 1st through the 29th.
		calendar.set(year, (nMonth - 1), 1);
		String startDate = sdf.format(calendar.getTime());
		String endDate;
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));// 取当月天数
		endDate = sdf.format(calendar.getTime());

		JsonObject requestParams = new JsonObject();
		requestParams.put("YHBH", app.constants.userId);
		requestParams.put("QSRQ", startDate);// yyyyMMdd,包含“起始日期”
		requestParams.put("JZRQ", endDate);// yyyyMMdd,包含“终止日期”
		// Only page 1 is requested, so the whole month's orders must come in this one reply.
		requestParams.putNumber("YEMA", 1);// 页码
		requestParams.putNumber("MYBS", 10000);
		if (filterCode != -1) {
			requestParams.putNumber("SXDM", filterCode);
		}
		WalletApi.queryAllServices(activity, requestParams,
				new ActionResponseHandler(this, "getOrderList"));

	}

	@Override
	public void onSuccess(JsonObject object, String actionID) {

		// 加载交易明细
		if ("getRecentTransaction".equals(actionID)) {
			elvOrderList.setVisibility(View.VISIBLE);
			llNotData.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.VISIBLE);
			llEndHint.setVisibility(View.GONE);

			// The new summary replaces the old one. It also backs the filter button and the
			// first-month click.
			billCountInfo = new BillCountInfoVo(object);

			// 初始化orderList;
			orderList.clear();
			// orderList gets one empty slot per pay entry, so group indexes line up with payList
			// before any orders arrive.
			for (int i = 0; i < billCountInfo.getPayList().size(); i++) {
				orderList.add(i, new ArrayList<OrderRecord2>());
			}

			incomeList.clear();
			incomeList.addAll(billCountInfo.getIncomeList());
			payList.clear();

			adapter.setSelectedFilter(selectData);

			payList.addAll(billCountInfo.getPayList());

			adapter.notifyDataSetChanged();

			// The first group is loaded automatically, using the month of the first income entry.
			// Nothing more happens if there is no such entry or it is null.
			BillCountDataVo data = billCountInfo.getIncomeList().isEmpty() ? null
					: billCountInfo.getIncomeList().get(0);
			if (data == null) {
				return;
			}
			// 如果获得账单统计数据，请求交易明细详细数据
			loadOrderList(0, data.getDate(), selectData.getFilterCode());
		}
		// 加载交易明细详细数据
		else if ("getOrderList".equals(actionID)) {

			// 交易明细数据
			JsonObject body = object.getJsonObject("returnValue");
			// When there is no body or no DDLB entries, a single record built from null data with
			// type 1 is stored. This keeps the slot non-empty, so onGroupClick will not request
			// that month again. Parsed orders use type 2.
			List<OrderRecord2> orders = new ArrayList<OrderRecord2>();
			// 解析并加载交易明细数据
			if(!ObjectUtils.isEmpty(body)){
				JsonArray detailArr = body.getJsonArray("DDLB");
				if (detailArr != null && detailArr.length() > 0) {
					for (int i = 0; i < detailArr.length(); i++) {
						orders.add(new OrderRecord2(detailArr.getJsonObject(i),
								app.constants.userId, 2));
					}
				} else {
					orders.add(new OrderRecord2(null,
							app.constants.userId, 1));
				}
			} else {
				orders.add(new OrderRecord2(null, app.constants.userId, 1));
			}
			// The slot comes from groupIndex as last set by loadOrderList, not from the request
			// itself.
			orderList.set(groupIndex, orders);
			elvOrderList.expandGroup(groupIndex);
			adapter.notifyDataSetChanged();
		} 
		
		// 交易明细更多
		else if ("getRecentTransactionForMore".equals(actionID)) {

			elvOrderList.setVisibility(View.VISIBLE);
			llNotData.setVisibility(View.GONE);
			tvLoadMore.setVisibility(View.GONE);
			llEndHint.setVisibility(View.VISIBLE);

			// This local variable shadows the field. Its entries are appended to both the field's
			// lists and the adapter lists, and each new pay entry gets an empty order slot so that
			// indexes stay aligned.
			BillCountInfoVo billCountInfo = new BillCountInfoVo(object);
			this.billCountInfo.getIncomeList()
					.addAll(billCountInfo.getIncomeList());
			this.billCountInfo.getPayList().addAll(billCountInfo.getPayList());

			for (int i = 0; i < billCountInfo.getPayList().size(); i++) {
				orderList.add(new ArrayList<OrderRecord2>());
			}

			incomeList.addAll(billCountInfo.getIncomeList());
			payList.addAll(billCountInfo.getPayList());

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(JsonObject object, String actionID) {
		// A failed summary load hides the list and shows the no-data view. Any other failure shows
		// the server message in a dialog.
		if ("getRecentTransaction".equals(actionID)) {
			elvOrderList.setVisibility(View.GONE);
			llNotData.setVisibility(View.VISIBLE);
		} else {
			CustomDialog.showMessage(activity, object.getString("message"));
		}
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
	public void onResponse(String response) {
		showShortToast(R.string.cancel);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// -1 is RESULT_OK, so cancelled returns and returns without data are ignored.
		if (-1 != resultCode || data == null) {
			return;
		}

		// Request code 1001 is used both for BillCountSelectActivity and for CloudBillActivity.
		// Any OK result here is read as a new filter under "selectData", and the screen reloads
		// from group 0.
		if (requestCode == 1001) {
			selectData = (BillSelectInfoVo) data
					.getSerializableExtra("selectData");
			groupIndex = 0;
			loadRecentTransaction(selectData.getFilterCode());
		}
		// 从明细返回后做更新，否则不许更新
		else if (this.requestCode == requestCode) {
			groupIndex = 0;
			loadRecentTransaction(selectData.getFilterCode());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_first_month_info:
			if (billCountInfo != null
					&& !(billCountInfo.getIncomeList().isEmpty() && billCountInfo
							.getPayList().isEmpty())) {
				CloudBillActivity.start(activity, billCountInfo, 1001);
			} else {
				showShortToast("暂无交易数据");
			}
			break;
		case R.id.tv_load_more:
			loadMoreTransactions(selectData.getFilterCode());
			break;
		case R.id.btn_left:
			// When the screen was opened from QualityGoodsFragment or XLBMyFinanceActivity, back
			// closes it. Otherwise an active filter is cleared first and the unfiltered data
			// reloaded, and only the next press closes the screen.
			if (QualityGoodsFragment.class.getSimpleName()
					.equals(fromActivity)
					|| XLBMyFinanceActivity.class.getSimpleName().equals(
							fromActivity)) {
				finish();
			} else if (selectData.getFilterCode() != -1) {
				groupIndex = 0;
				selectData = new BillSelectInfoVo(-1, "全部", "#333333");
				loadRecentTransaction(selectData.getFilterCode());
			} else {
				finish();
			}
			break;
		case R.id.btn_right:
			// The filter screen opens only when the last summary carried at least one filter
			// condition.
			if (null == billCountInfo.getFilterCondition()
					|| billCountInfo.getFilterCondition().size() <= 0) {
				showShortToast("暂无筛选条件");
				return;
			}
			BillCountSelectActivity.start(activity, 1001, billCountInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击Group
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		boolean isReturn = false;
		// A loaded group returns false, so the list toggles it as usual. An unloaded group
		// consumes the click by returning true, and it only expands once the getOrderList reply
		// calls expandGroup. The month comes from incomeList at the same index.
		if (orderList.get(groupPosition) != null
				&& !orderList.get(groupPosition).isEmpty()) {

		} else {
			groupIndex = groupPosition;
			loadOrderList(groupPosition, incomeList.get(groupPosition)
					.getDate(), selectData.getFilterCode());
			isReturn = true;
		}

		return isReturn;
	}

	/**
	 * 点击查看交易详情
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		OrderRecord2 order = orderList.get(groupPosition).get(childPosition);
		// An order without an order number only shows a toast. Otherwise business type "08" and
		// then business class "0312" open their own detail screens, checked in that order.
		// Everything else opens the general detail screen with requestCode, so its return reloads
		// this page.
		if(ObjectUtils.isEmpty(order.getOrderNo())){
			showShortToast("无订单详情");
		} else if ("08".equals(order.getBusinessType())) {
			TradingDetailLCActivity.start(activity, order.getOrderNo());
		} 
		else if("0312".equals(order.getBusinessClass())) {
			TradingDetailFLTActivity.start(activity, order.getOrderNo());
		}
		else {
			TradingParticularsDetailActivity.start(activity,
					order.getOrderNo(), requestCode);
		}

		return true;
	}

	/**
	 * 启动账单统计页面
	 */
	public static void start(Activity activity, BillSelectInfoVo filterData) {

		// No fromActivity extra is set here, so the back button follows the filter-reset rule.
		Intent intent = new Intent(activity, BillCountActivity.class);
		intent.putExtra("filter", filterData);
		activity.startActivity(intent);

	}

}
