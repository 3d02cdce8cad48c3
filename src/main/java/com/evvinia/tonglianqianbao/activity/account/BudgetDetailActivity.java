/*
 * Shows paged account transactions in three swipeable tabs (all, expenses, income), each with its
 * own pull-to-refresh list, item list, adapter, page counter and last-month marker. loadTrades
 * requests one tab's page and tags the call with the tab key and an up or down order. onSuccess
 * uses that tag to pick the tab, clears on up or appends on down, inserts a month header row
 * whenever the month changes, and advances the tab's page counter. Pulling down restarts a tab at
 * page 1, pulling up fetches the next page, and selecting an empty tab loads it.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.BudgetDetailItem;
import com.evvinia.tonglianqianbao.adapter.TradeListAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预算收支明细
 */
public class BudgetDetailActivity extends BaseActivity implements
		View.OnClickListener, ApiCallback {

	/**
	 * Holds the three pages in the order all, expenses, income; onClick and updateTabs rely on
	 * this order through the indexes 0, 1 and 2.
	 */
	private ViewPager viewPager;
	private TextView tabAll = null;

	private TextView tabExpenses = null;
	private TextView tabIncome = null;
	private LinearLayout pageAll = null;
	private LinearLayout pageExpenses = null;
	private LinearLayout pageIncome = null;
	private List<View> pageViews;

	/**
	 * These lists back the three adapters directly, so a list is changed in onSuccess and then its
	 * adapter is notified; besides transactions, each list also holds month header items.
	 */
	private List<BudgetDetailItem> allItems = new ArrayList<BudgetDetailItem>();
	private List<BudgetDetailItem> incomeItems = new ArrayList<BudgetDetailItem>();
	private List<BudgetDetailItem> expensesItems = new ArrayList<BudgetDetailItem>();

	private TradeListAdapter allAdapter = null;
	private TradeListAdapter expensesAdapter = null;
	private TradeListAdapter incomeAdapter = null;

	private PullToRefreshListView allList = null;
	private PullToRefreshListView expensesList = null;
	private PullToRefreshListView incomeList = null;

	/**
	 * Sent as MYSL with every request, so each page asks for up to 50 records.
	 */
	private Long pageSize = 50L;
	/**
	 * Next page number to request for each tab key; it starts at 1 and is set back to 1 on
	 * pull-down. After each successful response it is raised by one, even when that response held
	 * no records.
	 */
	private Map<String, Long> pageNumbers = new HashMap<String, Long>();

	private final String keyAll = "all";
	private final String keyIncome = "income";
	private final String keyExpenses = "expenses";

	/**
	 * The order becomes the last part of the request tag: up replaces a tab's list and down
	 * appends to it.
	 */
	private final String orderUp = "up";
	private final String orderDown = "down";

	private AipApplication app;

	/**
	 * Month key of the last header row added to each list. A record whose month differs from it
	 * gets a new header, so it is cleared on pull-down to make the first record of a fresh page
	 * start with a header.
	 */
	private String lastMonthAll = "";
	private String lastMonthExpenses = "";
	private String lastMonthIncome = "";

	/**
	 * Read from the intent's "type" extra; it chooses the ZHBH value sent with each request and
	 * the type given to each transaction item. It stays null when no extras are passed.
	 */
	private String type = null;

	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_budget_detail, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.budget_detail_title);

		app = (AipApplication) getApplication();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}

		tabAll = findViewById(R.id.list_budget_label_01);
		tabAll.setOnClickListener(this);
		tabExpenses = findViewById(R.id.list_budget_label_02);
		tabExpenses.setOnClickListener(this);
		tabIncome = findViewById(R.id.list_budget_label_03);
		tabIncome.setOnClickListener(this);

		initViewPager();

		initLists();

		// Every tab key needs an entry before any request, because loadTrades and onSuccess read
		// these values and unbox them.
		pageNumbers.put(keyAll, 1L);
		pageNumbers.put(keyIncome, 1L);
		pageNumbers.put(keyExpenses, 1L);

		// 加载全部记录
		loadTrades(keyAll, orderUp, true);
	}

	/** 功能页卡初始化 */
	private void initViewPager() {
		viewPager = findViewById(R.id.list_budget_vPager);

		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The pages are inflated without a parent because the pager adapter adds them to the pager
		// itself.
		pageAll = (LinearLayout) inflater.inflate(R.layout.activity_budget_all,
				null);
		pageExpenses = (LinearLayout) inflater.inflate(
				R.layout.activity_budget_expend, null);
		pageIncome = (LinearLayout) inflater.inflate(
				R.layout.activity_budget_income, null);

		pageViews.add(pageAll);
		pageViews.add(pageExpenses);
		pageViews.add(pageIncome);

		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		// The listener is attached after the first page is selected, so updateTabs is not run for
		// the starting page; setUpViews loads that page itself instead.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initLists() {
		// All three page layouts use the same list id, so each list is found inside its own page
		// rather than through the activity.
		allList = (PullToRefreshListView) pageAll
				.findViewById(R.id.budget_pull_to_rfresh_list);
		expensesList = (PullToRefreshListView) pageExpenses
				.findViewById(R.id.budget_pull_to_rfresh_list);
		incomeList = (PullToRefreshListView) pageIncome
				.findViewById(R.id.budget_pull_to_rfresh_list);

		allList.setShowIndicator(false);
		expensesList.setShowIndicator(false);
		incomeList.setShowIndicator(false);

		// All Data
		allAdapter = new TradeListAdapter(this, allItems);
		allList.setAdapter(allAdapter);
		allList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts the tab again at page 1 with an empty month marker; the up
				// order then makes onSuccess clear the list before it adds the new records.
				pageNumbers.put(keyAll, 1L);
				lastMonthAll = "";

				loadTrades(keyAll, orderUp, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up keeps the stored page number, which the previous success has already
				// raised, and the down order appends the results.
				loadTrades(keyAll, orderDown, false);
			}
		});

		// Expenses Data
		expensesAdapter = new TradeListAdapter(this, expensesItems);
		expensesList.setAdapter(expensesAdapter);
		expensesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumbers.put(keyExpenses, 1L);
				lastMonthExpenses = "";

				loadTrades(keyExpenses, orderUp, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTrades(keyExpenses, orderDown, false);
			}
		});

		// Income Data
		incomeAdapter = new TradeListAdapter(this, incomeItems);
		incomeList.setAdapter(incomeAdapter);
		incomeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumbers.put(keyIncome, 1L);
				lastMonthIncome = "";

				loadTrades(keyIncome, orderUp, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTrades(keyIncome, orderDown, false);
			}
		});

		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is shifted down by one before it indexes the list behind this
				// adapter.
				BudgetDetailItem detail = allItems
						.get(position - 1);
				BonusDetailActivity.start(activity, detail);
			}
		});

		expensesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BudgetDetailItem detail = expensesItems
						.get(position - 1);
				BonusDetailActivity.start(activity, detail);

			}
		});

		incomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BudgetDetailItem detail = incomeItems
						.get(position - 1);
				BonusDetailActivity.start(activity, detail);

			}
		});
	}

	/**
	 * Builds one transaction query and sends it through WalletApi, with this activity as the
	 * callback. The handler tag, such as getTradeList_expenses_down, is the only thing that routes
	 * the response to the right tab in onSuccess or onFailure.
	 */
	private void loadTrades(String key, String order, boolean canRetry) {
		JsonObject json = new JsonObject();

		json.put("YHBH", app.constants.userId);
		// Maps type "1", "2" and "3" to fixed ZHBH codes; any other type, including null, sends an
		// empty string.
		json.put("ZHBH", "1".equals(type) ? "001" : "2".equals(type) ? "003"
				: "3".equals(type) ? "016" : "");

		// The income tab sends DZFX 1 and the expenses tab sends DZFX 0, while the all tab leaves
		// DZFX out.
		if (keyIncome.equals(key)) {
			json.putInt("DZFX", 1);
		} else if (keyExpenses.equals(key)) {
			json.putInt("DZFX", 0);
		}

		json.put("QSRQ", "20150101");
		// The end date is today's date in the compact date pattern, taken when the request is
		// built.
		json.put("JZRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
		
		json.putInt("DDZT", 4);
		// FYYM is this tab's current page number and MYSL is the page size.
		json.put("FYYM", pageNumbers.get(key));
		json.put("MYSL", pageSize);
		json.putInt("SFZS", 1);
		WalletApi.invokeR1006_0004_10(activity, json, new ActionResponseHandler(
				this, "getTradeList_" + key + "_" + order));
	}

	/** 头标点击监听 */
	@Override
	public void onClick(View v) {
		// Tabs are matched to pager pages by id; the false argument switches pages without the
		// scroll animation. The page change then triggers updateTabs through the listener.
		if (v.getId() == R.id.list_budget_label_01) {
			viewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.list_budget_label_02) {
			viewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.list_budget_label_03) {
			viewPager.setCurrentItem(2, false);
		}
	}

	/** 页卡切换监听 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			updateTabs(position);
		}
	}

	/**
	 * Marks the selected tab with white text and a highlighted background and resets the other
	 * two. It also loads page 1 of that tab when its list is empty, so a tab is fetched only when
	 * it is first shown or after a load that returned nothing.
	 */
	public void updateTabs(int position) {
		if (position == 0) {
			tabAll.setTextColor(this.getResources().getColor(R.color.white));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_01);
			tabExpenses
					.setTextColor(this.getResources().getColor(R.color.global_title_bg));
			tabExpenses
					.setBackgroundResource(R.drawable.list_title_bg_06);
			tabIncome.setTextColor(this.getResources().getColor(R.color.global_title_bg));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_02);

			if (allItems.isEmpty()) {
				loadTrades(keyAll, orderUp, true);
			}

		} else if (position == 1) {
			tabAll.setTextColor(this.getResources().getColor(R.color.global_title_bg));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_03);
			tabExpenses
					.setTextColor(this.getResources().getColor(R.color.white));
			tabExpenses
					.setBackgroundResource(R.drawable.list_title_bg_05);
			tabIncome.setTextColor(this.getResources().getColor(R.color.global_title_bg));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_02);

			if (expensesItems.isEmpty()) {
				loadTrades(keyExpenses, orderUp, true);
			}

		} else if (position == 2) {
			tabAll.setTextColor(ContextCompat.getColor(this, R.color.global_title_bg));
			tabAll.setBackgroundResource(R.drawable.list_title_bg_03);
			tabExpenses
					.setTextColor(this.getResources().getColor(R.color.global_title_bg));
			tabExpenses
					.setBackgroundResource(R.drawable.list_title_bg_06);
			tabIncome.setTextColor(this.getResources().getColor(R.color.white));
			tabIncome.setBackgroundResource(R.drawable.list_title_bg_04);

			if (incomeItems.isEmpty()) {
				loadTrades(keyIncome, orderUp, true);
			}
		}

	}

	@Override
	public void onSuccess(JsonObject json, String tag) {
		// The three branches below differ only in the list they update, the sign filter they
		// apply, and the month marker they use.
		BudgetDetailItem detail;

		// 全部记录
		if ("getTradeList_all_up".equals(tag)
				|| "getTradeList_all_down".equals(tag)) {
			// The refresh indicator is stopped before parsing, so it ends even when the response
			// has no records.
			allList.onRefreshComplete();

			if ("getTradeList_all_up".equals(tag)) {
				allItems.clear();
			}

			JsonArray logArray = json.optJsonArray("SZLB");

			if (logArray != null && logArray.length() > 0) {
				int count = logArray.length();
				for (int i = 0; i < count; i++) {
					JsonObject item = logArray.optJsonObject(i);

					// A JYRQ longer than six characters is cut to its first six as the month key;
					// for an eight-digit date, indexes 4 and 5 of that key become the header
					// label, for example the digits 0 and 3 give 03月.
					String nowMonth = item.optString("JYRQ");
					// 变更日期不为空并且长度超过6
					if (!ObjectUtils.isEmpty(nowMonth) && nowMonth.length() > 6) {
						nowMonth = nowMonth.substring(0, 6);
					}
					// Concatenating with an empty string turns any JSON value, whether number or
					// string, into text; a missing value is turned into text as well rather than
					// left as null.
					String totalMoney = "" + item.opt("ZHYE");
					String dealMoney = "" + item.opt("JYJE");
					detail = new BudgetDetailItem();

					detail.setType("1".equals(type) ? 0 : 2);
					detail.setLabel(item.optString("JYMC"));
					detail.setOrderNo(item.optString("SHDD"));
					detail.setValue(item.optString("JYRQ"));
					detail.setTime(item.optString("JYSJ"));
					detail.setRemarks(item.optString("BZXX"));

					detail.setBalance(totalMoney);
					detail.setAmount(dealMoney);
					detail.setInteger(false);
					// Records are expected to arrive grouped by month, because a header is added
					// only when a record's month differs from the one just before it; for example,
					// months A, A, B give header A, record, record, header B, record.
					if (lastMonthAll.equals(nowMonth)) {
						// 没有月份首标
						allItems.add(detail);
					} else {
						lastMonthAll = nowMonth;
						BudgetDetailItem partition = new BudgetDetailItem();
						partition.setType(1);
						partition.setMonth(lastMonthAll.substring(4, 6) + "月");
						allItems.add(partition);
						allItems.add(detail);
					}
				}
				// When records arrive, both pull directions are allowed; an empty page leaves only
				// pull-down, which stops further pull-up paging until the next refresh.
				allList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				allList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			allAdapter.notifyDataSetChanged();
			// The page counter advances after every response on this tab, whether it replaced the
			// list or appended to it.
			pageNumbers
					.put(keyAll, pageNumbers.get(keyAll).longValue() + 1L);

			// 支出记录
		} else if ("getTradeList_expenses_up".equals(tag)
				|| "getTradeList_expenses_down".equals(tag)) {
			expensesList.onRefreshComplete();

			if ("getTradeList_expenses_up".equals(tag)) {
				expensesItems.clear();
			}

			JsonArray logArray = json.optJsonArray("SZLB");

			if (logArray != null && logArray.length() > 0) {

				int count = logArray.length();
				for (int i = 0; i < count; i++) {
					JsonObject item = logArray.optJsonObject(i);

					String nowMonth = item.optString("JYRQ");
					// 变更日期不为空并且长度超过6
					if (!ObjectUtils.isEmpty(nowMonth) && nowMonth.length() > 6) {
						nowMonth = nowMonth.substring(0, 6);
					}
					String totalMoney = "" + item.opt("ZHYE");
					String dealMoney = "" + item.opt("JYJE");
					// The expenses tab keeps only records whose JYJE text contains a minus sign.
					// The tab is still switched to BOTH mode when every record on the page is
					// skipped.
					if (!dealMoney.contains("-")) {
						continue;
					}
					detail = new BudgetDetailItem();
					detail.setType("1".equals(type) ? 0 : 2);
					detail.setLabel(item.optString("JYMC"));
					detail.setOrderNo(item.optString("SHDD"));
					detail.setValue(item.optString("JYRQ"));
					detail.setTime(item.optString("JYSJ"));
					detail.setRemarks(item.optString("BZXX"));

					detail.setBalance(totalMoney);
					detail.setAmount(dealMoney);
					detail.setInteger(false);

					if (lastMonthExpenses.equals(nowMonth)) {
						// 没有月份首标
						expensesItems.add(detail);
					} else {
						lastMonthExpenses = nowMonth;
						BudgetDetailItem partition = new BudgetDetailItem();
						partition.setType(1);

						partition.setMonth(lastMonthExpenses.substring(4, 6)
								+ "月");
						expensesItems.add(partition);
						expensesItems.add(detail);
					}

				}
				expensesList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				expensesList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			expensesAdapter.notifyDataSetChanged();
			pageNumbers.put(keyExpenses, pageNumbers.get(keyExpenses)
					.longValue() + 1L);

			// 收入记录
		} else if ("getTradeList_income_up".equals(tag)
				|| "getTradeList_income_down".equals(tag)) {
			incomeList.onRefreshComplete();

			if ("getTradeList_income_up".equals(tag)) {
				incomeItems.clear();
			}

			JsonArray logArray = json.optJsonArray("SZLB");

			if (logArray != null && logArray.length() > 0) {

				int count = logArray.length();
				for (int i = 0; i < count; i++) {
					JsonObject item = logArray.optJsonObject(i);

					String nowMonth = item.optString("JYRQ");
					// 变更日期不为空并且长度超过6
					if (!ObjectUtils.isEmpty(nowMonth) && nowMonth.length() > 6) {
						nowMonth = nowMonth.substring(0, 6);
					}
					String totalMoney = "" + item.opt("ZHYE");
					String dealMoney = "" + item.opt("JYJE");
					// The income tab skips any record whose JYJE text contains a minus sign, so
					// zero and positive amounts are kept.
					if (dealMoney.contains("-")) {
						continue;
					}
					detail = new BudgetDetailItem();
					detail.setType("1".equals(type) ? 0 : 2);
					detail.setLabel(item.optString("JYMC"));
					detail.setOrderNo(item.optString("SHDD"));
					detail.setValue(item.optString("JYRQ"));
					detail.setTime(item.optString("JYSJ"));
					detail.setRemarks(item.optString("BZXX"));

					detail.setBalance(totalMoney);
					detail.setAmount(dealMoney);
					detail.setInteger(false);

					if (lastMonthIncome.equals(nowMonth)) {
						// 没有月份首标
						incomeItems.add(detail);
					} else {
						lastMonthIncome = nowMonth;
						BudgetDetailItem partition = new BudgetDetailItem();
						partition.setType(1);

						partition
								.setMonth(lastMonthIncome.substring(4, 6) + "月");
						incomeItems.add(partition);
						incomeItems.add(detail);
					}
				}
				incomeList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				incomeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			incomeAdapter.notifyDataSetChanged();
			pageNumbers
					.put(keyIncome, pageNumbers.get(keyIncome).longValue() + 1L);

		}

	}

	@Override
	public void onFailure(JsonObject json, String tag) {
		// The server message is shown for any failed request, and the tag prefix then chooses
		// which tab's refresh indicator to stop; a null or unknown tag only shows the message.
		CustomDialog.showMessage(activity, json.optString("message"));
		if (tag != null && tag.startsWith("getTradeList_" + keyAll + "_")) {
			allList.onRefreshComplete();
		} else if (tag != null && tag.startsWith("getTradeList_" + keyExpenses + "_")) {
			expensesList.onRefreshComplete();
		} else if (tag != null && tag.startsWith("getTradeList_" + keyIncome + "_")) {
			incomeList.onRefreshComplete();
		}
	}

	@Override
	public void onResponse(String tag) {
		// Shows the cancel string as a short toast for this callback, whatever the tag.
		showShortToast(getString(R.string.cancel));
	}

	@Override
	public void onRequestStart() {
		// The loading dialog is shown at the start of each request and dismissed in
		// onRequestFinish, so both callbacks should be called around each call.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}
}
