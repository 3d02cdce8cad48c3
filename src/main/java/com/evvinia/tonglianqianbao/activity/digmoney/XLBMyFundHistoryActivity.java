/*
 * Shows a fund's trade history in three swipeable tabs (all, expenses, income), each with its own
 * pull-to-refresh list, item list, adapter and page counter. Every load goes through loadTrades,
 * which sends a paged query tagged getTradeList_type_direction. onSuccess and onFailure use that
 * tag to route the reply back to the matching tab. An up load replaces a tab's items and a down
 * load appends the next page, while pageCounts holds, per type, the page number the next request
 * will ask for. The expenses and income tabs load the first time they are selected while their
 * list is still empty.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.adapter.TransDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.adapter.XLBTransDetailItem;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ApiCallback, so each request's start, finish, success and failure come back here with
 * the tag given to its ActionResponseHandler.
 */
public class XLBMyFundHistoryActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private TextView allTab = null;
    private TextView expensesTab = null;
    private TextView incomeTab = null;
    private List<View> pageViews;
    private LinearLayout allPage = null;
    private LinearLayout expensesPage = null;
    private LinearLayout incomePage = null;
    private List<XLBTransDetailItem> allItems = new ArrayList<XLBTransDetailItem>();
    private List<XLBTransDetailItem> incomeItems = new ArrayList<XLBTransDetailItem>();
    private List<XLBTransDetailItem> expensesItems = new ArrayList<XLBTransDetailItem>();
    private TransDetailAdapter allAdapter = null;
    private TransDetailAdapter expensesAdapter = null;
    private TransDetailAdapter incomeAdapter = null;
    private PullToRefreshListView allList = null;
    private PullToRefreshListView expensesList = null;
    private PullToRefreshListView incomeList = null;
    /**
     * Number of trades asked for per request, sent as MYTS.
     */
    private Long pageSize = 50L;
    /**
     * Next page number per type key ("all", "income", "expenses"). Each key must be present before
     * loadTrades runs for that type, because loadTrades unboxes the stored value. It starts at 1,
     * rises by one per successful reply and goes back to 1 on pull-down.
     */
    private Map<String, Long> pageCounts = new HashMap<String, Long>();
    private AipApplication app;


    /**
     * The type strings form the middle of each callback tag and must match both the literal
     * pageCounts keys and the tags tested in onSuccess; direction up means replace and down means
     * append.
     */
    private final String typeAll = "all", typeIncome = "income", typeExpenses = "expenses", directionUp = "up", directionDown = "down";
    // 全部、支出、收益流水
    private String allCursor = "", expensesCursor = "", incomeCursor = "";

    private RelativeLayout fundInfoLayout;
    private TextView nameText;
    private TextView moneyText;
    private Button redeemButton;

    private ViewPager pager;

    /**
     * Shows the loading indicator for every request that uses this activity as its callback;
     * onRequestFinish hides it again.
     */
    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void initCommon() {
        setContentView2(R.layout.activity_xzb_fund_detail, 3);
    }

    @Override
    public void initExtra() {
        getTitlebar().setTitle("资金明细");
        app = (AipApplication) this.getApplication();
        fundInfoLayout = findViewById(R.id.rl_fund_info);
        nameText = findViewById(R.id.tv_name);
        moneyText = findViewById(R.id.tv_money);
        redeemButton = findViewById(R.id.btn_redeem);
        redeemButton.setOnClickListener(this);

        allTab = findViewById(R.id.list_budget_label_01);
        allTab.setOnClickListener(this);
        expensesTab = findViewById(R.id.list_budget_label_02);
        expensesTab.setOnClickListener(this);
        incomeTab = findViewById(R.id.list_budget_label_03);
        incomeTab.setOnClickListener(this);
        // initPager must run before initLists, because initLists looks up the lists inside the
        // pages that initPager inflates.
        initPager();
        initLists();
        // The page counters are seeded before the first load, since loadTrades calls intValue on
        // the stored count for its type.
        pageCounts.put("all", 1L);
        pageCounts.put("income", 1L);
        pageCounts.put("expenses", 1L);
        // Only the all tab is loaded here: the page listener is attached after the pager is placed
        // on page 0, so selectTab is not called for that first page.
        loadTrades(typeAll, directionUp);
    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }

    /**
     * 请求流水列表
     */
    private void loadTrades(String type, String direction) {
        // The type picks the trades (DZFX 1 income, 0 expenses, none for all) and its page count the
        // page QSTS of MYTS trades; the direction only shapes the callback tag.
        JsonObject bean = new JsonObject();
        bean.put("YHBH", app.constants.accountNo);
        bean.put("CXRQ", DateTimeUtils.formatDateOffset(DateTimeUtils.COMPACT_DATE_PATTERN, -1));
        bean.put("CPLX", "01");
        bean.put("CPDM", "000359");
        bean.put("CPMC", "易理财货币基金");
        if (typeIncome.equals(type)) {
            bean.putInt("DZFX", 1);
        } else if (typeExpenses.equals(type)) {
            bean.putInt("DZFX", 0);
        }
        bean.put("MYTS", pageSize);
        // Example: on first open QSTS is 1. After that reply succeeds, the next pull-up sends 2,
        // then 3, until a pull-down puts it back to 1.
        bean.putInt("QSTS", pageCounts.get(type).intValue());
        // The tag encodes type and direction, e.g. loadTrades("expenses", "down") gives
        // getTradeList_expenses_down, which onSuccess uses to pick the list and to decide whether
        // to clear it.
        WalletApi.invokeR1007_0001_06(activity, bean, new ActionResponseHandler(this, "getTradeList_" + type + "_" + direction));
    }

    /**
     * Inflates the three page layouts in the order all, expenses, income. That order fixes
     * positions 0, 1 and 2, which selectTab and onClick depend on.
     */
    private void initPager() {
        pager = findViewById(R.id.list_budget_vPager);

        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        allPage = (LinearLayout) inflater.inflate(R.layout.activity_budget_all,null);
        expensesPage = (LinearLayout) inflater.inflate(R.layout.activity_budget_expend, null);
        incomePage = (LinearLayout) inflater.inflate(R.layout.activity_budget_income, null);

        pageViews.add(allPage);
        pageViews.add(expensesPage);
        pageViews.add(incomePage);
        pager.setAdapter(new ViewListPagerAdapter(pageViews));
        pager.setCurrentItem(0);
        // Both swipes and tab clicks reach selectTab through this listener.
        pager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Gives each page's list its own adapter over the matching item list, so notifyDataSetChanged
     * on one adapter redraws only that tab.
     */
    private void initLists() {
        allList = allPage.findViewById(R.id.budget_pull_to_rfresh_list);
        expensesList = expensesPage.findViewById(R.id.budget_pull_to_rfresh_list);
        incomeList = incomePage.findViewById(R.id.budget_pull_to_rfresh_list);

        //设置没有刷新时的图标显示
        allList.setShowIndicator(false);
        expensesList.setShowIndicator(false);
        incomeList.setShowIndicator(false);
        // 全部
        allAdapter = new TransDetailAdapter(this, allItems);
        allList.setAdapter(allAdapter);
        allList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1, so the up reply clears the list and fills it
                // with the first page.
                pageCounts.put("all", 1L);
                allCursor = "";
                loadTrades(typeAll, directionUp);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up keeps the current page count, so it asks for the page after the last one
                // loaded, and the down reply is appended.
                loadTrades(typeAll, directionDown);
            }
        });
        // 支出
        expensesAdapter = new TransDetailAdapter(this, expensesItems);
        expensesList.setAdapter(expensesAdapter);
        expensesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageCounts.put("expenses", 1L);
                expensesCursor = "";
                loadTrades(typeExpenses, directionUp);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(typeExpenses, directionDown);
            }
        });
        // 收益
        incomeAdapter = new TransDetailAdapter(this, incomeItems);
        incomeList.setAdapter(incomeAdapter);
        incomeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageCounts.put("income", 1L);
                incomeCursor = "";
                loadTrades(typeIncome, directionUp);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(typeIncome, directionDown);
            }
        });
    }

    /**
     * 页面切换管理
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Forwards the newly selected page position to selectTab.
            selectTab(position);
        }
    }

    /**
     * Highlights the tab at the given position (0 all, 1 expenses, 2 income) by swapping text
     * colours and backgrounds. It shows the fund info header on the expenses and income pages
     * only, and loads the tab's first page while its list is empty. Any other position changes
     * nothing.
     */
    public void selectTab(int position) {
        if (position == 0) {
            allTab.setTextColor(getResources().getColor(R.color.white));
            allTab.setBackgroundResource(R.drawable.list_title_bg_01);
            expensesTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            expensesTab.setBackgroundResource(R.drawable.list_title_bg_06);
            incomeTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            incomeTab.setBackgroundResource(R.drawable.list_title_bg_02);
            fundInfoLayout.setVisibility(View.GONE);
            // An empty list is treated as not yet loaded, so a tab whose last reply held no trades
            // asks again each time it is selected.
            if (allItems.isEmpty()) {
                loadTrades(typeAll, directionUp);
            }
        } else if (position == 1) {
            allTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            allTab.setBackgroundResource(R.drawable.list_title_bg_03);
            expensesTab.setTextColor(getResources().getColor(R.color.white));
            expensesTab.setBackgroundResource(R.drawable.list_title_bg_05);
            incomeTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            incomeTab.setBackgroundResource(R.drawable.list_title_bg_02);
            fundInfoLayout.setVisibility(View.VISIBLE);
            // The redeem button is shown on the expenses page and hidden on the income page.
            redeemButton.setVisibility(View.VISIBLE);
            if (expensesItems.isEmpty()) {
                loadTrades(typeExpenses, directionUp);
            }
        } else if (position == 2) {
            allTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            allTab.setBackgroundResource(R.drawable.list_title_bg_03);
            expensesTab.setTextColor(getResources().getColor(R.color.global_title_bg));
            expensesTab.setBackgroundResource(R.drawable.list_title_bg_06);
            incomeTab.setTextColor(getResources().getColor(R.color.white));
            incomeTab.setBackgroundResource(R.drawable.list_title_bg_04);
            fundInfoLayout.setVisibility(View.VISIBLE);
            redeemButton.setVisibility(View.GONE);
            if (incomeItems.isEmpty()) {
                loadTrades(typeIncome, directionUp);
            }
        }
    }

    @Override
    public void onSuccess(JsonObject response, String method) {
        if ("getTradeList_all_up".equals(method) || "getTradeList_all_down".equals(method)) {
            // Ends the pull animation for this list before its data changes.
            allList.onRefreshComplete();
            // An up reply empties the list before adding the reply's TXN trades, while a down reply
            // appends them. The page count grows by one on every success, in either direction.
            if ("getTradeList_all_up".equals(method)) {
                allItems.clear();
            }
            addTrades(allItems, response);
            allAdapter.notifyDataSetChanged();
            pageCounts.put("all", pageCounts.get("all") + 1);
        } else if ("getTradeList_expenses_up".equals(method) || "getTradeList_expenses_down".equals(method)) {
            expensesList.onRefreshComplete();
            if ("getTradeList_expenses_up".equals(method)) {
                expensesItems.clear();
            }
            addTrades(expensesItems, response);
            expensesAdapter.notifyDataSetChanged();
            pageCounts.put("expenses", pageCounts.get("expenses") + 1);
        } else if ("getTradeList_income_up".equals(method) || "getTradeList_income_down".equals(method)) {
            incomeList.onRefreshComplete();
            if ("getTradeList_income_up".equals(method)) {
                incomeItems.clear();
            }
            addTrades(incomeItems, response);
            incomeAdapter.notifyDataSetChanged();
            pageCounts.put("income", pageCounts.get("income") + 1);
        }
    }

    /** Adds the reply's TXN trades to a tab's list. */
    private void addTrades(List<XLBTransDetailItem> items, JsonObject response) {
        // When the TXN array is missing, nothing is added; otherwise each element is wrapped as an
        // XLBTransDetailItem and appended in reply order.
        JsonArray trades = response.optJsonArray("TXN");
        for (int i = 0; trades != null && i < trades.length(); i++) {
            items.add(new XLBTransDetailItem(trades.optJsonObject(i)));
        }
    }

    @Override
    public void onFailure(JsonObject response, String method) {
        // Any failed request shows the server's message text and ends its list's refresh.
        ToastUtil.show(activity, response.getString("message"));
        // The page count is not raised on failure, so a retry asks for the same page again; the
        // type part of the tag picks which list stops refreshing.
        if (method.startsWith("getTradeList_" + typeAll + "_")) {
            allList.onRefreshComplete();
        } else if (method.startsWith("getTradeList_" + typeExpenses + "_")) {
            expensesList.onRefreshComplete();
        } else if (method.startsWith("getTradeList_" + typeIncome + "_")) {
            incomeList.onRefreshComplete();
        }
    }


    @Override
    public void onClick(View v) {
        // Tab labels jump straight to their page without the swipe animation, and the page change
        // then runs selectTab. Clicking the tab already shown causes no page change.
        switch (v.getId()) {
            case R.id.list_budget_label_01:
                pager.setCurrentItem(0, false);

                break;
            case R.id.list_budget_label_02:
                pager.setCurrentItem(1, false);

                break;
            case R.id.list_budget_label_03:
                pager.setCurrentItem(2, false);

                break;
            default:
                break;
        }
    }

    /**
     * Shows the cancel message whatever tag is passed.
     */
    @Override
    public void onResponse(String tag) {
        showShortToast(R.string.cancel);
    }
}
