/*
 * Shows a pull-to-refresh list of the user's inpatient records and opens a detail screen for a
 * tapped record. setUpViews wires the list and sends the first request, with the user id and the
 * page number, through WalletApi. The ActionResponseHandler reports back through the ApiCallback
 * methods, and onSuccess rebuilds the items list that the adapter shares. Pull-down resets the
 * page and pull-up advances it, and each re-sends the same request. The SFWY flag in each response
 * decides which pull directions stay enabled.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.ZhuyuanListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.HospitalizationRecord;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HealthCardZhuyuanListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ApiCallback, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    private ZhuyuanListAdapter adapter;
    /**
     * Page number sent as YEMA. It starts at 1, pull-down sets it back to 1 and pull-up adds one
     * before each request.
     */
    private Long page = 1L;
    /**
     * The adapter is given this same list object, so onSuccess fills it in place and then calls
     * notifyDataSetChanged instead of replacing the adapter.
     */
    private List<HospitalizationRecord> items = new ArrayList<HospitalizationRecord>();
    private AipApplication app;

    /**
     * Sets the layout with the title bar. setUpViews looks up views by id in this layout.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_health_card_zhuyuan_list,
                3);

    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.healthcard_zhuyuan_list_title);
        app = (AipApplication) getApplication();
        listView = findViewById(R.id.ptlv_zhuyuan_list);
        listView.setOnItemClickListener(this);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(this);

        // The first request goes out before the adapter is created below. onSuccess uses adapter,
        // which is assigned once this call returns.
        queryInpatientRecords();

        adapter = new ZhuyuanListAdapter(activity, items);
        listView.setAdapter(adapter);
    }

    private void queryInpatientRecords() {
        JsonObject json = new JsonObject();
        // YHBH carries the user id from the application constants and YEMA the current page.
        json.put("YHBH", app.constants.userId);
        json.put("YEMA", page);
        // The action string is passed back to the callbacks, but this activity's onSuccess does
        // not branch on it.
        WalletApi.invokeR1006_0006_05(activity, json, new ActionResponseHandler(
                this, "queryHealthCardZhuyuan"));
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
    public void onSuccess(JsonObject result, String action) {
        listView.onRefreshComplete();
        // The list is cleared on every success, so it holds only the records of the latest
        // response, whichever page was asked for.
        items.clear();

        JsonArray jsonArray = result.optJsonArray("ZYXX");
        Long sfwy = result.optLong("SFWY");
        // Without a ZYXX array the cleared list stays empty.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                HospitalizationRecord item = new HospitalizationRecord(
                        jsonArray.optJsonObject(i));

                items.add(item);
            }
            adapter.notifyDataSetChanged();
        }
        // SFWY equal to 1 allows only pulling from the start. Any other value enables both
        // directions.
        if (sfwy == 1) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        CustomDialog.showMessage(activity, result.optString("message"));
    }

    @Override
    public void onResponse(String action) {
        showShortToast(R.string.cancel);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long arg3) {
        Bundle bundle = getIntent().getExtras();
        // Every lookup subtracts one from the row position, so row 1 maps to items index 0.
        bundle.putString("postCode", items.get(position - 1).getInpatientNo());
        bundle.putString("yyName", items.get(position - 1).getHospitalName());
        bundle.putString("zyRyks", items.get(position - 1)
                .getAdmitDepartment());
        bundle.putString("jbName", items.get(position - 1).getDiagnosisName());
        bundle.putString("zyRyDate", items.get(position - 1).getAdmitTime());
        bundle.putString("zyCyks", items.get(position - 1)
                .getDischargeDepartment());
        bundle.putString("zyCyDate", items.get(position - 1).getDischargeTime());
        // The bundle is the one this activity was started with, so the detail screen gets those
        // extras plus the seven record fields added here.
        startActivity4(HealthCardZhuyuanDetailActivity.class, bundle, false);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        // Pull-down restarts at the first page before re-querying.
        page = 1L;
        queryInpatientRecords();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog();
        // Pull-up asks for the next page. The page is not rolled back on failure.
        page = page + 1;
        queryInpatientRecords();

    }

}
