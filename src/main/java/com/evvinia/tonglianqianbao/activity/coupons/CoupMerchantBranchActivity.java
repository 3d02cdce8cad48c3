/*
 * Lists the other stores of one merchant and opens a store's detail page when one is tapped.
 * start() puts the merchant id, a promotion number and the current store number into the intent,
 * and setUpViews reads them back, builds the list and calls loadBranches. loadBranches posts a
 * JSON query through WalletApi with an ActionResponseHandler that reports back to this activity as
 * ApiCallback. onSuccess refills storeList in place without the current store, refreshes the
 * adapter and switches between the list and the empty view.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.CouponMerchantStoreAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment:门店列表
 *
 */
public class CoupMerchantBranchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ApiCallback {
    /**
     * TAG
     */
    private static final String TAG = CoupMerchantBranchActivity.class
            .getSimpleName();
    /**
     * 整个应用的Application
     */
    private AipApplication app;
    /**
     * Merchant whose stores are requested, taken from the "merchant_id" extra that start() writes.
     */
    private String merchantId;
    /**
     * 当前门店列表
     */
    private ListView listView;
    /**
     * 当前门店Adapter
     */
    private CouponMerchantStoreAdapter branchAdapter;
    /**
     * 门店列表数据
     */
    private List<CoupMerchantStoreVo> storeList = new ArrayList<CoupMerchantStoreVo>();
    /**
     * 空页面
     */
    private LinearLayout emptyView;
    /**
     * 本地优惠活动ID
     */
    private int promotionSysno;
    /**
     * 当前门店ID
     */
    private int currentStoreSysno;
    /**
     * 本地优惠区域ID
     */
    private String areaCodeId;

    @Override
    public void initContentView() {
        // Layout and title bar must be set here before setUpViews looks up views inside them.
        setContentViewWithTitlebar(R.layout.activity_coupon_merchant_branch, 3);

    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        // View lookup, adapter setup and the first request all happen only when an intent is
        // present.
        if (getIntent() != null) {
            merchantId = getIntent().getStringExtra("merchant_id");
            promotionSysno = getIntent().getIntExtra("promotion_sysno", 0);
            // This key must stay identical to the one start() uses for storeSysno; a missing extra
            // reads as 0.
            currentStoreSysno = getIntent().getIntExtra("", 0);

            // 创建listview展现门店信息
            areaCodeId = "";
            getTitlebarView().setTitle("");
            emptyView = findViewById(R.id.rl_no_result_branch);
            listView = findViewById(R.id.lv_merchant_list);
            // The adapter keeps this same storeList object, which is why onSuccess clears and
            // refills it instead of assigning a new list.
            branchAdapter = new CouponMerchantStoreAdapter(self(), storeList);
            listView.setAdapter(branchAdapter);
            listView.setOnItemClickListener(this);
            // 加载列表信息
            loadBranches("");
        }
    }

    /**
     * The tag goes into the response handler and comes back in onSuccess and onFailure, where only
     * the tag used by setUpViews is handled, so a new tag here needs a matching branch there.
     */
    private void loadBranches(String tag) {
        // 请求参数
        JsonObject json = new JsonObject();
        json.put("area_codeid", areaCodeId);
        json.put("merchant_id", merchantId);
        json.put("promotion_sysno", promotionSysno);
        json.put("lng", "");
        json.put("lat", "");
        json.put("distance", -1);
        // 发请求
        WalletApi.getMerchantStoreList(activity, json, new ActionResponseHandler(this, tag));
    }

    @Override
    public void onRequestStart() {
        // Called when a request starts; the loading dialog stays up until onRequestFinish
        // dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String tag) {

        if ("".equals(tag)) {
            // Without a "MerchantStoreList" array the old list and the current visibility of both
            // views stay as they were.
            JsonArray storeArray = json.getJsonArray("MerchantStoreList");
            if (storeArray != null) {
                storeList.clear();
                for (int indexM = 0; indexM < storeArray.length(); indexM++) {
                    CoupMerchantStoreVo vo = new CoupMerchantStoreVo(
                            storeArray.getJsonObject(indexM));
                    // Leaves out the store the user came from, e.g. with currentStoreSysno 7 and
                    // stores 5, 7 and 9 returned, only 5 and 9 are shown.
                    if (currentStoreSysno != vo.getStore_sysno()) {
                        storeList.add(vo);
                    }
                }
                // Must follow the refill so the list view redraws from the new contents.
                branchAdapter.notifyDataSetChanged();
                // An empty result, including one where the only store was the current one, shows
                // the empty view in place of the list.
                if (storeList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onFailure(JsonObject json, String tag) {
        // The message is built from the request tag only; the response JSON is not read.
        CustomDialog.showMessage(activity, tag + "");
    }

    @Override
    public void onResponse(String tag) {
        showShortToast(R.string.cancel);
    }

    /**
     * 跳转
     *
     * @param activity
     * @param merchantId
     * @param promotionSysno
     */
    public static final void start(final Activity activity,
                                   final String merchantId, final int promotionSysno, int storeSysno) {
        // Builds the extras setUpViews reads; storeSysno names the store to leave out of the list.
        Intent intent = new Intent(activity, CoupMerchantBranchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("merchant_id", merchantId);
        bundle.putInt("promotion_sysno", promotionSysno);
        bundle.putInt("", storeSysno);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // position indexes storeList directly, which holds because the adapter shows exactly that
        // list in the same order.
        CoupMerchantDetailActivity.start(activity, storeList.get(position)
                .getStore_sysno());
    }
}
