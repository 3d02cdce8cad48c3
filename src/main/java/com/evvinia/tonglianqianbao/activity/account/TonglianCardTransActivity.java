/*
 * Shows one card's transaction records from the last 90 days in three pager tabs: all, expenses
 * and income. Each tab has its own list, adapter, item list, page number and month-grouping state.
 * setUpViews reads the card number, builds the pages and loads the all tab; the other tabs load
 * when first shown. Pull-down reloads page 1 and pull-up appends the next page. queryTrans tags
 * each request with a ticket naming the tab and direction, and onSuccess uses it to rebuild that
 * tab's rows, inserting a header row at each month change and writing the month's totals onto that
 * header once the next month or the last page arrives.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.TransactionRecord2;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.CloudRefundDetailAdapter;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.Mode;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase.OnRefreshListener2;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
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
 * 通联卡交易记录
 */

public class TonglianCardTransActivity extends BaseActivity implements
		OnClickListener, ApiCallback {
	/**
	 * Pager pages in tab order: all, expenses, income. The positions 0 to 2 used by updateTabs and
	 * onClick follow this order.
	 */
	private List<View> pageViews;

	private ViewPager viewPager;
	private TextView allLabel = null;
	private TextView expensesLabel = null;
	private TextView incomeLabel = null;

	private LinearLayout allView = null;
	private LinearLayout expensesView = null;
	private LinearLayout incomeView = null;

	/**
	 * Backing lists shared with the adapters. onSuccess changes them in place and then calls
	 * notifyDataSetChanged, so they must not be replaced by new list objects.
	 */
	private List<TransactionRecord2> allItems = new ArrayList<TransactionRecord2>();
	private List<TransactionRecord2> expensesItems = new ArrayList<TransactionRecord2>();
	private List<TransactionRecord2> incomeItems = new ArrayList<TransactionRecord2>();

	private CloudRefundDetailAdapter allAdapter = null;
	private CloudRefundDetailAdapter expensesAdapter = null;
	private CloudRefundDetailAdapter incomeAdapter = null;

	private PullToRefreshListView allList = null;
	private PullToRefreshListView expensesList = null;
	private PullToRefreshListView incomeList = null;

	private AipApplication app;

	/**
	 * Sent as YEDX. A reply with at least this many rows is taken to mean another page may follow.
	 */
	private Long pageSize = 15L;

	/**
	 * Next page number to request for each tab type, starting at 1. onSuccess adds one after each
	 * successful reply and pull-down sets it back to 1. onFailure leaves it unchanged, so the same
	 * page is asked for again.
	 */
	private Map<String, Long> pageNos = new HashMap<String, Long>();

	private static final String TAG = TonglianCardTransActivity.class
			.getSimpleName();

	private final String TYPE_ALL = "all";
	private final String TYPE_INCOME = "income";
	private final String TYPE_EXPENSES = "expenses";

	/**
	 * Ticket suffixes. An up reply clears the tab's list before adding rows, and a down reply
	 * appends to it.
	 */
	private final String SORT_UP = "up";
	private final String SORT_DOWN = "down";

	/**
	 * Month-grouping state for the all tab, kept across pages: the yyyyMM key of the last header
	 * row, the index in allItems of the header still waiting for totals, and that month's running
	 * income and expense sums. Pull-down resets all four before asking for page 1.
	 */
	private String allMonth = "";
	private int allMonthIndex = 0;
	Long allIncomeSum = 0L;
	Long allExpensesSum = 0L;

	/**
	 * Same grouping state for the expenses tab, with a single running sum.
	 */
	private String expensesMonth = "";
	private int expensesMonthIndex = 0;
	private Long expensesSum = 0L;

	/**
	 * Same grouping state for the income tab, with a single running sum.
	 */
	private String incomeMonth = "";
	private int incomeMonthIndex = 0;
	private Long incomeSum = 0L;

	private String cardNo = "";

	@Override
	public void initContentView() {
		// Sets the layout that holds the three tab labels and the pager. The views that setUpViews
		// looks up come from it.
		this.setContentViewWithTitlebar(R.layout.activity_cloud_detail, 3);
	}

	@Override
	public void setUpViews() {
		this.getTitlebarView().setTitle(R.string.cloud_detail_title);
		app = (AipApplication) this.getApplication();

		Bundle bundle = getIntent().getExtras();
		// Without extras there is no card number, so the screen closes instead of querying.
		if (bundle != null) {
			cardNo = bundle.getString("cardNo");
			allLabel = this.findViewById(R.id.list_label_01);
			allLabel.setOnClickListener(this);
			expensesLabel = this.findViewById(R.id.list_label_02);
			expensesLabel.setOnClickListener(this);
			incomeLabel = this.findViewById(R.id.list_label_03);
			incomeLabel.setOnClickListener(this);

			// The pages must be inflated before initListViews, which looks up each list inside
			// them.
			initViewPager();

			initListViews();

			// These entries must exist before the first query: queryTrans sends pageNos.get(type)
			// as DQYM, and onSuccess adds one to it, which fails on a missing entry.
			pageNos.put(TYPE_ALL, 1L);
			pageNos.put(TYPE_INCOME, 1L);
			pageNos.put(TYPE_EXPENSES, 1L);

			// 首次开启时加载全部
			queryTrans(TYPE_ALL, SORT_UP, true);
		} else {
			this.showShortToast("未获取到通联卡号");
			finish();
		}
	}

	private void initViewPager() {
		viewPager = findViewById(R.id.list_vPager);

		pageViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();
		allView = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_all, null);
		expensesView = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_expenses, null);
		incomeView = (LinearLayout) inflater.inflate(R.layout.activity_cloud_detail_income, null);

		pageViews.add(allView);
		pageViews.add(expensesView);
		pageViews.add(incomeView);

		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));

		// This is set before the listener is attached, so updateTabs does not run for the first
		// page. That is why setUpViews queries the all tab itself.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Highlights the label of the selected page and greys the other two. If that tab's list is
	 * still empty, it then loads the tab with the loading dialog. Called from onPageSelected.
	 */
	@SuppressWarnings("deprecation")
	private void updateTabs(int position) {
		if (position == 0) {
			allLabel.setTextColor(getResources().getColor(R.color.white));
			allLabel.setBackgroundResource(R.drawable.list_title_bg_01);
			expensesLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			expensesLabel.setBackgroundResource(R.drawable.list_title_bg_06);
			incomeLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			incomeLabel.setBackgroundResource(R.drawable.list_title_bg_02);

			if (allItems.isEmpty()) {
				// 首次时刷新
				queryTrans(TYPE_ALL, SORT_UP, true);
			}
		} else if (position == 1) {
			allLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			allLabel.setBackgroundResource(R.drawable.list_title_bg_03);
			expensesLabel.setTextColor(getResources().getColor(R.color.white));
			expensesLabel.setBackgroundResource(R.drawable.list_title_bg_05);
			incomeLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			incomeLabel.setBackgroundResource(R.drawable.list_title_bg_02);

			if (expensesItems.isEmpty()) {
				// 首次时刷新
				queryTrans(TYPE_EXPENSES, SORT_UP, true);
			}
		} else if (position == 2) {
			allLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			allLabel.setBackgroundResource(R.drawable.list_title_bg_03);
			expensesLabel.setTextColor(getResources().getColor(R.color.global_title_bg));
			expensesLabel.setBackgroundResource(R.drawable.list_title_bg_06);
			incomeLabel.setTextColor(getResources().getColor(R.color.white));
			incomeLabel.setBackgroundResource(R.drawable.list_title_bg_04);

			if (incomeItems.isEmpty()) {
				// 首次时刷新
				queryTrans(TYPE_INCOME, SORT_UP, true);
			}
		}
	}

	/**
	 * Wires each list to its adapter and pull handlers. Pull-down resets the tab's page number and
	 * month state so the reply rebuilds the list from page 1. Pull-up only asks for the next page
	 * and keeps the month state, so a month split across pages continues under the same header.
	 */
	private void initListViews() {
		allList = allView.findViewById(R.id.pull_to_rfresh_list);
		expensesList = expensesView.findViewById(R.id.pull_to_rfresh_list);
		incomeList = incomeView.findViewById(R.id.pull_to_rfresh_list);

		allList.setShowIndicator(false);
		expensesList.setShowIndicator(false);
		incomeList.setShowIndicator(false);

		/**
		 * 全部
		 */
		allAdapter = new CloudRefundDetailAdapter(this, allItems);
		allList.setAdapter(allAdapter);
		allList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNos.put(TYPE_ALL, 1L);
				allMonth = "";
				allMonthIndex = 0;
				allIncomeSum = 0L;
				allExpensesSum = 0L;
				queryTrans(TYPE_ALL, SORT_UP, false);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				queryTrans(TYPE_ALL, SORT_DOWN, false);
			}
		});

		/**
		 * 支出
		 */
		expensesAdapter = new CloudRefundDetailAdapter(this, expensesItems);
		expensesList.setAdapter(expensesAdapter);
		expensesList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNos.put(TYPE_EXPENSES, 1L);
				expensesMonth = "";
				expensesMonthIndex = 0;
				expensesSum = 0L;
				queryTrans(TYPE_EXPENSES, SORT_UP, false);
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				queryTrans(TYPE_EXPENSES, SORT_DOWN, false);
			}
		});

		/**
		 * 收入
		 */
		incomeAdapter = new CloudRefundDetailAdapter(this, incomeItems);
		incomeList.setAdapter(incomeAdapter);
		incomeList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNos.put(TYPE_INCOME, 1L);
				incomeMonth = "";
				incomeMonthIndex = 0;
				incomeSum = 0L;
				queryTrans(TYPE_INCOME, SORT_UP, false);
			}

			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				queryTrans(TYPE_INCOME, SORT_DOWN, false);
			}
		});
	}

	/**
	 * Requests one page of card records for type over the 90 days up to today, with dates sent as
	 * yyyyMMdd. JYZT is empty for the all tab and "2" for the other two tabs, which onSuccess then
	 * filters by JYLX. The reply comes back with ticket "queryEvviniaCardTrans_<type>_<sort>",
	 * and onSuccess matches it by literal strings, so renaming a TYPE_ or SORT_ value needs the
	 * same change there.
	 */
	private void queryTrans(String type, String sort, boolean loading) {

		// QSRQ is the date 90 days before today and JSRQ is today, both formatted as yyyyMMdd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date endDate = new Date();

		Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		c.add(Calendar.DAY_OF_MONTH, -90);

		JsonObject premsg = new JsonObject();
		premsg.put("YHBH", app.constants.userId);
		premsg.put("TLKH", cardNo);
		if (TYPE_ALL.equals(type)) {
			premsg.put("JYZT", "");
		} else {
			premsg.put("JYZT", "2");
		}
		premsg.put("QSRQ", sdf.format(c.getTime()));
		premsg.put("JSRQ", sdf.format(endDate));
		premsg.put("DQYM", pageNos.get(type));
		premsg.put("YEDX", pageSize);

		// The ticket is fixed when the call is made, so each reply reaches the tab and direction
		// that asked for it even when several tabs have requests open.
		WalletApi.invokeR1006_0006_12(activity,premsg, new ActionResponseHandler(
						this, "queryEvviniaCardTrans" + "_" + type + "_"
								+ sort));

		// The dialog is closed in onRequestFinish. Pull-to-refresh calls pass false and show only the
		// list's own indicator.
		if (loading) {
			showLoadingDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Jumps to the page without animation. onPageSelected then runs updateTabs for that page.
		if (v.getId() == R.id.list_label_01) {
			viewPager.setCurrentItem(0, false);
		} else if (v.getId() == R.id.list_label_02) {
			viewPager.setCurrentItem(1, false);
		} else if (v.getId() == R.id.list_label_03) {
			viewPager.setCurrentItem(2, false);
		}
	}

	/**
	 * Passes page selection to updateTabs and ignores scroll events.
	 */
	public class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabs(position);
		}
	}

	/**
	 * Routes the reply by ticket to one of the three tabs and ignores any other ticket. Each
	 * branch first ends the list's refresh, then rebuilds or extends the tab's rows from FHLB,
	 * sets the pull mode and advances the page number.
	 */
	@Override
	public void onSuccess(JsonObject root, String ticket) {
		if ("queryEvviniaCardTrans_all_up".equals(ticket)
				|| "queryEvviniaCardTrans_all_down".equals(ticket)) {
			allList.onRefreshComplete();

			if ("queryEvviniaCardTrans_all_up".equals(ticket)) {
				allItems.clear();
			}

			JsonArray array = root.optJsonArray("FHLB");
			if (array != null && array.length() > 0) {
				int size = array.length();

				for (int i = 0; i < size; ++i) {
					JsonObject jo = array.optJsonObject(i);

					TransactionRecord2 tr = new TransactionRecord2(jo);
					tr.setTypeCode(2);// 2:正常数据项;1:分隔行

					// The month key is the first six characters of JYSJ. Padding with eight '0'
					// keeps substring in range, so an empty JYSJ gives "000000" and a header
					// labelled "00月".
					String month = ((jo.optString("JYSJ") + "00000000").substring(0, 6));

					// Only rows with status "2" or "5" count toward the month totals. JYLX B0012,
					// C0010 or B0071 counts as income and is shown unselected; any other type
					// counts as expense and is shown selected. Rows with other statuses are still
					// listed but add nothing.
					if (allMonth.equals(month)) {// 相同月份
						if ("2".equals(tr.getTradeStatus())
								|| "5".equals(tr.getTradeStatus())) {
							if ("B0012".equals(tr.getTradeType())
									|| "C0010".equals(tr.getTradeType()) || "B0071".equals(tr.getTradeType())) {
								allIncomeSum += tr.getAmount();
								tr.setSelected(false);
							} else {
								allExpensesSum += tr.getAmount();
								tr.setSelected(true);
							}
						}
						allItems.add(tr);
					} else {// 不同月份
						// New month: a header row goes in before the record. The header's position
						// equals allMonthIndex only for the first header in a freshly cleared list
						// (index 0, allMonthIndex 0), where there is no earlier month to close.
						allMonth = month;
						TransactionRecord2 tempTr = new TransactionRecord2(null);
						tempTr.setTypeCode(1);
						tempTr.setSummary(allMonth.substring(4, 6) + "月");
						allItems.add(tempTr);

						if (allItems.indexOf(tempTr) != allMonthIndex) {
							// Closes the previous month: its totals are written onto its header,
							// then the index moves to the new header and the sums restart.
							allItems.get(allMonthIndex).setExtraInfo(
									"收入 : " + MoneyFormat.fenToYuan(allIncomeSum + "") + "元");
							allItems.get(allMonthIndex).setExtraInfo2(
									"支出 : " + MoneyFormat.fenToYuan(allExpensesSum + "") + "元");
							allMonthIndex = allItems.indexOf(tempTr);
							allIncomeSum = 0L;
							allExpensesSum = 0L;
						}

						if ("2".equals(tr.getTradeStatus())
								|| "5".equals(tr.getTradeStatus())) {
							if ("B0012".equals(tr.getTradeType())
									|| "C0010".equals(tr.getTradeType()) || "B0071".equals(tr.getTradeType())) {
								// The sums start from this record with = rather than +=. If this
								// first record's status is not 2 or 5, the sums stay at zero.
								allIncomeSum = tr.getAmount();
								tr.setSelected(false);
							} else {
								allExpensesSum = tr.getAmount();
								tr.setSelected(true);
							}
						}

						allItems.add(tr);
					}
				}
			}
			allAdapter.notifyDataSetChanged();

			// A full page (15 or more rows) keeps pull-up enabled. A shorter or empty page is the
			// last one, so the open month's totals are written onto its header now and only
			// pull-down remains. Example: with pages of 15 and then 7 rows, the latest header has
			// no totals after the first page and gets them after the second.
			if (null != array && array.length() != 0 && array.length() >= pageSize) {
				allList.setMode(Mode.BOTH);
			} else {
				if (null != allItems && !allItems.isEmpty()) {
					allItems.get(allMonthIndex).setExtraInfo(
							"收入 : " + MoneyFormat.fenToYuan(allIncomeSum + "")
									+ "元");
					allItems.get(allMonthIndex).setExtraInfo2(
							"支出 : " + MoneyFormat.fenToYuan(allExpensesSum + "")
									+ "元");
				}
				allList.setMode(Mode.PULL_FROM_START);
			}

			// Incremented on every success, including a short last page. Pull-down resets it.
			pageNos.put(TYPE_ALL, pageNos.get(TYPE_ALL) + 1L);
		} else if ("queryEvviniaCardTrans_income_up".equals(ticket)
				|| "queryEvviniaCardTrans_income_down".equals(ticket)) {
			incomeList.onRefreshComplete();

			if ("queryEvviniaCardTrans_income_up".equals(ticket)) {
				incomeItems.clear();
			}

			JsonArray array = root.optJsonArray("FHLB");
			if (array != null && array.length() > 0) {
				int size = array.length();

				for (int i = 0; i < size; ++i) {
					JsonObject jo = array.optJsonObject(i);

					// Only income types are kept, with no status check; the request already sent
					// JYZT "2". The page-size check below uses the raw row count, so a full page
					// with few income rows still enables pull-up.
					if ("B0012".equals(jo.optString("JYLX")) || "C0010".equals(jo.optString("JYLX")) || "B0071".equals(jo.optString("JYLX"))) {

						TransactionRecord2 tr = new TransactionRecord2(jo);
						tr.setTypeCode(2);// 2:正常数据项;1:分隔行
						tr.setSelected(false);

						String month = ((jo.optString("JYSJ") + "00000000").substring(0, 6));

						if (incomeMonth.equals(month)) {// 相同月份
							incomeSum += tr.getAmount();
							incomeItems.add(tr);
						} else {// 不同月份
							incomeMonth = month;
							TransactionRecord2 tempTr = new TransactionRecord2(null);
							tempTr.setTypeCode(1);
							tempTr.setSummary(incomeMonth.substring(4, 6) + "月");
							incomeItems.add(tempTr);

							// Same header logic as the all tab, but only the income line is
							// written.
							if (incomeItems.indexOf(tempTr) != incomeMonthIndex) {
								incomeItems.get(incomeMonthIndex).setExtraInfo("收入 : "	+ MoneyFormat.fenToYuan(incomeSum + "")	+ "元");
								incomeMonthIndex = incomeItems
										.indexOf(tempTr);
								incomeSum = 0L;
							}

							incomeSum = tr.getAmount();
							incomeItems.add(tr);
						}
					}
				}
			}
			incomeAdapter.notifyDataSetChanged();

			if (null != array && array.length() != 0 && array.length() >= pageSize) {
				incomeList.setMode(Mode.BOTH);
			} else {
				if (null != incomeItems && !incomeItems.isEmpty()) {
					incomeItems.get(incomeMonthIndex).setExtraInfo("收入 : " + MoneyFormat.fenToYuan(incomeSum + "")	+ "元");
				}
				incomeList.setMode(Mode.PULL_FROM_START);
			}

			pageNos.put(TYPE_INCOME, pageNos.get(TYPE_INCOME) + 1L);
		} else if ("queryEvviniaCardTrans_expenses_up".equals(ticket)
				|| "queryEvviniaCardTrans_expenses_down".equals(ticket)) {
			expensesList.onRefreshComplete();

			if ("queryEvviniaCardTrans_expenses_up".equals(ticket)) {
				expensesItems.clear();
			}

			JsonArray array = root.optJsonArray("FHLB");
			if (array != null && array.length() > 0) {
				int size = array.length();

				for (int i = 0; i < size; ++i) {
					JsonObject jo = array.optJsonObject(i);

					// Expense rows are those whose JYLX is B0020 or empty. They are shown selected
					// and summed into the month's expense line.
					if ("B0020".equals(jo.optString("JYLX")) || "".equals(jo.optString("JYLX"))) {

						TransactionRecord2 tr = new TransactionRecord2(jo);
						tr.setTypeCode(2);// 2:正常数据项;1:分隔行
						tr.setSelected(true);

						String month = ((jo.optString("JYSJ") + "00000000").substring(0, 6));

						if (expensesMonth.equals(month)) {// 相同月份
							expensesSum += tr.getAmount();
							expensesItems.add(tr);
						} else {// 不同月份
							expensesMonth = month;
							TransactionRecord2 tempTr = new TransactionRecord2(null);
							tempTr.setTypeCode(1);
							tempTr.setSummary(expensesMonth.substring(4, 6) + "月");
							expensesItems.add(tempTr);

							if (expensesItems.indexOf(tempTr) != expensesMonthIndex) {
								expensesItems.get(expensesMonthIndex).setExtraInfo2("支出 : " + MoneyFormat.fenToYuan(expensesSum + "") + "元");
								expensesMonthIndex = expensesItems.indexOf(tempTr);
								expensesSum = 0L;
							}

							expensesSum = tr.getAmount();
							expensesItems.add(tr);
						}
					}
				}
			}
			expensesAdapter.notifyDataSetChanged();

			if (null != array && array.length() != 0 && array.length() >= pageSize) {
				expensesList.setMode(Mode.BOTH);
			} else {
				if (null != expensesItems && !expensesItems.isEmpty()) {
					expensesItems.get(expensesMonthIndex).setExtraInfo2("支出 : " + MoneyFormat.fenToYuan(expensesSum + "") + "元");
				}
				expensesList.setMode(Mode.PULL_FROM_START);
			}

			pageNos.put(TYPE_EXPENSES, pageNos.get(TYPE_EXPENSES) + 1L);
		}
	}

	@Override
	public void onFailure(JsonObject root, String ticket) {
		// Shows the server message, then stops the matching list's pull indicator. Items and page
		// number stay as they were, so pulling again asks for the same page.
		CustomDialog.showMessage(activity, root.optString("message"));
		if ("queryEvviniaCardTrans_all_up".equals(ticket) || "queryEvviniaCardTrans_all_down".equals(ticket)) {
			allList.onRefreshComplete();
		} else if ("queryEvviniaCardTrans_income_up".equals(ticket) || "queryEvviniaCardTrans_income_down".equals(ticket)) {
			incomeList.onRefreshComplete();
		} else if ("queryEvviniaCardTrans_expenses_up".equals(ticket) || "queryEvviniaCardTrans_expenses_down".equals(ticket)) {
			expensesList.onRefreshComplete();
		}
	}

	@Override
	public void onResponse(String ticket) {
		// Shows the cancel string as a short toast; no list state changes.
		this.showShortToast(this.getString(R.string.cancel));
	}

	/**
	 * Empty: queryTrans shows the dialog itself, and only when loading is true.
	 */
	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
		// Runs after every request, including pull-to-refresh ones that never opened the dialog.
		dismissLoadingDialog();
	}
}
