/*
 * Shows a user's bonus records in two paged pull-to-refresh lists, one for trade type "0601" (cash
 * tab) and one for "0602" (integral tab), with the two tabs switching between them. Each list has
 * its own backing list, adapter and page counter. loadRecords picks the page by trade type, while
 * onSuccess picks the target list from isCash, the tab shown when the answer arrives. Pull-down
 * reloads page 1 and replaces the list, and pull-up fetches the next page and appends.
 * isLoadingMore decides whether a request shows a modal loading dialog or just closes the refresh
 * widgets.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.RedBonusRecordAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo;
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
import java.util.List;

/**
 * 红包记录
 */
public class RedBonusRecordActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {

    private AipApplication app;

    private TextView cashTab;

    private TextView integralTab;

    private PullToRefreshListView cashList;

    private PullToRefreshListView integralList;

    private RedBonusRecordAdapter cashAdapter;

    private RedBonusRecordAdapter integralAdapter;

    /**
     * Shared with cashAdapter and changed in place before notifying it, so the list object must
     * not be replaced; the same holds for integralRecords.
     */
    private List<OrderInfo> cashRecords = new ArrayList<OrderInfo>();

    private List<OrderInfo> integralRecords = new ArrayList<OrderInfo>();

    /**
     * Page counters start at 1; pull-up raises one before its request, and pull-down or a first
     * tab load resets it.
     */
    private int cashPage = 1;

    private int integralPage = 1;

    /**
     * Sent as the page size and also used in onSuccess to tell a last, short page.
     */
    private int pageSize = 30;

    /**
     * True for the first load and tab loads, which show the loading dialog; the pull handlers set
     * it false so that onRequestFinish closes the refresh widgets instead.
     */
    private boolean isLoadingMore = true;

    /**
     * Marks the visible tab and decides which list each response fills.
     */
    private boolean isCash = true;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_red_bonus_record, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.red_bonus_record_title);
        cashList = findViewById(R.id.lv_bonus_record_cssh);
        integralList = findViewById(R.id.lv_bonus_record_integral);
        cashTab = findViewById(R.id.tv_red_bonus_cash);
        integralTab = findViewById(R.id.tv_red_bonus_integral);
        cashTab.setOnClickListener(this);
        integralTab.setOnClickListener(this);
        app = (AipApplication) getApplication();
        cashList.setShowIndicator(false);
        integralList.setShowIndicator(false);
        cashAdapter = new RedBonusRecordAdapter(activity, cashRecords);
        cashList.setAdapter(cashAdapter);
        cashList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes onSuccess clear the cash list before adding, so a pull-down
                // replaces rather than appends.
                cashPage = 1;
                loadRecords("0601");
                isLoadingMore = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after a first page of 30 records, pull-up asks for page 2 and adds
                // its records after the first 30.
                cashPage++;
                loadRecords("0601");
                isLoadingMore = false;
            }
        });

        integralAdapter = new RedBonusRecordAdapter(activity, integralRecords);
        integralList.setAdapter(integralAdapter);
        integralList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                integralPage = 1;
                loadRecords("0602");
                isLoadingMore = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                integralPage++;
                loadRecords("0602");
                isLoadingMore = false;
            }
        });

        // With no intent the screen closes and no records are requested.
        if (getIntent() == null) {
            showShortToast("传入数据为空");
            finish();
        } else {
            // Defaults to the cash tab when the extra is missing.
            isCash = getIntent().getBooleanExtra("isCash", true);
            if (isCash) {
                cashList.setVisibility(View.VISIBLE);
                integralList.setVisibility(View.GONE);
                loadRecords("0601");
                // The selected tab gets white text; each side uses its own pair of background
                // drawables.
                integralTab.setTextColor(getResources().getColor(R.color.global_title_bg));
                integralTab.setBackgroundResource(R.drawable.list_title_bg_02);
                cashTab.setTextColor(getResources().getColor(R.color.white));
                cashTab.setBackgroundResource(R.drawable.list_title_bg_01);
            } else {
                cashList.setVisibility(View.GONE);
                integralList.setVisibility(View.VISIBLE);
                loadRecords("0602");
                cashTab.setTextColor(getResources().getColor(R.color.global_title_bg));
                cashTab.setBackgroundResource(R.drawable.list_title_bg_03);
                integralTab.setTextColor(getResources().getColor(R.color.white));
                integralTab.setBackgroundResource(R.drawable.list_title_bg_04);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_red_bonus_cash: {
                isCash = true;
                cashList.setVisibility(View.VISIBLE);
                integralList.setVisibility(View.GONE);
                // Loads only when this tab has no records yet, so switching back keeps the pages
                // already fetched; the load shows the loading dialog.
                if (cashRecords.isEmpty()) {
                    cashPage = 1;
                    loadRecords("0601");
                    isLoadingMore = true;
                }
                integralTab.setTextColor(getResources().getColor(R.color.global_title_bg));
                integralTab.setBackgroundResource(R.drawable.list_title_bg_02);
                cashTab.setTextColor(getResources().getColor(R.color.white));
                cashTab.setBackgroundResource(R.drawable.list_title_bg_01);
            }
                break;
            case R.id.tv_red_bonus_integral: {
                isCash = false;
                cashList.setVisibility(View.GONE);
                integralList.setVisibility(View.VISIBLE);
                if (integralRecords.isEmpty()) {
                    integralPage = 1;
                    loadRecords("0602");
                    isLoadingMore = true;
                }
                cashTab.setTextColor(getResources().getColor(R.color.global_title_bg));
                cashTab.setBackgroundResource(R.drawable.list_title_bg_03);
                integralTab.setTextColor(getResources().getColor(R.color.white));
                integralTab.setBackgroundResource(R.drawable.list_title_bg_04);
            }
                break;

            default:
                break;
        }
    }

    /**
     * 获取红包记录请求
     * @param tradeType
     */
    private void loadRecords(String tradeType) {
        // The trade type selects cash or integral records, and the other values are the same for
        // both tabs.
        JsonObject params = new JsonObject();
        params.put("", app.constants.userName);
        params.put("", "");
        params.put("",
                DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
        params.putLong("", 4L);
        params.put("", "2");
        params.put("", "06");
        params.put("", tradeType);// 区分现金与积分
        // "0602" uses integralPage; any other type uses cashPage.
        params.putLong("YEMA", "0602".equals(tradeType) ? integralPage : cashPage);
        params.putLong("MYBS", pageSize);
        WalletApi.invokeR1006_0001_01(activity, params, new ActionResponseHandler(this,
                "getOrderList"));
    }

    // ************************************
    // override
    // ************************************
    @Override
    public void onRequestStart() {
        // Pull refreshes skip the dialog because the list widget shows its own indicator.
        if (isLoadingMore)
            showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        if (isLoadingMore) {
            dismissLoadingDialog();
        } else {
            // Both lists are completed, whichever one was pulled, which is harmless for the idle
            // one.
            cashList.onRefreshComplete();
            integralList.onRefreshComplete();
        }
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        // A missing body or an empty array shows a dialog and leaves both lists and their modes
        // unchanged.
        JsonObject body = response.getJsonObject("returnValue");
        if (ObjectUtils.isEmpty(body)) {
            CustomDialog.showMessage(activity, "");
        } else {
            JsonArray array = body.getJsonArray("");
            if (array == null || array.length() == 0) {
                CustomDialog.showMessage(activity, "");
            } else {
                if (isCash) {
                    // Page 1 replaces the list; later pages append to it.
                    if (cashPage == 1) {
                        cashRecords.clear();
                    }
                    OrderInfo record;
                    for (int i = 0; i < array.length(); i++) {
                        record = new OrderInfo(array.getJsonObject(i));
                        cashRecords.add(record);
                    }
                    // With pageSize 30, a page of 12 records allows only pull-down, ending
                    // pull-up; a full page of 30 keeps both directions, so the next pull-up may
                    // come back empty.
                    if (array.length() < pageSize) {
                        cashList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        cashList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // The adapter shares cashRecords, so a notify is enough to redraw.
                    cashAdapter.notifyDataSetChanged();
                } else {
                    if (integralPage == 1) {
                        integralRecords.clear();
                    }
                    OrderInfo record;
                    for (int i = 0; i < array.length(); i++) {
                        record = new OrderInfo(array.getJsonObject(i));
                        integralRecords.add(record);
                    }
                    if (array.length() < pageSize) {
                        integralList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        integralList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    integralAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // A failure shows the server message and keeps the records already loaded.
        CustomDialog.showMessage(
                activity,
                response.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        // Shown when a request is canceled instead of answered.
        showShortToast(R.string.cancel);
    }

    public static void start(Activity activity, boolean isCash) {
        // isCash chooses the tab that is opened and loaded first.
        Intent intent = new Intent(activity, RedBonusRecordActivity.class);
        intent.putExtra("isCash", isCash);
        activity.startActivity(intent);
    }
}
