/*
 * Shows one card's transactions in three swipeable tabs (all, expenses, income). Each tab has its
 * own pull-to-refresh list, record list, adapter, page counter and month-header state. setUpViews
 * reads the card number, builds the pager and lists, and loads the all tab; the other two tabs
 * load when they are first selected while empty. queryTransactions sends a paged request whose tag
 * names the tab and direction. onSuccess routes on that tag to append rows, insert month headers
 * with running totals and advance the tab's page counter.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CloudDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the three tab labels and as the ApiCallback for every request
 * it sends. Responses from all three tabs arrive in the same onSuccess and onFailure and are told
 * apart only by the request tag.
 */
public class ShitongCardTransActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
	private static final String TAG = ShitongCardTransActivity.class.getSimpleName();

	/**
	 * Kept so that queryTransactions can read app.constants.userId for each request.
	 */
	private AipApplication app;
	private ViewPager viewPager;// 页卡内容
	private List<View> pageViews;// Tab页面列表

	// 顶部切换按钮标签
	private TextView labelAll = null;
	private TextView labelExpenses = null;
	private TextView labelIncome = null;
	// 各tab页面布局
	private LinearLayout allPage = null;
	private LinearLayout expensesPage = null;
	private LinearLayout incomePage = null;
	// 各tab页面的列表数据
	private List<TransactionRecord> allItems = new ArrayList<TransactionRecord>();
	/**
	 * The adapters are built on these same list objects, and the code only clears and appends to
	 * them before calling notifyDataSetChanged.
	 */
	private List<TransactionRecord> expensesItems = new ArrayList<TransactionRecord>();
	private List<TransactionRecord> incomeItems = new ArrayList<TransactionRecord>();
	// 列表适配器
	private CloudDetailAdapter allAdapter = null;
	private CloudDetailAdapter expensesAdapter = null;
	private CloudDetailAdapter incomeAdapter = null;
	// 列表
	private PullToRefreshListView allList = null;
	private PullToRefreshListView expensesList = null;
	private PullToRefreshListView incomeList = null;

	// 每页加载的动户总数
	private Long pageSize = 15l;
	// 各分页列表已加载的页数
	private Map<String, Long> pageNumbers = new HashMap<String, Long>();

	// 查询交易标识，标示查询的交易
	private final String allType = "all";
	/**
	 * These strings are pageNumbers keys and part of the request tag. queryTransactions also
	 * compares against the literal "all", so allType must keep that value.
	 */
	private final String incomeType = "income";
	private final String expensesType = "expenses";
	// 查询交易标识，标示页面滑动时查询的方式，向上为刷新，向下为加载更多
	private final String upDirection = "up";
	/**
	 * The direction becomes the tag suffix. onSuccess clears a tab's list only for "up" and
	 * appends for "down".
	 */
	private final String downDirection = "down";

	// 当前全部月份，根据此月份设置月份头
	private String allMonth = "";
	// 当前页最后一个月份头项在列表中的索引值
	private int allMonthIndex = 0;
	// 各月份下列表中的收入支出流水累加值
	Long allIncome = 0l, allExpenses = 0l;

	// 当前支出月份，根据此月份设置月份头
	private String expensesMonth = "";
	// 当前页最后一个月份头项在列表中的索引值
	private int expensesMonthIndex = 0;
	// 各月份下列表中的支出流水累加值
	private Long expensesMonthSum = 0l;

	// 当前收入月份，根据此月份设置月份头
	private String incomeMonth = "";
	// 当前页最后一个月份头项在列表中的索引值
	private int incomeMonthIndex = 0;
	// 各月份下列表中的收入流水累加值
	private Long incomeMonthSum = 0l;

	/**
	 * Sent as STKH with every query. It stays empty if setUpViews finishes early, and
	 * Bundle.getString gives null when the extras lack the key.
	 */
	private String cardNo = "";

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_shitong_card_detail, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.cloud_detail_title);
		app = (AipApplication) getApplication();
		// Without extras nothing below is set up: the activity shows a toast and finishes, so none
		// of the view fields are assigned.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cardNo = bundle.getString("cardNo");
			// 初始化顶部切换按钮
			labelAll = findViewById(R.id.list_label_01);
			labelAll.setOnClickListener(this);
			labelExpenses = findViewById(R.id.list_label_02);
			labelExpenses.setOnClickListener(this);
			labelIncome = findViewById(R.id.list_label_03);
			labelIncome.setOnClickListener(this);
			// 初始化页面
			initViewPager();
			// 初始化3个列表
			initListViews();

			// 各分页页面可加载的数据页数
			pageNumbers.put(allType, 1l);
			pageNumbers.put(incomeType, 1l);
			pageNumbers.put(expensesType, 1l);

			// 默认开启查询全部流水记录
			queryTransactions(allType, upDirection, true);
		} else {
			showShortToast("未获取到事通卡号");
			this.finish();
		}
	}

	/**
	 * 初始化界面布局
	 */
	private void initViewPager() {
		// 页卡
		viewPager = findViewById(R.id.list_vPager);
		// 定义各子页布局LayoutInflater填充
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		allPage = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_all, null);
		expensesPage = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_expenses, null);
		incomePage = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_income, null);
		pageViews.add(allPage);
		pageViews.add(expensesPage);
		pageViews.add(incomePage);
		// The page order here fixes the tab positions used by onClick and updateTabs: 0 is all, 1
		// is expenses and 2 is income.
		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the initial page does not reach
		// updateTabs. For that reason setUpViews starts the all-tab query itself.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * 初始化页面加载设置
	 */
	private void initListViews() {
		// 初始化全部流水
		allList = allPage.findViewById(R.id.pull_to_rfresh_list);
		allList.setShowIndicator(false);
		allAdapter = new CloudDetailAdapter(this, allItems);
		allList.setAdapter(allAdapter);
		// Pulling down reloads page 1 with direction "up", so onSuccess replaces the list. Pulling
		// up asks for the page stored in pageNumbers with direction "down", so onSuccess appends.
		allList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The month state is reset together with the page. onSuccess clears allItems for
				// "up", and an old header index or running totals would otherwise be applied to
				// the new list.
				pageNumbers.put(allType, 1l);
				allMonth = "";
				allMonthIndex = 0;
				allIncome = 0l;
				allExpenses = 0l;
				queryTransactions(allType, upDirection, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryTransactions(allType, downDirection, false);
			}
		});

		// 初始化支出流水
		expensesList = expensesPage.findViewById(R.id.pull_to_rfresh_list);
		expensesList.setShowIndicator(false);
		expensesAdapter = new CloudDetailAdapter(this, expensesItems);
		expensesList.setAdapter(expensesAdapter);
		// Same reset-and-reload pattern as the all list. This tab keeps a single running sum
		// because its headers show only a spending total.
		expensesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumbers.put(expensesType, 1l);
				expensesMonth = "";
				expensesMonthIndex = 0;
				expensesMonthSum = 0l;
				queryTransactions(expensesType, upDirection, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryTransactions(expensesType, downDirection, false);
			}
		});

		// 初始化收入流水
		incomeList = incomePage.findViewById(R.id.pull_to_rfresh_list);
		incomeList.setShowIndicator(false);
		incomeAdapter = new CloudDetailAdapter(this, incomeItems);
		incomeList.setAdapter(incomeAdapter);
		// Same pattern again, with one running sum for the income total shown in each header.
		incomeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumbers.put(incomeType, 1l);
				incomeMonth = "";
				incomeMonthIndex = 0;
				incomeMonthSum = 0l;
				queryTransactions(incomeType, upDirection, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryTransactions(incomeType, downDirection, false);
			}
		});
	}

	/**
	 * 查询流水列表,截止到今天，往前推90天
	 * 
	 * @param queryType
	 *            查询类型
	 * @param direction
	 *            操作方向，刷新/加载更多
	 * @param showDialog
	 *            是否弹出加载动画
	 */
	private void queryTransactions(String queryType, String direction, boolean showDialog) {
		// 查询截止日期,默认为现在
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		String startDate = "";
		// The query window ends now and starts 90 calendar days earlier. Both ends use the
		// yyyyMMdd format and are recomputed on every call.
		String endDate = dateFormat.format(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -90);
		startDate = dateFormat.format(cal.getTime());

		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("STKH", this.cardNo);
		// The all tab sends an empty JYZT, and both other tabs send "2". Income and expenses are
		// then separated on the client by YWLX in onSuccess.
		if ("all".equals(queryType)) {
			params.put("JYZT", "");
		} else {
			params.put("JYZT", "2");
		}
		params.put("QSRQ", startDate);
		params.put("JSRQ", endDate);
		// DQYM carries the tab's page counter, which starts at 1 and is raised after each
		// successful response. YEDX carries pageSize (15).
		params.put("DQYM", pageNumbers.get(queryType));
		// The tag built below is, for example, "queryShitongCardTrans_income_down" for a pull-up
		// on the income tab. onSuccess matches these exact strings, so the type and direction
		// constants must stay in step with it.
		params.put("YEDX", pageSize);
		// 提交 查询服务
		WalletApi.invokeR1006_0006_22(activity, params, new ActionResponseHandler(this, "queryShitongCardTrans_" + queryType + "_" + direction));
		// 开启加载动画
		if (showDialog == true)
			showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		// 点击"全部"Tab按钮
		if (v.getId() == R.id.list_label_01) {
			// No smooth scroll. When the page actually changes, PageChangeListener.onPageSelected
			// runs updateTabs for the new index.
			viewPager.setCurrentItem(0, false);
		}
		// 点击"支出"Tab按钮
		else if (v.getId() == R.id.list_label_02) {
			viewPager.setCurrentItem(1, false);
		}
		// 点击"收入"Tab按钮
		else if (v.getId() == R.id.list_label_03) {
			viewPager.setCurrentItem(2, false);
		}
	}

	/**
	 * 更新tabs
	 * 
	 * @param index
	 *            the index
	 */
	private void updateTabs(int index) {
		// Highlights the selected label in white and sets the other two back to the title colour.
		// The drawable used for each label depends on which tab is active. An empty tab is then
		// loaded from page 1 with the loading dialog; a tab that already has rows keeps them.
		if (index == 0) {
			labelAll.setTextColor(getResources().getColor(R.color.white));
			labelAll.setBackgroundResource(R.drawable.list_title_bg_01);
			labelExpenses.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelExpenses.setBackgroundResource(R.drawable.list_title_bg_06);
			labelIncome.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelIncome.setBackgroundResource(R.drawable.list_title_bg_02);
			if (allItems.isEmpty()) {
				pageNumbers.put(allType, 1l);
				queryTransactions(allType, upDirection, true);
			}
		} else if (index == 1) {
			labelAll.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelAll.setBackgroundResource(R.drawable.list_title_bg_03);
			labelExpenses.setTextColor(getResources().getColor(R.color.white));
			labelExpenses.setBackgroundResource(R.drawable.list_title_bg_05);
			labelIncome.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelIncome.setBackgroundResource(R.drawable.list_title_bg_02);
			if (expensesItems.isEmpty()) {
				pageNumbers.put(expensesType, 1l);
				queryTransactions(expensesType, upDirection, true);
			}
		} else if (index == 2) {
			labelAll.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelAll.setBackgroundResource(R.drawable.list_title_bg_03);
			labelExpenses.setTextColor(getResources().getColor(R.color.global_title_bg));
			labelExpenses.setBackgroundResource(R.drawable.list_title_bg_06);
			labelIncome.setTextColor(getResources().getColor(R.color.white));
			labelIncome.setBackgroundResource(R.drawable.list_title_bg_04);
			if (incomeItems.isEmpty()) {
				pageNumbers.put(incomeType, 1l);
				queryTransactions(incomeType, upDirection, true);
			}
		}
	}

	/**
	 * 页面切换监听类
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			updateTabs(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onSuccess(JsonObject response, String requestTag) {
		// Both directions of the all tab are handled here; only "up" clears the old rows first.
		if ("queryShitongCardTrans_all_up".equals(requestTag) || "queryShitongCardTrans_all_down".equals(requestTag)) {
			// The indicator stops on every success, even when no records come back.
			allList.onRefreshComplete();// 停止刷新
			// 刷新时清空原有数据
			if ("queryShitongCardTrans_all_up".equals(requestTag)) {
				allItems.clear();
			}
			// When FHLB is missing or empty, the loop is skipped. The totals flush, mode change
			// and page increment below still run.
			JsonArray allInfoList = response.optJsonArray("FHLB");
			if (allInfoList != null && allInfoList.length() > 0) {
				int infoListSize = allInfoList.length();
				for (int i = 0; i < infoListSize; i++) {
					JsonObject infoObject = allInfoList.optJsonObject(i);
					TransactionRecord obj = new TransactionRecord(infoObject);
					// Transaction rows are given index 2 and month headers index 1.
					obj.setIndex(2);
					// Padding keeps substring safe for short values. "20150914..." gives "201509",
					// and an empty JYSJ gives "000000", whose label becomes "00月".
					String jysj = infoObject.optString("JYSJ") + "00000000";
					jysj = jysj.substring(0, 6);// 月份:201509
					Long ywly = infoObject.optLong("YWLX");// 业务类型：2,3为支出，其余为收入

					// Same month as the previous row: the amount is only added to the running
					// total for its side.
					if (allMonth.equals(jysj)) {
						if (ywly == 2 || ywly == 3) {
							allExpenses = allExpenses + obj.getTransactionAmount();
							// YWLX 2 or 3 counts toward expenses and marks the row finished. Any
							// other value, including one that is missing, counts toward income.
							obj.setFinished(true);
						} else {
							allIncome = allIncome + obj.getTransactionAmount();
							obj.setFinished(false);
						}
						allItems.add(obj);
					} else {
						// A new month starts a header row. On the first row after a refresh, the
						// list holds only this header at position 0, which equals allMonthIndex 0,
						// so nothing is written. When the next month appears, say at position 5,
						// header 0 receives the accumulated totals, allMonthIndex becomes 5, and
						// both sums restart from zero.
						allMonth = jysj;
						TransactionRecord head = new TransactionRecord(null);
						head.setIndex(1);
						// Characters 4 and 5 of "201509" give "09", so the header label is "09月".
						head.setLabel(allMonth.substring(4, 6) + "月");
						allItems.add(head);
						// 若头节点下标不等于当前月份下标，则更新值即可
						if (allItems.indexOf(head) != allMonthIndex) {
							// 将上一个月的流水总和记录到月份头部
							allItems.get(allMonthIndex).setDetail("收入 : " + MoneyFormat.fenToYuan(allIncome + "") + "元");
							allItems.get(allMonthIndex).setMemo("支出 : " + MoneyFormat.fenToYuan(allExpenses + "") + "元");
							// 更新为最后一个月份头部的下标值
							allMonthIndex = allItems.indexOf(head);
							allIncome = 0l;
							allExpenses = 0l;
						}

						if (ywly == 2 || ywly == 3) {
							allExpenses = allExpenses + obj.getTransactionAmount();
							obj.setFinished(true);
						} else {
							allIncome = allIncome + obj.getTransactionAmount();
							obj.setFinished(false);
						}
						allItems.add(obj);
					}
				}
			}
			allAdapter.notifyDataSetChanged();// UI update

			// A full page means more may follow. For example, 15 records switch the list to BOTH
			// so pull-up works, while 9 records leave only pull-down. After a full page, the last
			// month's header gets its totals only once a later page changes month or comes back
			// short.
			if (allInfoList != null && allInfoList.length() != 0 && allInfoList.length() >= pageSize) {
				allList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				// 将最后一个月的流水总额记录到当前项中
				if (allItems != null && !allItems.isEmpty()) {
					// The final month has no following header to trigger the write, so its totals
					// are written here.
					allItems.get(allMonthIndex).setDetail("收入 : " + MoneyFormat.fenToYuan(allIncome + "") + "元");
					allItems.get(allMonthIndex).setMemo("支出 : " + MoneyFormat.fenToYuan(allExpenses + "") + "元");
				}
				allList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			// Raised after every success in either direction; after a refresh, page 1 becomes 2,
			// ready for the next pull-up.
			pageNumbers.put(allType, pageNumbers.get(allType) + 1);
		} else if ("queryShitongCardTrans_income_up".equals(requestTag) || "queryShitongCardTrans_income_down".equals(requestTag)) {
			incomeList.onRefreshComplete();
			// 刷新时清空原有数据
			if ("queryShitongCardTrans_income_up".equals(requestTag)) {
				incomeItems.clear();
			}

			JsonArray incomeInfoList = response.optJsonArray("FHLB");
			if (incomeInfoList != null && incomeInfoList.length() > 0) {
				int infoListSize = incomeInfoList.length();
				for (int i = 0; i < infoListSize; i++) {
					JsonObject infoObject = incomeInfoList.optJsonObject(i);
					// Rows with YWLX 2 or 3 are dropped before any header work. A month made only
					// of such rows therefore gets no income header.
					Long ywly = infoObject.optLong("YWLX");// 业务类型：2,3为支出，跳过
					if (ywly == 2 || ywly == 3)
						continue;
					TransactionRecord obj = new TransactionRecord(infoObject);
					obj.setIndex(2);
					// Every row kept on this tab is marked not finished.
					obj.setFinished(false);
					String jysj = infoObject.optString("JYSJ") + "00000000";
					jysj = jysj.substring(0, 6);// 月份:201509
					if (incomeMonth.equals(jysj)) {
						incomeMonthSum = incomeMonthSum + obj.getTransactionAmount();
						incomeItems.add(obj);
					} else {
						incomeMonth = jysj;
						TransactionRecord head = new TransactionRecord(null);
						head.setIndex(1);
						head.setLabel(incomeMonth.substring(4, 6) + "月");
						incomeItems.add(head);
						// 若头节点下标不等于当前月份下标，则更新值即可
						if (incomeItems.indexOf(head) != incomeMonthIndex) {
							// 将上一个月的流水总和记录到月份头部
							incomeItems.get(incomeMonthIndex).setDetail("收入 : " + MoneyFormat.fenToYuan(incomeMonthSum + "") + "元");
							// 更新为最后一个月份头部的下标值
							incomeMonthIndex = incomeItems.indexOf(head);
							incomeMonthSum = 0l;
						}
						// The new month's running sum starts from this row's amount.
						incomeMonthSum = obj.getTransactionAmount();
						incomeItems.add(obj);
					}
				}
			}
			incomeAdapter.notifyDataSetChanged();

			// Same full-page rule as the all tab. On this tab a header shows only the income
			// total, set through setDetail.
			if (incomeInfoList != null && incomeInfoList.length() != 0 && incomeInfoList.length() >= pageSize) {
				incomeList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				// 将最后一个月的流水总额记录到当前项中
				if (incomeItems != null && !incomeItems.isEmpty())
					incomeItems.get(incomeMonthIndex).setDetail("收入 : " + MoneyFormat.fenToYuan(incomeMonthSum + "") + "元");
				incomeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// The income tab advances its own counter only, after every success.
			pageNumbers.put(incomeType, pageNumbers.get(incomeType) + 1);
		} else if ("queryShitongCardTrans_expenses_up".equals(requestTag) || "queryShitongCardTrans_expenses_down".equals(requestTag)) {
			expensesList.onRefreshComplete();
			// 刷新时清空原有数据
			if ("queryShitongCardTrans_expenses_up".equals(requestTag)) {
				expensesItems.clear();
			}

			JsonArray expensesInfoList = response.optJsonArray("FHLB");
			if (expensesInfoList != null && expensesInfoList.length() > 0) {
				int infoListSize = expensesInfoList.length();
				for (int i = 0; i < infoListSize; i++) {
					JsonObject infoObject = expensesInfoList.optJsonObject(i);
					Long ywly = infoObject.optLong("YWLX");// 业务类型：1,4为存入，跳过
					// This tab drops only YWLX 1 and 4, and the income tab drops only 2 and 3. A
					// row with any other YWLX value therefore appears on both tabs, and the all
					// tab counts it as income.
					if (ywly == 1 || ywly == 4)
						continue;
					TransactionRecord obj = new TransactionRecord(infoObject);
					obj.setIndex(2);
					// Every row kept on this tab is marked finished.
					obj.setFinished(true);
					String jysj = infoObject.optString("JYSJ") + "00000000";
					jysj = jysj.substring(0, 6);// 月份:201509

					if (expensesMonth.equals(jysj)) {
						expensesMonthSum = expensesMonthSum + obj.getTransactionAmount();
						expensesItems.add(obj);
					} else {
						expensesMonth = jysj;
						TransactionRecord head = new TransactionRecord(null);
						head.setIndex(1);
						head.setLabel(expensesMonth.substring(4, 6) + "月");
						expensesItems.add(head);
						// 若头节点下标不等于当前月份下标，则更新值即可
						if (expensesItems.indexOf(head) != expensesMonthIndex) {
							// 将上一个月的流水总和记录到月份头部
							expensesItems.get(expensesMonthIndex).setMemo("支出 : " + MoneyFormat.fenToYuan(expensesMonthSum + "") + "元");
							// 更新为最后一个月份头部的下标值
							expensesMonthIndex = expensesItems.indexOf(head);
							// The sum is cleared here and then replaced by the current row's
							// amount just below.
							expensesMonthSum = 0l;
						}

						expensesMonthSum = obj.getTransactionAmount();
						expensesItems.add(obj);
					}
				}
			}
			expensesAdapter.notifyDataSetChanged();// UI update

			// Same full-page rule. A header on this tab shows only the spending total, set through
			// setMemo.
			if (expensesInfoList != null && expensesInfoList.length() != 0 && expensesInfoList.length() >= pageSize) {
				expensesList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				// 将最后一个月的流水总额记录到当前项中
				if (expensesItems != null && !expensesItems.isEmpty())
					expensesItems.get(expensesMonthIndex).setMemo("支出 : " + MoneyFormat.fenToYuan(expensesMonthSum + "") + "元");
				expensesList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// The expenses tab advances its own counter only.
			pageNumbers.put(expensesType, pageNumbers.get(expensesType) + 1);
		}

	}

	@Override
	public void onFailure(JsonObject response, String requestTag) {
		// The server's message text is shown for any failed request on any tab. The
		// pull-to-refresh indicators are stopped here as well as in onSuccess.
		allList.onRefreshComplete();
		expensesList.onRefreshComplete();
		incomeList.onRefreshComplete();
		// The loading dialog is not closed here; onRequestFinish dismisses it.
		CustomDialog.showMessage(activity, response.optString("message"));
	}

	@Override
	public void onResponse(String responseString) {
		// The response string is not read; the toast shows the app's cancel text.
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
		// Closes the loading dialog that queryTransactions opens when showDialog is true.
		dismissLoadingDialog();
	}
}
