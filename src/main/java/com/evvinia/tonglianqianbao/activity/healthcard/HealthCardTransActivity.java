/*
 * Shows a health card's transaction history in three swipeable tabs (all, expenses, income), each
 * a pull-to-refresh list fed by the same paged query. loadTransactions sends the user id and the
 * tab's page number, and tags the request with the tab type and direction. onSuccess routes the
 * reply by that tag. For the expense and income tabs it filters rows by the sign of XFJE. It
 * inserts a month header row whenever the month key changes and keeps running totals, which are
 * written onto the header once its month is closed. Per-tab state (items, last month key, header
 * index, sums, next page) lives in fields, and each tab's pull-down handler resets it before
 * reloading page 1.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.HealthCardDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord3;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康通历史流水界面
 *
 */
public class HealthCardTransActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private static final String TAG = HealthCardTransActivity.class.getSimpleName();

	private TextView tabAll = null;
	private TextView tabExpenses = null;
	private TextView tabIncome = null;

	private LinearLayout allPage = null;
	private LinearLayout expensesPage = null;
	private LinearLayout incomePage = null;

	private ViewPager viewPager;
	private List<View> pageViews;

	private AipApplication app;

	/**
	 * Backing lists for the three adapters; each mixes month header rows and transaction rows in
	 * display order.
	 */
	private List<TransactionRecord3> allItems = new ArrayList<TransactionRecord3>(); // 全部
	private List<TransactionRecord3> expensesItems = new ArrayList<TransactionRecord3>(); // 支出
	private List<TransactionRecord3> incomeItems = new ArrayList<TransactionRecord3>(); // 收入

	private HealthCardDetailAdapter allAdapter = null;
	private HealthCardDetailAdapter expensesAdapter = null;
	private HealthCardDetailAdapter incomeAdapter = null;

	private PullToRefreshListView allList = null;
	private PullToRefreshListView expensesList = null;
	private PullToRefreshListView incomeList = null;

	/**
	 * A reply with fewer rows than this is treated as the last page, which turns off pull-up
	 * loading for that tab.
	 */
	private Long pageSize = 50l; // 查询基本的列表长度
	/**
	 * Next page number to request for each tab type. It starts at 1 and is bumped after every
	 * successful reply. It is left unchanged on failure, so a retry asks for the same page.
	 */
	private Map<String, Long> pageCounts = new HashMap<String, Long>();

	private final String typeAll = "all";
	private final String typeIncome = "income";
	private final String typeExpenses = "expenses";

	private final String dirUp = "up";
	private final String dirDown = "down";

	/**
	 * Month key of the most recent row added to the all tab; while it is empty the first row
	 * always opens a new month.
	 */
	private String allLastDate = ""; // 记录上一笔记录的年月
	/**
	 * Index in allItems of the current month header. It receives the accumulated totals when the
	 * next month starts or the last page arrives. The first header lands at 0, so nothing is
	 * flushed when it is added.
	 */
	private int allDateIndex = 0; // 记录一个月的头列表的位置
	/**
	 * Running totals of the current month in getPaymentAmount units: negative amounts go to the
	 * expense sum, zero and positive amounts to income.
	 */
	Long allIncomeSum = 0l, allExpenseSum = 0l; // 记录收入支出和

	/**
	 * Same per-month bookkeeping for the expenses tab, which only keeps a spending total.
	 */
	private String expensesLastDate = "";
	private int expensesDateIndex = 0;
	private Long expensesSum = 0l;

	/**
	 * Same per-month bookkeeping for the income tab, which only keeps an income total.
	 */
	private String incomeLastDate = "";
	private int incomeDateIndex = 0;
	private Long incomeSum = 0l;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_health_card_detail, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.cloud_detail_title);

		app = (AipApplication) getApplication();

		tabAll = findViewById(R.id.list_label_01);
		tabAll.setOnClickListener(this);
		tabExpenses = findViewById(R.id.list_label_02);
		tabExpenses.setOnClickListener(this);
		tabIncome = findViewById(R.id.list_label_03);
		tabIncome.setOnClickListener(this);

		initViewPager();
		initListViews();

		// Every tab starts on page 1; only the all tab loads here, and the other two load on first
		// selection in updateTabs.
		pageCounts.put(typeAll, 1l);
		pageCounts.put(typeIncome, 1l);
		pageCounts.put(typeExpenses, 1l);

		loadTransactions(typeAll, dirUp, true);

	}

	/**
	 * Builds the three pages from separate layouts; each is expected to contain a list with id
	 * pull_to_rfresh_list, which initListViews looks up.
	 */
	private void initViewPager() {
		viewPager = findViewById(R.id.list_vPager);
		pageViews = new ArrayList<View>();
		LayoutInflater mLi = getLayoutInflater();
		allPage = (LinearLayout) mLi.inflate(R.layout.activity_cloud_detail_all, null);
		expensesPage = (LinearLayout) mLi.inflate(R.layout.activity_cloud_detail_expenses, null);
		incomePage = (LinearLayout) mLi.inflate(R.layout.activity_cloud_detail_income, null);
		// 每个页面的view数据
		pageViews.add(allPage);
		pageViews.add(expensesPage);
		pageViews.add(incomePage);
		// 填充ViewPager的数据适配器
		ViewListPagerAdapter mPagerAdapter = new ViewListPagerAdapter(pageViews);
		// The order pages were added fixes the indexes used by onClick and updateTabs: 0 is all, 1
		// expenses, 2 income.
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initListViews() {
		allList = allPage.findViewById(R.id.pull_to_rfresh_list);
		expensesList = expensesPage.findViewById(R.id.pull_to_rfresh_list);
		incomeList = incomePage.findViewById(R.id.pull_to_rfresh_list);

		allList.setShowIndicator(false);
		expensesList.setShowIndicator(false);
		incomeList.setShowIndicator(false);

		allAdapter = new HealthCardDetailAdapter(this, allItems);
		allList.setAdapter(allAdapter);
		// Pull down clears the list and month state and restarts from page 1, so headers and
		// totals are rebuilt from scratch; pull up asks for the next page, which onSuccess
		// appends.
		allList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				allItems.clear();
				pageCounts.put(typeAll, 1l);
				allLastDate = "";
				allDateIndex = 0;
				allIncomeSum = 0l;
				allExpenseSum = 0l;
				loadTransactions(typeAll, dirUp, false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTransactions(typeAll, dirDown, false);

			}
		});

		expensesAdapter = new HealthCardDetailAdapter(this, expensesItems);
		expensesList.setAdapter(expensesAdapter);
		// Same reset-and-reload scheme as the all tab, resetting only the expense state.
		expensesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				expensesItems.clear();
				pageCounts.put(typeExpenses, 1l);
				expensesLastDate = "";
				expensesDateIndex = 0;
				expensesSum = 0l;
				loadTransactions(typeExpenses, dirUp, false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTransactions(typeExpenses, dirDown, false);

			}
		});

		incomeAdapter = new HealthCardDetailAdapter(this, incomeItems);
		incomeList.setAdapter(incomeAdapter);
		// Same reset-and-reload scheme, resetting only the income state.
		incomeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				incomeItems.clear();
				pageCounts.put(typeIncome, 1l);
				incomeLastDate = "";
				incomeDateIndex = 0;
				incomeSum = 0l;
				loadTransactions(typeIncome, dirUp, false);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTransactions(typeIncome, dirDown, false);

			}
		});
	}

	/**
	 * The request carries only the user id and page number, so all three tabs receive the same
	 * rows. Type and direction travel only in the tag, which onSuccess and onFailure decode to
	 * pick the list and to decide whether to replace or append.
	 */
	private void loadTransactions(String type, String direction, boolean showProgressDialog) {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("YEMA", pageCounts.get(type));

		WalletApi.invokeR1006_0006_02(activity, json, new ActionResponseHandler(this, "queryHealthCardTrans_" + type + "_" + direction));

		if (showProgressDialog)
			showLoadingDialog();
	}

	@Override
	public void onClick(View v) {

		// A tab click only moves the pager; the resulting onPageSelected call does the styling and
		// the lazy load.
		if (v.getId() == R.id.list_label_01) {
			viewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.list_label_02) {
			viewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.list_label_03) {
			viewPager.setCurrentItem(2, false);
		}
	}

	/**
	 * Highlights the selected tab. When that tab's list is still empty, it fetches the first page
	 * with a progress dialog, so an empty tab is queried again on every visit.
	 */
	private void updateTabs(int index) {

		if (index == 0) {
			tabAll.setTextColor(getResources().getColor(R.color.white));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_01);
			tabExpenses.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabExpenses.setBackgroundResource(R.drawable.list_title_bg_06);
			tabIncome.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_02);

			if (allItems.isEmpty())
				loadTransactions(typeAll, dirUp, true);

		} else if (index == 1) {
			tabAll.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_03);
			tabExpenses.setTextColor(getResources().getColor(R.color.white));
			tabExpenses.setBackgroundResource(R.drawable.list_title_bg_05);
			tabIncome.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_02);
			if (expensesItems.isEmpty())
				loadTransactions(typeExpenses, dirUp, true);

		} else if (index == 2) {
			tabAll.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_03);
			tabExpenses.setTextColor(getResources().getColor(R.color.global_title_bg));
			tabExpenses.setBackgroundResource(R.drawable.list_title_bg_06);
			tabIncome.setTextColor(getResources().getColor(R.color.white));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_04);
			if (incomeItems.isEmpty())

				loadTransactions(typeIncome, dirUp, true);
		}

	}

	/**
	 * 页面切换时更新标签
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int index, float offset, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			updateTabs(index);
		}

	}

	/**
	 * Shows the string resource named cancel as a short toast, whatever the tag.
	 */
	@Override
	public void onResponse(String tag) {
		showShortToast(getString(R.string.cancel));

	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFinish() {
		// Closes the dialog that loadTransactions opened when showProgressDialog was true.
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject response, String tag) {
		// A tag ending in _up replaces the list; one ending in _down appends to it.
		if (("queryHealthCardTrans_" + typeAll + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeAll + "_" + dirDown).equals(tag)) {
			allList.onRefreshComplete();
			if (("queryHealthCardTrans_" + typeAll + "_" + dirUp).equals(tag))
				allItems.clear();

			JsonArray jsonArray = response.getJsonArray("MXLB");
			if (jsonArray != null && jsonArray.length() > 0)
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JsonObject obj = jsonArray.getJsonObject(i);
					TransactionRecord3 item = new TransactionRecord3(obj);
					item.setStatus(TransactionRecord3.STATUS_TRANSACTION_ROW);
					// 记录当前记录的年月
					String tempStr = (obj.getString("JYSJ") + "00000000").substring(0, 7);
					if (allLastDate.equals(tempStr)) {
						if (item.getPaymentAmount() < 0) {
							allExpenseSum = allExpenseSum + item.getPaymentAmount();
						} else {
							allIncomeSum = allIncomeSum + item.getPaymentAmount();
						}
						allItems.add(item);
					} else {
						allLastDate = tempStr;

						TransactionRecord3 dateItem = new TransactionRecord3(null);
						dateItem.setStatus(TransactionRecord3.STATUS_MONTH_ROW);
						dateItem.setCategory(allLastDate.substring(5, 7) + "月");
						allItems.add(dateItem);// 当前月份的标题栏
						// The new header's index differs from allDateIndex except for the very
						// first header at 0. Example: header at 0 with rows at 1 to 3; the next
						// header lands at 4, item 0 gets the totals, and allDateIndex becomes 4.
						if (allItems.indexOf(dateItem) != allDateIndex) {
							// 记录上一个月的收入支出
							allItems.get(allDateIndex).setSubcategory("收入 : " + MoneyFormat.fenToYuan("" + allIncomeSum) + "元");
							allItems.get(allDateIndex).setDetail(
									"支出 : " + MoneyFormat.fenToYuan("" + allExpenseSum) + "元");
							allDateIndex = allItems.indexOf(dateItem);
							allIncomeSum = 0l;
							allExpenseSum = 0l;
						}
						// The row that opened the month still counts toward that month's totals.
						if (item.getPaymentAmount() < 0) {
							allExpenseSum = allExpenseSum + item.getPaymentAmount();
						} else {
							allIncomeSum = allIncomeSum + item.getPaymentAmount();
						}
						allItems.add(item);
					}
				}

			allAdapter.notifyDataSetChanged();
			// A short or empty page writes the open month's totals and disables pull-up. A full
			// page of 50 keeps both directions, and the last header's totals are not written yet.
			if (jsonArray == null || jsonArray.length() == 0 || jsonArray.length() < pageSize) {
				if (allItems != null && !allItems.isEmpty()) {
					// 记录月份的收入支出值
					allItems.get(allDateIndex).setSubcategory("收入 : " + MoneyFormat.fenToYuan("" + allIncomeSum) + "元");
					allItems.get(allDateIndex).setDetail("支出 : " + MoneyFormat.fenToYuan("" + allExpenseSum) + "元");
				}
				allList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				allList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Incremented for both up and down replies, so the next pull-up asks for the following
			// page.
			pageCounts.put(typeAll, pageCounts.get(typeAll) + 1);
		} else if (("queryHealthCardTrans_" + typeIncome + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeIncome + "_" + dirDown).equals(tag)) {
			incomeList.onRefreshComplete();
			if (("queryHealthCardTrans_" + typeIncome + "_" + dirUp).equals(tag))
				incomeItems.clear();

			JsonArray jsonArray = response.getJsonArray("MXLB");
			if (jsonArray != null && jsonArray.length() > 0)
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JsonObject obj = jsonArray.getJsonObject(i);
					// The income tab keeps rows with XFJE zero or above, so a zero-amount row
					// appears in both the income and expenses tabs.
					if (obj.getLong("XFJE") >= 0) {
						TransactionRecord3 item = new TransactionRecord3(obj);
						item.setStatus(TransactionRecord3.STATUS_TRANSACTION_ROW);
						String tempStr = (obj.getString("JYSJ") + "00000000").substring(0, 7);
						if (incomeLastDate.equals(tempStr)) {
							incomeItems.add(item);
							incomeSum += item.getPaymentAmount();
						} else {
							incomeLastDate = tempStr;

							TransactionRecord3 dateItem = new TransactionRecord3(null);
							dateItem.setStatus(TransactionRecord3.STATUS_MONTH_ROW);
							dateItem.setCategory(incomeLastDate.substring(5, 7) + "月");
							incomeItems.add(dateItem);// 当前月份的标题栏
							if (incomeItems.indexOf(dateItem) != incomeDateIndex) {
								// 记录上一个月的收入
								incomeItems.get(incomeDateIndex).setSubcategory("收入 : " + MoneyFormat.fenToYuan("" + incomeSum) + "元");
								incomeDateIndex = incomeItems.indexOf(dateItem);
								incomeSum = 0l;
							}
							// Assigning the opening row's amount starts the new month's total;
							// this is the same as resetting the sum and adding it.
							incomeSum = item.getPaymentAmount();
							incomeItems.add(item);
						}
					}
				}
			incomeAdapter.notifyDataSetChanged();
			// The last-page test uses the raw reply length before filtering. Paging therefore
			// follows the server's page size even when few rows pass the filter.
			if (jsonArray == null || jsonArray.length() == 0 || jsonArray.length() < pageSize) {
				if (incomeItems != null && !incomeItems.isEmpty()) {
					// 记录月份的收入值
					incomeItems.get(incomeDateIndex).setSubcategory("收入 : " + MoneyFormat.fenToYuan("" + incomeSum) + "元");
				}
				incomeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				incomeList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			pageCounts.put(typeIncome, pageCounts.get(typeIncome) + 1);
		} else if (("queryHealthCardTrans_" + typeExpenses + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeExpenses + "_" + dirDown).equals(tag)) {
			expensesList.onRefreshComplete();
			if (("queryHealthCardTrans_" + typeExpenses + "_" + dirUp).equals(tag))
				expensesItems.clear();

			JsonArray jsonArray = response.getJsonArray("MXLB");
			if (jsonArray != null && jsonArray.length() > 0)
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JsonObject obj = jsonArray.getJsonObject(i);
					// The expenses tab keeps rows with XFJE zero or below. Their totals come out
					// negative and are written only to the header's detail text.
					if (obj.getLong("XFJE") <= 0) {
						TransactionRecord3 item = new TransactionRecord3(obj);
						item.setStatus(TransactionRecord3.STATUS_TRANSACTION_ROW);

						String tempStr = (obj.getString("JYSJ") + "00000000").substring(0, 7);
						if (expensesLastDate.equals(tempStr)) {
							expensesItems.add(item);
							expensesSum += item.getPaymentAmount();
						} else {
							expensesLastDate = tempStr;

							TransactionRecord3 dateItem = new TransactionRecord3(null);
							dateItem.setStatus(TransactionRecord3.STATUS_MONTH_ROW);
							dateItem.setCategory(expensesLastDate.substring(5, 7) + "月");
							expensesItems.add(dateItem);// 当前月份的标题栏
							if (expensesItems.indexOf(dateItem) != expensesDateIndex) {
								// 记录上一个月的支出
								expensesItems.get(expensesDateIndex).setDetail("支出 : " + MoneyFormat.fenToYuan("" + expensesSum) + "元");
								expensesDateIndex = expensesItems.indexOf(dateItem);
								expensesSum = 0l;
							}
							expensesSum = item.getPaymentAmount();
							expensesItems.add(item);
						}
					}
				}
			expensesAdapter.notifyDataSetChanged();
			if (jsonArray == null || jsonArray.length() == 0 || jsonArray.length() < pageSize) {
				if (expensesItems != null && !expensesItems.isEmpty()) {
					// 记录月份的支出值
					expensesItems.get(expensesDateIndex).setDetail("支出 : " + MoneyFormat.fenToYuan("" + expensesSum) + "元");
				}
				expensesList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				expensesList.setMode(PullToRefreshBase.Mode.BOTH);
			}
			pageCounts.put(typeExpenses, pageCounts.get(typeExpenses) + 1);
		}
	}

	@Override
	public void onFailure(JsonObject response, String tag) {
		// Stops the refresh spinner on the list the tag belongs to; the page counter is not
		// advanced, so the same page is fetched next time.
		if (("queryHealthCardTrans_" + typeAll + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeAll + "_" + dirDown).equals(tag))
			allList.onRefreshComplete();
		else if (("queryHealthCardTrans_" + typeIncome + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeIncome + "_" + dirDown).equals(tag))
			incomeList.onRefreshComplete();
		else if (("queryHealthCardTrans_" + typeExpenses + "_" + dirUp).equals(tag) || ("queryHealthCardTrans_" + typeExpenses + "_" + dirDown).equals(tag))
			expensesList.onRefreshComplete();
		CustomDialog.showMessage(activity, response.getString("message"));
	}

}
