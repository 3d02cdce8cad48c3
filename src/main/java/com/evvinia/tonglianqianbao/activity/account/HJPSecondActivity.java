/*
 * Shows a pull-to-refresh list of product groups for one activity id and routes taps on a group's
 * service items to merchant pages, functions, scenes, H5 pages or a nested copy of itself. Content
 * is loaded page by page through one of two wallet endpoints, chosen once from the launch type.
 * doInit wires the adapter and the listeners, then issues the first request. Pull-down,
 * scroll-to-end and failure all adjust the shared paging state (pageIndex, cursor, hasMore,
 * loading), and onSuccess fills the shared items list.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.NativeProductAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 原生商品活动列表.
 */
public class HJPSecondActivity extends BaseActivity implements ApiCallback {

    /**
     * The type extra selects the endpoint (0 uses R1006_0004_37, anything else R1006_0004_52), and
     * jsonStr is sent as EJYID in every request.
     */
    public static void start(Context ctx, int type, String jsonStr) {
        Intent i = new Intent(ctx, HJPSecondActivity.class);
        i.putExtra("type", type);
        i.putExtra("EJYID", jsonStr);
        ctx.startActivity(i);
    }

    /**
     * List view whose pull-down gesture resets paging to the first page.
     */
    private PullToRefreshListView listView;
    private NativeProductAdapter adapter;
    /**
     * Backing list shared with the adapter by reference, so changing it and calling
     * notifyDataSetChanged updates the list view.
     */
    private List<HuiLifeProduct> items;
    /**
     * One-based page number sent as DQYM; it is incremented before each scroll-triggered load and
     * stepped back when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Continuation value sent as QSHH, taken from the last response's JSHH; null or empty means
     * the request omits QSHH.
     */
    private String cursor = null;
    /**
     * Holds true when the last response's SFJS was "1"; the scroll listener asks for another page
     * only while it is false.
     */
    private boolean hasMore = true;
    /**
     * Updated on every scroll callback; true when the last adapter row is on screen.
     */
    private boolean atListEnd = false;
    private boolean loading = false;

    /**
     * Set in doInit; the request builders read the user id from it, so no request may run before
     * doInit.
     */
    private AipApplication app;
    private int type = 0;
    private String ejyId = "";

    @Override
    public void setUpViews() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            ejyId = getIntent().getStringExtra("EJYID");
        }
        // doInit looks up R.id.prlv_native_product, so the layout from initContentView must already be
        // set when this runs.
        doInit();
    }

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_hjp_second, 3);
    }

    private void doInit() {
        app = (AipApplication) getApplication();
        listView = findViewById(R.id.prlv_native_product);

        items = new ArrayList<>();
        adapter = new NativeProductAdapter(this, items);
        adapter.setItemClickListener(new NativeProductAdapter.ItemClickListener() {
            @Override
            public void onClick(View v) {
                // The two view tags give the group index in items and the service index within
                // that group.
                int parentIndex = (int) v.getTag(R.id.native_product_one);
                int childIndex = (int) v.getTag(R.id.native_product_two);

                // The cast follows the adapter's data; a stale index after a refresh would throw
                // here.
                HuiLifeProduct.ServiceItem item = (HuiLifeProduct.ServiceItem) items.get(parentIndex).getServiceItems().get(childIndex);

                Map<String, String> eventValue = new HashMap<>();
                if (item != null) {
                    // Routing checks run in order: not participated goes to the group address,
                    // then items not allowed to notify show their warning, and only then the link
                    // and service types pick a destination.
                    if (!items.get(parentIndex).isParticipated()) {
                        // 如果没有参加，则进入商家详情
                        MerchantWebActivity.openWithUrl(activity, items.get(parentIndex).getAddress());
                    } else if (!item.isAllowNotify()) {
                        // 参加了活动但不可跳转，提示用户原因

                        if (ObjectUtils.isEmpty(item.getWarning())) {
                            // An empty warning falls back to the generic string resource.
                            CustomDialog.showMessage(activity, getString(R.string.hjp_unjump_hint));
                        } else if (item.getWarning().startsWith("http")) {
                            // A warning starting with "http" is opened as a page instead of being
                            // shown as text.
                            AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL, item.getWarning());
                        } else {
                            CustomDialog.showMessage(activity, item.getWarning());
                        }
                    } else {
                        // The group image url "ns" takes priority over the item's own link and
                        // service types.
                        if ("ns".equals(items.get(parentIndex).getImageUrl())) {
                            MSActivity.launch(activity);
                        } else if ("3".equals(item.getLinkType())) {
                        // Link type "3" opens a new list of this same kind with type 0, using the
                        // link url as its EJYID.
                        HJPSecondActivity.start(activity,0,item.getLinkUrl());
                        } else if ("2".equals(item.getLinkType()) && "HJP0002".equals(item.getLinkUrl())) {
                            FunctionJumper jumper = new FunctionJumper((BaseActivity) activity);
                            jumper.openFunction(item.getLinkUrl(), item.getAgencyCode(), "");
                            eventValue.put("local", item.getServiceName());
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "pinzhitechan", eventValue);
                        } else if ("1".equals(item.getServiceType())) {  //1-跳转功能码 2-跳转功能场景 3-跳转H5地址
                            FunctionJumper jumper = new FunctionJumper((BaseActivity) activity);
                            // The shortcut url is passed only when the item is a shortcut and the
                            // url is non-empty; otherwise the third argument is empty.
                            if(item.isShortcut()&&!ObjectUtils.isEmpty(item.getShortcutUrl())){
                                jumper.openFunction(item.getLinkUrl(), item.getAgencyCode(),item.getShortcutUrl());
                            }else{
                                jumper.openFunction(item.getLinkUrl(), item.getAgencyCode(),"");
                            }
                            eventValue.put("local", item.getServiceName());
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "pinzhitechan", eventValue);
                        } else if ("2".equals(item.getServiceType())) {
                            // Service type "2" converts the item into a ServiceFunction and
                            // dispatches that instead of opening a function code.
                            FunctionJumper jumper = new FunctionJumper(HJPSecondActivity.this);
                            ServiceFunction serviceFunction = new ServiceFunction();
                            serviceFunction.copyFromScene(item);
                            jumper.dispatchBean(serviceFunction);
                            eventValue.put("area", item.getServiceName());
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "pinzhitechan", eventValue);
                        } else if ("3".equals(item.getServiceType())) {
                            MerchantWebActivity.openWithUrl(activity, item.getLinkUrl());
                            eventValue.put("link", item.getServiceName());
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "pinzhitechan", eventValue);
                        }
                    }
                }

            }
        });
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        // Only pull-from-start is enabled; further pages come from the scroll listener, so
        // onPullUpToRefresh stays empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All four conditions must hold: hasMore false, scrolling stopped, last row
                // visible and no request in flight.
                if (!hasMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atListEnd &&
                        !loading) {
                    pageIndex += 1;
                    if (type == 0) {
                        requestShopping();
                    } else {
                        requestShoppingByType();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 20, 5 visible and 25 total gives 25 == 25, so the end is
                // reached.
                atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
        // The first load uses the initial pageIndex 1 and a null cursor.
        if (type == 0) {
            requestShopping();
        } else {
            requestShoppingByType();
        }

    }

    /**
     * Builds a request for page pageIndex with 25 rows; QSHH is added only when a cursor exists,
     * and JGDM only when an institution code is set.
     */
    private void requestShopping() {
        // This blocks overlapping page requests until onRequestFinish clears it.
        loading = true;
        JsonObject request = new JsonObject();
        request.putString("YHBH", app.constants.userId);
        request.putString("XTLX", "android");
        request.putInt("DQYM", pageIndex);
        request.putInt("YEDX", 25);
        if (!ObjectUtils.isEmpty(cursor)) {
            request.putString("QSHH", cursor);
        }
        request.putString("EJYID", ejyId);
        if (AppConstants.institutionCode != null) {
            request.putString("JGDM", AppConstants.institutionCode);
        }
        // The handler tags the callbacks with the method name "getCharacterShopping", which
        // onSuccess and onFailure match on.
        WalletApi.invokeR1006_0004_37(this, request, new ActionResponseHandler(this, "getCharacterShopping"));
    }

    /**
     * Sends the same request body as requestShopping but calls the R1006_0004_52 endpoint; both
     * share the callback method name.
     */
    private void requestShoppingByType() {
        loading = true;
        JsonObject request = new JsonObject();
        request.putString("YHBH", app.constants.userId);
        request.putString("XTLX", "android");
        request.putInt("DQYM", pageIndex);
        request.putInt("YEDX", 25);
        if (!ObjectUtils.isEmpty(cursor)) {
            request.putString("QSHH", cursor);
        }
        request.putString("EJYID", ejyId);
        if (AppConstants.institutionCode != null) {
            request.putString("JGDM", AppConstants.institutionCode);
        }
        WalletApi.invokeR1006_0004_52(this, request, new ActionResponseHandler(this, "getCharacterShopping"));
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to page 1 with no cursor makes onSuccess clear the old rows before it adds
            // the new ones.
            pageIndex = 1;
            cursor = null;
            if (type == 0) {
                requestShopping();
            } else {
                requestShoppingByType();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // Clearing the flag here lets the scroll listener start the next page load.
        loading = false;
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject object, String method) {
        if ("getCharacterShopping".equals(method)) {
            dismissLoadingDialog();
            listView.onRefreshComplete();
            // The cursor from this page is sent as QSHH with the next request.
            cursor = object.optString("JSHH");

            String desc = object.optString("EJYMC");
            if (ObjectUtils.isEmpty(desc)) {
                getTitlebarView().setTitle("活动详情");
            } else {
                getTitlebarView().setTitle(desc);
            }
            // The response's EJYID replaces the launch value, so later pages use the id the server
            // returned.
            ejyId = object.optString("EJYID");
            hasMore = "1".equals(object.optString("SFJS"));
            JsonArray array = object.optJsonArray("BKLB");
            // An empty or missing BKLB leaves items unchanged, even on page 1, so a refresh that
            // returns nothing keeps the old rows.
            if (!ObjectUtils.isEmpty(array)) {
                if (pageIndex == 1) {
                    items.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    items.add(new HuiLifeProduct(array.optJsonObject(i)));
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(JsonObject object, String method) {
        if ("getCharacterShopping".equals(method)) {
            listView.onRefreshComplete();
            // Stepping back keeps the next scroll from skipping a page. Example: loading page 3
            // fails, pageIndex returns to 2, and the next scroll asks for 3 again.
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
            CustomDialog.showMessage(this, object.optString("message"));
        }
    }

    @Override
    public void onResponse(String method) {
        // Shows the cancel string as a short toast for any method.
        showShortToast(R.string.cancel);
    }
}
