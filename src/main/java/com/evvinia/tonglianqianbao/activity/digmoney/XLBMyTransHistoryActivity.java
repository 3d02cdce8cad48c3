/*
 * Shows the user's transaction records in a pull-to-refresh list, loaded page by page from the
 * wallet API. initExtra sets the page counter to 1, then requests the first page. Pulling down
 * resets the counter and reloads with sort "up", which makes onSuccess clear the list. Pulling up
 * requests the next page with sort "down", which appends to it. onSuccess fills the shared
 * transactions list that the adapter wraps, switches between the list and the no-history layout,
 * sets which pull directions are allowed, and advances the counter.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.TransDetailAdapter;
import com.evvinia.tonglianqianbao.adapter.XLBTransDetailItem;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.ui.ToastUtil;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.activity.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XLBMyTransHistoryActivity extends BaseActivity implements ApiCallback {
    // -------------------View id------------------//
    private RelativeLayout bankAccountLayout;
    private TextView bankMoneyText, bankNumText;
    private LinearLayout noHistoryLayout;

    // -------------------Layout ------------------//
    private LinearLayout headerLayout = null, footerLayout = null, emptyLayout = null;

    // -------------------Data ------------------//
    private AipApplication app;
    private List<XLBTransDetailItem> transactions = new ArrayList<XLBTransDetailItem>();
    private List<XLBTransDetailItem> incomeRecords = new ArrayList<XLBTransDetailItem>();
    private List<XLBTransDetailItem> expenseRecords = new ArrayList<XLBTransDetailItem>();
    private TransDetailAdapter transAdapter = null, incomeAdapter = null, expenseAdapter = null;
    private PullToRefreshListView listView = null;
    /**
     * Sent as MYTS on every request.
     */
    private Long pageSize = 50L;
    /**
     * Page counter per filter name. Only filterAll is set and incremented. It must hold a value
     * before onSuccess runs, or unboxing the null from get() throws.
     */
    private Map<String, Long> pageIndexes = new HashMap<String, Long>();

    private final String filterAll = "all";
    private final String filterIncome = "income";
    private final String filterExpenses = "expenses";
    private final String sortUp = "up";
    private final String sortDown = "down";

    private String pagingKey = "";

    /**
     * 加载交易流水
     *
     * @param sort 排序 如果是首次加载，向上翻页
     */
    private void loadTradeList(final String filter, String sort, boolean progress) {
        JsonObject requestData = new JsonObject();
        requestData.put("YHBH", app.constants.userId);
        // DZFX is 1 for income and 0 for expenses; the all filter sends no DZFX at all.
        if (filterIncome.equals(filter)) {
            requestData.putInt("DZFX", 1);
        } else if (filterExpenses.equals(filter)) {
            requestData.putInt("DZFX", 0);
        }
        // The range starts at a fixed constant and ends at today's date in the compact pattern.
        requestData.put("KSRQ", "20150101");
        requestData.put("JSRQ", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
        requestData.put("CPCS", "201701010102");
        requestData.put("MYTS", this.pageSize);
        // The counter is always read from the filterAll entry, whatever filter is passed, so all
        // filters share one page position.
        requestData.putInt("QSTS", pageIndexes.get(filterAll).intValue());

        // The alias carries both filter and sort, for example "getTradeList_all_up". onSuccess
        // tells first loads from appended pages only through this string.
        WalletApi.invokeR1007_0001_06(activity, requestData, new ActionResponseHandler(this, "getTradeList_" + filter + "_" + sort));

    }

    @Override
    public void onSuccess(JsonObject responseData, String alias) {
        // Only responses for the all filter are handled; any other alias is ignored here.
        if (("getTradeList_" + filterAll + "_" + sortUp).equals(alias) || ("getTradeList_" + filterAll + "_" + sortDown).equals(alias)) {
            listView.onRefreshComplete();
            // Sort up comes from the first load or a pull-down, so the old rows are replaced; sort
            // down keeps them and appends.
            if (("getTradeList_" + filterAll + "_" + sortUp).equals(alias)) {
                transactions.clear();
            }
            JsonArray journals = responseData.getJsonArray("TXN");

            // A missing or empty TXN array allows only pull-down, and shows the no-history layout
            // when nothing is listed, so no more pages are requested until a refresh returns data.
            if (journals != null && journals.size() > 0) {// 有数据
                int m = journals.size();
                for (int i = 0; i < m; i++) {
                    JsonObject requestData = journals.getJsonObject(i);
                    XLBTransDetailItem transaction = new XLBTransDetailItem(requestData);
                    transactions.add(transaction);
                }
                listView.setVisibility(View.VISIBLE);
                noHistoryLayout.setVisibility(View.GONE);
                // BOTH enables pull-up, so the next page can be requested.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                // The empty layout appears only if nothing at all is listed; an empty later page
                // leaves earlier rows visible.
                if (transactions.isEmpty()) {
                    noHistoryLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            transAdapter.notifyDataSetChanged();
            // The counter advances on every handled response, even an empty one. Trace: initExtra
            // sets it to 1, the first load sends QSTS 1, and success makes it 2. A pull-up then
            // sends QSTS 2 and leaves it at 3, and a pull-down resets it to 1.
            pageIndexes.put(filterAll, pageIndexes.get(filterAll) + 1);

        }
    }

    @Override
    public void onFailure(JsonObject returnData, String alias) {
        // Runs for any alias, so a failed load or page still stops the refresh indicator before
        // the server message is shown.
        listView.onRefreshComplete();
        ToastUtil.show(activity, returnData.getString("message"));

    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void initCommon() {
        setContentView2(R.layout.activity_xlb_trans_detail, 3);
    }

    @Override
    public void initExtra() {
        app = (AipApplication) getApplication();
        bankAccountLayout = findViewById(R.id.rl_bank_account);
        bankMoneyText = findViewById(R.id.tv_bank_account_money);
        bankNumText = findViewById(R.id.tv_bank_account_num);
        listView = findViewById(R.id.xlb_pull_to_rfresh_list);
        noHistoryLayout = findViewById(R.id.rl_no_history);
        // With extras present, the account header shows the passed number and an amount converted
        // by MoneyFormat from fen to yuan, and a different title is set.
        if (!ObjectUtils.isEmpty(getIntent().getExtras())) {
            bankAccountLayout.setVisibility(View.VISIBLE);
            getTitlebar().setTitle("示例电子账户");
            bankNumText.setText(getIntent().getStringExtra("bankNum"));
            bankMoneyText.setText(MoneyFormat.fenToYuan(getIntent().getStringExtra("bankMoney")));
        } else {
            bankAccountLayout.setVisibility(View.GONE);
            getTitlebar().setTitle("交易明细");
        }
        listView.setShowIndicator(false);
        // The adapter wraps the transactions list itself, so onSuccess changes it in place and
        // then calls notifyDataSetChanged.
        transAdapter = new TransDetailAdapter(XLBMyTransHistoryActivity.this, transactions);
        listView.setAdapter(transAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and uses sort up, so onSuccess drops the old rows.
                pageIndexes.put(filterAll, 1L);
                pagingKey = "";
                loadTradeList(filterAll, sortUp, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the counter, which already points past the last successful page.
                loadTradeList(filterAll, sortDown, false);
            }
        });
        // Must be set before the first load, because onSuccess increments this entry.
        pageIndexes.put(filterAll, 1L);
        loadTradeList(filterAll, sortUp, true);

    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }

    @Override
    public void onResponse(String tag) {
        // Shows the cancel string for any tag.
        showShortToast(R.string.cancel);
    }
}
