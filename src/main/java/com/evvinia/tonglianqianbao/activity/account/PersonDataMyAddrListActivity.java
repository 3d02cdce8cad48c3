/*
 * Lists the user's shipping addresses and lets them add, edit or delete one. The list is fetched
 * again on every onResume, so coming back from the add or edit screen shows the result. A
 * successful delete triggers another fetch instead of removing the row locally. onSuccess refills
 * the shared addresses list that the adapter renders, then switches between the list and an
 * empty-state view with an animation.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.AddressAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.ShippingAddressVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收货地址列表页面
 */
public class PersonDataMyAddrListActivity extends BaseActivity implements View.OnClickListener, AddressAdapter.OnItemClickListener, ApiCallback {

    /**
     * Sets the layout that the findViewById lookups in setUpViews depend on.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_account_my_address, 3);
    }

    /**
     * Builds the RecyclerView once around the addresses list; later replies refill that same list
     * and notify the adapter rather than replacing it.
     */
    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("我的地址");
        app = (AipApplication) getApplication();
        emptyLayout = findViewById(R.id.ll_no_addrs);
        addressList = findViewById(R.id.rlv_addrs);
        newAddrButton = findViewById(R.id.btn_new_addr);
        newAddrButton.setOnClickListener(this);
        arrowImage = findViewById(R.id.iv_arrow);
        arrowImage.setBackgroundResource(R.drawable.arrow_down);
        // The arrow image's drawable is cast to AnimationDrawable; onSuccess starts it for an
        // empty list and stops it otherwise.
        loadingAnim = (AnimationDrawable) arrowImage.getDrawable();
        //对RecycleView进行配置
        addressList.setLayoutManager(new LinearLayoutManager(this));
        addressList.setHasFixedSize(true);
        addressList.setItemAnimator(new DefaultItemAnimator());
        addressList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        addressAdapter = new AddressAdapter(activity, addresses);
        addressAdapter.setOnItemClickListener(this);
        addressList.setAdapter(addressAdapter);

    }

    /**
     * Also runs on first display, so the first fetch happens here and setUpViews only prepares the
     * views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryAddresses();
    }

    private void queryAddresses() {
        JsonObject json = new JsonObject();
        json.put("userId", app.constants.userId);
        // Always requests page 1 with page size 20; neither pageIndex nor pageSize is changed
        // anywhere in this class.
        json.put("pageIndex", "" + pageIndex);
        json.put("pageSize", "" + pageSize);
        WalletApi.queryShippingAddresses(activity, json, new ActionResponseHandler(this, "doQueryMyShippingAddrs"));
    }

    /**
     * 删除地址
     */
    private void deleteAddress(ShippingAddressVo addrVo) {
        JsonObject json = new JsonObject();
        json.put("userId", app.constants.userId);
        json.put("id", addrVo.getId());
        WalletApi.deleteShippingAddress(activity, json, new ActionResponseHandler(this, "doDeleteShippingAddress"));
    }

    /**
     * Stops the empty-state animation if it is still running when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingAnim.isRunning()) {
            loadingAnim.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_addr:
                //添加地址
                if (addresses.size() >= 20) {
                    CustomDialog.showMessage(activity, "最多添加20条地址");
                } else {
                    PersonDataAddAddressActivity.start(activity, null);
                }
                break;
        }
    }

    /**
     * position is an index into addresses; it is final so the anonymous dialog listener can read
     * it.
     */
    @Override
    public void onItemClick(View view, final int position) {
        switch (view.getId()) {
            case R.id.iv_modify:
            case R.id.btn_modify:
                //修改地址
                PersonDataAddAddressActivity.start(activity, addresses.get(position));
                break;
            case R.id.btn_delete:
            case R.id.iv_delete:
                //删除地址
                CustomDialog dleDialog = new CustomDialog(activity);
                // The delete request is sent only from the right-hand button; the left button's
                // handler is empty.
                dleDialog.showDoubleButton("确认删除该地址吗？", "取消", "确认", new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onRightBtnListener() {
                        //点击刪除
                        deleteAddress(addresses.get(position));
                    }

                    @Override
                    public void onLeftBtnListener() {
                    }
                });
                break;
        }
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
    public void onResponse(String path) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onSuccess(JsonObject response, String path) {
        if ("doQueryMyShippingAddrs".equals(path)) {
            response.optLong("totalCount");
            // The address array is read under the key "List"; a missing array leaves the list
            // empty, so the empty state is shown.
            JsonArray jsonArray = response.optJsonArray("List");
            addresses.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShippingAddressVo addressVo = new ShippingAddressVo(jsonArray.optJsonObject(i));
                    addresses.add(addressVo);
                }
            }
            // The adapter holds this same list, so a notify is enough to redraw it after the
            // refill.
            addressAdapter.notifyDataSetChanged();// 更新Adapter
            if (addresses.size() == 0) {
                addressList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingAnim.start();
            } else {
                addressList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                if (loadingAnim.isRunning()) {
                    loadingAnim.stop();
                }
            }
        } else if ("doDeleteShippingAddress".equals(path)) {//删除地址后,重新刷新数据为准
            queryAddresses();
        }
    }

    @Override
    public void onFailure(JsonObject response, String path) {
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    private RecyclerView addressList;
    private LinearLayout emptyLayout;
    private AddressAdapter addressAdapter;
    private ImageView arrowImage;
    private Button newAddrButton;
    private long pageIndex = 1;
    private long pageSize = 20;
    private List<ShippingAddressVo> addresses = new ArrayList<>();
    private AnimationDrawable loadingAnim;
    private AipApplication app;
}
