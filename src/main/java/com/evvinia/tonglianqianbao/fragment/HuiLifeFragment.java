/*
 * Shows a local-life screen: a header with a city picker, an unread-message badge and a scrolling
 * urgent-notice bar, above a pull-to-refresh list of sections. Loading runs in two chained steps:
 * requestLocalPlatform fetches the service grid for the chosen province and city, and its success
 * branch binds and caches it and then calls requestModuleList for the paged product sections.
 * Later pages are appended when the list is scrolled to its end. Network replies all arrive in
 * onSuccess or onFailure, told apart by the action string each ActionResponseHandler carries. Taps
 * store selectedGroup and selectedItem, which the click routing and the tag reply read to find the
 * tapped entry.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.HJPSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.HuiLiftSecondActivity;
import com.evvinia.tonglianqianbao.activity.account.LocalCitySelectActivity;
import com.evvinia.tonglianqianbao.activity.account.MSActivity;
import com.evvinia.tonglianqianbao.activity.account.NotificationCenterActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.HuiLifeListAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLIfeInfoVo;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.MerchantCityVo;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.RegionCodes;
import com.evvinia.tonglianqianbao.constant.UserInfo2;
import com.evvinia.tonglianqianbao.customview.TransTextView;
import com.evvinia.tonglianqianbao.db.NotificationCenterDao;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.baidu.location.BDLocation;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Outside callers reach this screen through refresh, which accepts either a location fix or an
 * Integer signal. Clicks on header views come in through onClick, and network results come in
 * through the ApiCallback methods.
 */
public class HuiLifeFragment extends BaseFragment implements View.OnClickListener, ApiCallback, Refreshable {

    /**
     * 省市
     */
    private int requestCityCode = 1003;
    /**
     * Holds the current city name. Its text is also passed on when the grid entry whose function
     * code resolves to R.id.LIFE0030 is opened.
     */
    private TextView addressText;
    private ImageView addressIcon;

    /**
     * Assigned first in setUpViews. Its constants supply the user id, session id and phone number
     * that every request and the badge logic read, so nothing that uses it may run before
     * setUpViews.
     */
    private AipApplication appContext;
    private TextView msgInfoText; // 列表头部消息提示文本
    private TextView msgSignText; // 列表头部图标顶部的消息数未读显示文本

    /**
     * Bar that holds the scrolling urgent-notice text. It is hidden by its close icon, or when no
     * cached notice is still within its deadline.
     */
    private LinearLayout notifyLayout;
    private TransTextView notifyTextView;
    private ImageView notifyCloseIcon;
    /** 列表头部图标 */
    private ImageView life14Image = null, life2Image = null;
    /**
     * Only pull-down is enabled. Further pages come from the scroll listener set in setUpViews,
     * not from a pull-up gesture.
     */
    private PullToRefreshListView pullToRefreshList;
    /** 辉生活列表适配器 */
    private HuiLifeListAdapter serviceAdapter;
    /**
     * Sections backing the adapter, shared with it by reference. It starts with the placeholders
     * of status 1 and 2; status 1 receives the service grid, and status 2 receives the GSMC text.
     * Status 3 sections come from module-list replies and are appended page by page.
     */
    Vector<HuiLifeProduct> items = new Vector<HuiLifeProduct>();
    /**
     * 当前第几页
     */
    private int pageIndex = 1;
    /**
     * 再次请求传的参数
     */
    private String queryHead = "";
    /**
     * Like queryHead, this is copied from the last module-list reply (EJYID here, JSHH into
     * queryHead) and sent back with the next page request. Both are reset to empty whenever paging
     * restarts at page 1.
     */
    private String secondId = "";
    /**
     * 当前是否为最后一页
     */
    private boolean isLastPage = true;
    /**
     * listview 是否停留在底部
     */
    private boolean atListEnd = false;
    /**
     * 当是登录用户
     */
    private String lastUserId;
    /**
     * 请求第二组数据标志位
     */
    private boolean isLoading = false;
    /**
     * 第几个板块，第几项
     */
    private int selectedGroup = 0, selectedItem = 0;
    /**
     * Restored from cache or set to 上海市 in initCity. It is replaced by a city picked in
     * LocalCitySelectActivity or by an accepted location, and is sent as region codes in
     * requestLocalPlatform.
     */
    private String province = "";
    private String city = "";

    /**
     * Kept in a field so that onDestroy can dismiss the dialog if it is still open.
     */
    private CustomDialog citySwitchDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. View lookup, listeners and the first requests all happen in
        // setUpViews, reached through initData.
        return inflateContentView(R.layout.activity_main_convenient, null);
    }

    @Override
    public void initData() {
        setUpViews();
    }

    @Override
    public void refresh(Object... objs) {
        // Only one-argument calls are acted on. A BDLocation is compared with the current city; an
        // Integer of any value just redraws the badge and the grid marks. Any other shape is
        // ignored.
        if (null == objs) {
            return;
        }
        if (objs.length == 1 && objs[0] instanceof BDLocation) {
            // 处理定位
            handleLocation((BDLocation) objs[0]);
        } else if (objs.length == 1 && objs[0] instanceof Integer) {
            updateNotifyBadge();
            updateSignState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both the icon and the text open the city picker. The chosen city comes back in
        // onActivityResult under requestCityCode.
        case R.id.iv_address_icon:
        case R.id.tv_address:
            startActivityForResult(new Intent(getActivity(), LocalCitySelectActivity.class), requestCityCode);
            break;
        case R.id.iv_notify_close2:
            notifyLayout.setVisibility(View.GONE);
            notifyTextView.stopSwitching();
            // 更新紧急消息缓存
            CacheUtils.put("notifiUrgentMsgKeys", new JsonArray());
            break;
        default:
            // Every other view registered here, such as the LIFE0002 and LIFE0014 icons and the
            // message text, is handed to FunctionJumper by its view id.
            FunctionJumper fj = new FunctionJumper((BaseActivity) this.getActivity());
            fj.openFunctionById(v.getId());
            break;
        }

    }

    /**
     * Routes a tap by the status of the tapped section: 1 means a service-grid entry, and 3 goes
     * to onProductClick. Any other status, such as the status 2 placeholder, does nothing.
     */
    private void onItemClick() {
        if (1 == items.get(selectedGroup).getStatus()) {
            if (null == items.get(selectedGroup).getGoodsList() || items.get(selectedGroup).getGoodsList().isEmpty()) {
                return;
            }
            HuiLIfeInfoVo vo = items.get(selectedGroup).getGoodsList().get(selectedItem);
            Map<String, String> map = new HashMap<String, String>();
            // Entries without a name or logo URL do nothing on tap. The 更多服务 entry passes this
            // check because bindHuiLifeData gives it both.
            if (ObjectUtils.isEmpty(vo.getName()) || ObjectUtils.isEmpty(vo.getLogoUrl())) {
                return;
            }
            /** 辉生活，不加入 */
            if (!vo.isSFJR()) {
                /** 不集成 */
                MerchantWebActivity.openWithUrl(this.getActivity(), vo.getBJRDZ());
            } else {
                /** 集成 */
                if (1 != vo.getStatus()) {
                    // An integrated entry whose own status is not 1 only shows its hint text, or
                    // the default message when the hint is empty.
                    CustomDialog.showMessage(this.getActivity(), ObjectUtils.isEmpty(vo.getTestHint()) ? "板块调整，目前暂不可使用，请稍后重试" : vo.getTestHint());
                } else {
                    /** 如果是本地应用 */
                    if (1 == vo.getType()) {
                        FunctionJumper functionJumper = new FunctionJumper((BaseActivity) this.getActivity());
                        // getIdentifier turns the function code string into a resource id in the
                        // app package. Only a match with R.id.LIFE0030 receives the current city
                        // text as the third argument.
                        if (R.id.LIFE0030 == getResources().getIdentifier(vo.getFunctionCode(), "id", "com.evvinia.tonglianqianbao")) {
                            functionJumper.openFunction(vo.getFunctionCode(), vo.getSysid(), addressText.getText().toString());
                        } else {
                            functionJumper.openFunction(vo.getFunctionCode(), vo.getSysid(), "");
                        }

                        map.put("local", vo.getName());
                        // Every branch logs the same event id. The map key, local, area or link,
                        // records which kind of entry was opened.
                        MobclickAgent.onEvent(this.getActivity(), "huishenghuo", map);
                    } else if (2 == vo.getType()) {
                        // 如果是场景应用
                        FunctionJumper functionJumper = new FunctionJumper((BaseActivity) this.getActivity());
                        // The grid entry is copied into a ServiceFunction because dispatchBean
                        // takes that type.
                        ServiceFunction serviceFunction = new ServiceFunction();
                        serviceFunction.copyFromVo(vo);
                        functionJumper.dispatchBean(serviceFunction);
                        map.put("area", vo.getName());
                        MobclickAgent.onEvent(this.getActivity(), "huishenghuo", map);
                    } else if (3 == vo.getType()) {
                        MerchantWebActivity.openWithUrl(this.getActivity(), vo.getPlatformUrl());
                        map.put("link", vo.getName());
                        MobclickAgent.onEvent(this.getActivity(), "huishenghuo", map);
                    } else if (99999 == vo.getType()) {
                        // Type 99999 is only given to the 更多服务 entry built in bindHuiLifeData. It
                        // opens the second-level list instead of a function.
                        HuiLiftSecondActivity.start(this.getActivity());
                    }
                }
            }
        } else if (3 == items.get(selectedGroup).getStatus()) {
            onProductClick();
        }
    }

    /**
     * Shown when the tag check finds no matching tag. Its only button still calls jumpToProduct,
     * so the product opens once the user acknowledges the notice.
     */
    private void showNeedOpenDialog() {
        new CustomDialog(this.getActivity()).showSingleButtonSimple("该专区限“福利通”或理财用户使用，您还未开通此项功能，请先去慧理财购买理财宝，解锁特权吧！", "知道了，继续逛逛", new CustomDialog.SingleButtonListener() {
            @Override
            public void onOkListener() {
                jumpToProduct();
            }
        });
    }

    // 产品点击事件
    private void onProductClick() {
        // Reads the item from the indices stored by itemClickListener. A null slot in the
        // section's item list ends the tap here.
        HuiLifeProduct.ServiceItem serviceItem = items.get(selectedGroup).getServiceItems().get(selectedItem);
        if (null == serviceItem) {
            return;
        }
        // For a section the user has not joined, the section's own address opens, whatever item
        // was tapped.
        if (!items.get(selectedGroup).isParticipated()) {
            // 未参与
            MerchantWebActivity.openWithUrl(this.getActivity(), items.get(selectedGroup).getAddress());
        } else {
            // 已参与
            if (!serviceItem.isAllowNotify()) {
                // 不允许跳转的
                if (ObjectUtils.isEmpty(serviceItem.getWarning())) {
                    // 备注为空
                    CustomDialog.showMessage(this.getActivity(), getString(R.string.hjp_unjump_hint));
                } else if (serviceItem.getWarning().startsWith("http")) {
                    // 备注为 H5
                    AgreementH5Activity.startAgreementWithUrl(this.getActivity(), 10010, serviceItem.getWarning());
                } else {
                    // 备注为文字
                    CustomDialog.isShowing = false;
                    CustomDialog.showMessage(this.getActivity(), serviceItem.getWarning());
                }
            } else {
                // Items without tags open at once, and tagged items also open at once when there
                // is no session. Otherwise the doGetAllTag reply decides between jumpToProduct and
                // showNeedOpenDialog.
                if (ObjectUtils.isEmpty(serviceItem.getTags())) {
                    jumpToProduct();
                } else {
                    if (ObjectUtils.isEmpty(appContext.constants.sessionId)) {
                        jumpToProduct();
                    } else {
                        // 请求所有标签
                        this.showLoading();
                        // The reply looks the item up again from selectedGroup and selectedItem
                        // rather than from this local variable.
                        requestAllTag();
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: a section image URL of "ns", then linkType 3, then linkType 2 with
     * HJP0002, then serviceType 1, 2 or 3. Any other combination opens nothing.
     */
    private void jumpToProduct() {
        HuiLifeProduct.ServiceItem serviceItem = items.get(selectedGroup).getServiceItems().get(selectedItem);
        Map<String, String> map = new HashMap<String, String>();
        // This is a section-level check: when the section image URL is "ns", MSActivity opens
        // regardless of the tapped item.
        if ("ns".equals(items.get(selectedGroup).getImageUrl())) {
            MSActivity.launch(this.getActivity());
        } else {
            if ("3".equals(serviceItem.getLinkType())) {
                /** 本地HTML的类 */
                HJPSecondActivity.start(this.getActivity(), 0, serviceItem.getLinkUrl());
            } else if ("2".equals(serviceItem.getLinkType()) && "HJP0002".equals(serviceItem.getLinkUrl())) {
                /** 本地原生 */
                FunctionJumper functionJumper = new FunctionJumper((BaseActivity) this.getActivity());
                functionJumper.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), "");
                map.put("local", serviceItem.getServiceName());
                MobclickAgent.onEvent(this.getActivity(), "pinzhitechan", map);
            } else {
                /** 原来的逻辑 */
                if ("1".equals(serviceItem.getServiceType())) {
                    // 如果是本地应用
                    FunctionJumper functionJumper = new FunctionJumper((BaseActivity) this.getActivity());
                    // The shortcut URL is passed only when the item is flagged as a shortcut and
                    // the URL is non-empty; otherwise an empty string is sent.
                    if (serviceItem.isShortcut() && !ObjectUtils.isEmpty(serviceItem.getShortcutUrl())) {
                        functionJumper.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), serviceItem.getShortcutUrl());
                    } else {
                        functionJumper.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), "");
                    }
                    map.put("local", serviceItem.getServiceName());

                    MobclickAgent.onEvent(this.getActivity(), "pinzhitechan", map);
                } else if ("2".equals(serviceItem.getServiceType())) {
                    // 如果是场景应用
                    FunctionJumper functionJumper = new FunctionJumper((BaseActivity) this.getActivity());
                    ServiceFunction serviceFunction = new ServiceFunction();
                    // The same hand-off as the grid path, but copied from a scene item through
                    // copyFromScene.
                    serviceFunction.copyFromScene(serviceItem);
                    functionJumper.dispatchBean(serviceFunction);
                    map.put("area", serviceItem.getServiceName());
                    MobclickAgent.onEvent(this.getActivity(), "pinzhitechan", map);
                } else if ("3".equals(serviceItem.getServiceType())) {
                    // 如果是链接应用
                    MerchantWebActivity.openWithUrl(this.getActivity(), serviceItem.getLinkUrl());
                    map.put("link", serviceItem.getServiceName());
                    MobclickAgent.onEvent(this.getActivity(), "pinzhitechan", map);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotifyBadge();
        // 设置留言的个数
        updateSignState();
        /** 如果用户名改变，重新请求列表 */
        if (null != lastUserId) {
            if (!lastUserId.equals(appContext.constants.userId)) {
                showLoading();
                pageIndex = 1;
                queryHead = "";
                secondId = "";
                requestLocalPlatform(province, city);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled picker changes nothing.
        if (-1 == resultCode) {
            // 如果从切换城市界面返回
            if (requestCityCode == requestCode) {
                MerchantCityVo selectCity = (MerchantCityVo) data.getSerializableExtra("selectCity");
                if (null != selectCity) {
                    // If the province or city is empty, a toast is shown and the previous city and
                    // list are kept.
                    if (ObjectUtils.isEmpty(selectCity.getProvince()) || ObjectUtils.isEmpty(selectCity.getCityName())) {
                        showShortToast("切换城市为空");
                        return;
                    }
                    addressText.setText(selectCity.getCityName());
                    province = selectCity.getProvince();
                    city = selectCity.getCityName();
                    showLoading();
                    pageIndex = 1;
                    queryHead = "";
                    secondId = "";
                    requestLocalPlatform(province, city);
                    // Stores "province|city" so initCity can restore it on the next start,
                    // together with the matching city code.
                    CacheUtils.put("localAppAdressInfo", province + "|" + city);
                    CacheUtils.put("localAppCityCode", String.valueOf(RegionCodes.getCityCode(city)));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != citySwitchDialog) {
            // Dismissing here keeps a location prompt from outliving the fragment.
            citySwitchDialog.dismiss();
            citySwitchDialog = null;
        }
    }

    /**
     * 初始化界面
     */
    private void setUpViews() {
        // Must come first, because the request calls at the end of this method read appContext.
        appContext = (AipApplication) getActivity().getApplication();
        // Before KitKat, the title bar gets a fixed scaled height of 50 and its padding is
        // removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            View view = findView(R.id.ll_title);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = CommonUtils.scaleDimension(getActivity(), 50.0F);
            view.setPadding(0, 0, 0, 0);
        }
        life2Image = (ImageView) findView(R.id.LIFE0002);
        life14Image = (ImageView) findView(R.id.LIFE0014);
        pullToRefreshList = (PullToRefreshListView) findView(R.id.lv_hui_life);
        addressText = (TextView) findView(R.id.tv_address);
        addressIcon = (ImageView) findView(R.id.iv_address_icon);
        // 急需消息提示
        notifyLayout = (LinearLayout) findView(R.id.ll_noti_show2);
        notifyTextView = (TransTextView) findView(R.id.ttv_noti_info2);

        notifyCloseIcon = (ImageView) findView(R.id.iv_notify_close2);
        notifyCloseIcon.setOnClickListener(this);

        life14Image.setOnClickListener(this);
        life2Image.setOnClickListener(this);
        addressIcon.setOnClickListener(this);
        addressText.setOnClickListener(this);
        msgInfoText = (TextView) findView(R.id.tv_msg_info);
        msgSignText = (TextView) findView(R.id.tv_msg_sign);

        // The adapter draws from the same items vector, so each change below is followed by
        // notifyDataSetChanged.
        serviceAdapter = new HuiLifeListAdapter(getActivity(), items);
        serviceAdapter.setCountDownListener(new CountDownView.CountDownListener() {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When a countdown in the list finishes, paging is reset and only the module list
                // is fetched again; the service grid is not.
                pageIndex = 1;
                queryHead = "";
                secondId = "";
                requestModuleList();
            }
        });
        serviceAdapter.setClickListener(itemClickListener);
        pullToRefreshList.setAdapter(serviceAdapter);
        // 去除右下角的小方块
        pullToRefreshList.setShowIndicator(false);
        // Pull-from-start only; onPullUpToRefresh is empty, so the scroll listener below does all
        // the paging.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        pullToRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next page is requested only when scrolling stops (0 is SCROLL_STATE_IDLE), the
                // end was reached, the last reply was not the last page, and no module request is
                // pending.
                if (isLastPage || 0 != scrollState || !atListEnd || isLoading) {
                    return;
                }
                // The page is advanced before the request is sent. onFailure steps it back so the
                // same page is tried again.
                pageIndex++;
                showLoading();
                requestModuleList();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end counts as reached when the visible rows cover the tail, for example 20 +
                // 5 == 25 rows.
                atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // 设置默认城市
        initCity();
        initDefaultItems();
        // The grid cached from the last successful platform reply is shown at once, and the
        // spinner appears only when there is no usable cache. A cache that fails to parse is
        // cleared.
        String localCity = CacheUtils.getString("huiLiftData");
        if (false == ObjectUtils.isEmpty(localCity)) {
            try {
                bindHuiLifeData(new JsonObject(localCity));
            } catch (JSONException e) {
                CacheUtils.put("huiLiftData", "");
                showLoading();
            }
        } else {
            showLoading();
        }
        // Always fetches fresh data, whether or not a cache was shown.
        requestLocalPlatform(province, city);
    }

    private void initCity() {
        String cityInfo = CacheUtils.getString("localAppAdressInfo");
        if (ObjectUtils.isEmpty(cityInfo)) {
            province = ("上海市");
            city = ("上海市");
        } else {
            // The string is split on a literal bar. "广东省|广州市" gives the two parts, while "a|" (one
            // part) or "a|b|c" (three parts) falls back to 上海市.
            String[] cityInfoArray = cityInfo.split("\\|");
            if (ObjectUtils.isEmpty(cityInfoArray) || cityInfoArray.length != 2) {
                province = ("上海市");
                city = ("上海市");
            } else {
                province = (cityInfoArray[0]);
                city = (cityInfoArray[1]);
            }
        }
        addressText.setText(city);
    }

    /**
     * 初始化默认数据
     */
    private void initDefaultItems() {
        // These two placeholders survive page-1 reloads, because that branch keeps every section
        // whose status is not 3.
        items.add(new HuiLifeProduct(1));
        items.add(new HuiLifeProduct(2));
    }

    /**
     * 绑定辉生活数据
     *
     * @param jsonObject
     */
    private void bindHuiLifeData(JsonObject jsonObject) {
        if (!ObjectUtils.isEmpty(jsonObject)) {
            ArrayList<HuiLIfeInfoVo> huiLifeInfoVoList = new ArrayList<HuiLIfeInfoVo>();
            // Only the first BKLB element's FWLB list is read, and entries whose SJZT is 2 are
            // skipped.
            JsonArray jsonArray = jsonObject.optJSONArray("BKLB");
            if (jsonArray != null && jsonArray.length() > 0) {
                JsonArray serviceArray = jsonArray.optJSONObject(0).optJSONArray("FWLB");
                for (int i = 0; serviceArray != null && i < serviceArray.length(); i++) {
                    if (2 == serviceArray.optJSONObject(i).optLong("SJZT")) {
                        continue;
                    }
                    huiLifeInfoVoList.add(new HuiLIfeInfoVo(serviceArray.optJSONObject(i)));
                }
            }
            /** 加入更多服务功能 */
            HuiLIfeInfoVo orther = new HuiLIfeInfoVo();
            // The 更多服务 entry is built by hand with a name, a logo URL, status 1 and the integrated
            // flag, so onItemClick routes it to type 99999.
            orther.setType(99999L);
            orther.setName("更多服务");
            orther.setLogoUrl("http://");
            orther.setStatus(1L);
            orther.setSFJR(true);
            // It is inserted at index 7 when there are more than seven entries and appended
            // otherwise. Then blank entries pad the list to eight: 3 services give 4 entries plus
            // 4 blanks, while 10 services give 11 entries and no padding.
            if (huiLifeInfoVoList.size() > 7) {
                huiLifeInfoVoList.add(7, orther);
            } else {
                huiLifeInfoVoList.add(orther);
            }
            int missedNum = 8 - huiLifeInfoVoList.size();
            for (int i = 0; i < missedNum; i++) {
                huiLifeInfoVoList.add(new HuiLIfeInfoVo());
            }
            // Every status 1 section receives the same list instance.
            for (HuiLifeProduct item : items) {
                if (1 == item.getStatus()) {
                    item.setGoodsList(huiLifeInfoVoList);
                }
            }
            serviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理定位的地址
     *
     * @param bdLocation
     */
    private void handleLocation(final BDLocation bdLocation) {
        if (ObjectUtils.isEmpty(bdLocation)) {
            return;
        }
        // If the current city name contains the located one, the location is only cached.
        // Otherwise the user is asked whether to switch.
        if (city.contains(bdLocation.getCity())) {
            CacheUtils.put("localAppAdressInfo", bdLocation.getProvince() + "|" + bdLocation.getCity());
            CacheUtils.put("localAppCityCode", bdLocation.getCityCode());
        } else {
            citySwitchDialog = new CustomDialog(this.getActivity());
            citySwitchDialog.showDoubleButtonWithTitles("", "", "系统定位到您在" + bdLocation.getCity() + "，需要切换至" + bdLocation.getCity() + "吗？", "取消", "确认", new CustomDialog.DoubleButtonListener() {

                @Override
                public void onRightBtnListener() {
                    // Confirming resets paging, reloads both steps for the located city, and
                    // caches it as initCity and onActivityResult do.
                    addressText.setText(bdLocation.getCity());
                    province = bdLocation.getProvince();
                    city = bdLocation.getCity();
                    pageIndex = 1;
                    queryHead = "";
                    secondId = "";
                    requestLocalPlatform(province, city);
                    CacheUtils.put("localAppAdressInfo", bdLocation.getProvince() + "|" + bdLocation.getCity());
                    CacheUtils.put("localAppCityCode", bdLocation.getCityCode());
                }

                @Override
                public void onLeftBtnListener() {
                    // Cancelling only redraws the list; the city and the cache stay as they were.
                    serviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 更新功能图标的提示标记
     */
    private void updateSignState() {
        JsonArray jsonArray = null;
        // The cached array is keyed per last login name. A non-empty array marks the LIFE0003
        // entry and the 更多服务 entry.
        jsonArray = CacheUtils.getJsonArray("notifiTransMoneyKeys" + UserInfo2.lastLoginName);
        boolean hasNerReceive = (jsonArray != null && jsonArray.length() > 0);
        for (HuiLifeProduct item : items) {
            if (1 != item.getStatus()) {
                continue;
            }
            // Only the first status 1 section with a goods list is updated before returning.
            // Because bindHuiLifeData shares one list among those sections, the marks appear in
            // all of them.
            if (null != item.getGoodsList()) {
                for (HuiLIfeInfoVo goods : item.getGoodsList()) {
                    if ("LIFE0003".equals(goods.getFunctionCode()) || 99999 == goods.getType()) {
                        goods.setShowSign(hasNerReceive);
                    }
                }
                serviceAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 更新消息的未读条数
     */
    private void updateNotifyBadge() {
        // Without a session, both badge views are hidden and the message text is not registered
        // for clicks.
        if (ObjectUtils.isEmpty(appContext.constants.sessionId)) {
            msgInfoText.setVisibility(View.GONE);
            msgSignText.setVisibility(View.GONE);
        } else {
            msgInfoText.setVisibility(View.VISIBLE);
            msgInfoText.setOnClickListener(this);
            // A loadStatus of -1 triggers a server query. Its reply stores XXZS in loadStatus and
            // calls this method again.
            if (-1 == NotificationCenterActivity.loadStatus) {
                queryNotification();
            }
            // 从数据库中更新消息
            NotificationCenterDao notificationCenterDao = new NotificationCenterDao(getActivity(), appContext.constants.phoneNumber);
            // 未读的消息条数
            int countNotRead = 0;
            // Counts stored notification types with status 1 and adds any positive server count.
            // For example, 3 + 120 = 123, which is capped to 99.
            List<Integer> listTypes = notificationCenterDao.queryTypesByStatus(appContext.constants.phoneNumber, 1);
            if (null != listTypes && false == listTypes.isEmpty()) {
                countNotRead += listTypes.size();
            }
            // 从服务器获取的条数
            if (NotificationCenterActivity.loadStatus > 0) {
                countNotRead += NotificationCenterActivity.loadStatus;
            }
            if (countNotRead > 99) {
                countNotRead = 99;
            }
            if (countNotRead > 0) {
                msgSignText.setVisibility(View.VISIBLE);
                msgSignText.setText(countNotRead + "");
            } else {
                msgSignText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 更新紧急消息通知
     */
    private void updateUrgentNotify() {
        // 取出滚动条的内容
        JsonArray keyArray = CacheUtils.getJsonArray("notifiUrgentMsgKeys");
        // 如果为空
        if (null == keyArray || keyArray.length() <= 0) {
            notifyLayout.setVisibility(View.GONE);
            notifyTextView.stopSwitching();
            return;
        }
        List<String> messages = new ArrayList<String>();
        JsonObject message = null;
        JsonArray newArray = new JsonArray();
        // Each cached key is a JSON string with a deadline "t" and text "ms". Only keys not yet
        // past their deadline are kept and written back, so expired ones are pruned.
        for (int i = 0; i < keyArray.length(); i++) {
            String key;
            try {
                key = keyArray.getString(i);
                message = new JsonObject(key);
                Date deadime = DateTimeUtils.parseDate(DateTimeUtils.DATE_TIME_PATTERN, message.optString("t"));
                // 只加过期时间内的消息内容
                if (!deadime.before(new Date())) {
                    messages.add(message.optString("ms"));
                    newArray.put(key);
                }
            } catch (Exception e) {
                // Any parse failure clears the whole cache and leaves the bar as it was.
                CacheUtils.put("notifiUrgentMsgKeys", new JsonArray());
                return;
            }
        }
        // 更新紧急消息缓存
        CacheUtils.put("notifiUrgentMsgKeys", newArray);
        if (messages.isEmpty()) {
            notifyLayout.setVisibility(View.GONE);
            notifyTextView.stopSwitching();
            return;
        }
        notifyLayout.setVisibility(View.VISIBLE);
        // setTexts must come before startSwitching so that the kept messages are the ones that
        // scroll.
        notifyTextView.setTexts(messages);
        notifyTextView.startSwitching();

    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        // The platform reply is bound and cached, then always chains to the module list using the
        // paging fields the caller has already reset.
        if ("getLocalPlatform".equals(action)) {
            bindHuiLifeData(response);
            CacheUtils.put("huiLiftData", response.toString());
            // 请求全部商户
            requestModuleList();
        } else if ("doPinZhiGouSecondModule".equals(action)) {
            // 全部商户
            dismissLoading();
            pullToRefreshList.onRefreshComplete();
            // Records the user whose data was loaded; onResume compares later ids against it.
            lastUserId = appContext.constants.userId;
            // Despite its name, removeVector collects the sections to keep. On page 1 the non-3
            // sections are kept and the old product sections dropped before new ones are appended,
            // so [1, 2, 3a, 3b] becomes [1, 2] plus the new page. On later pages nothing is
            // collected and sections are only appended.
            Vector<HuiLifeProduct> removeVector = new Vector<HuiLifeProduct>();
            for (HuiLifeProduct product : items) {
                /** 找到聚合页板块 */
                if (2 == product.getStatus()) {
                    product.setExtraText(response.optString("GSMC", ""));
                }
                if (1 == pageIndex && 3 != product.getStatus()) {
                    removeVector.add(product);
                }
            }
            if (!removeVector.isEmpty()) {
                items.clear();
                items.addAll(removeVector);
            }
            isLoading = false;
            queryHead = response.optString("JSHH");
            secondId = response.optString("EJYID");
            // An SFJS value of "1" marks the last page, which stops the scroll listener from
            // asking for more.
            isLastPage = "1".equals(response.optString("SFJS"));
            JsonArray bkArray = response.optJSONArray("BKLB");
            if (!ObjectUtils.isEmpty(bkArray)) {
                for (int i = 0; i < bkArray.length(); i++) {
                    items.add(new HuiLifeProduct(bkArray.optJSONObject(i)));
                }
            }
            serviceAdapter.notifyDataSetChanged();
        } else if ("doGetAllTag".equals(action)) {
            dismissLoading();
            JsonArray allTag = response.optJSONArray("BQLB");
            JsonObject tag = null;
            if (null != allTag && 0 < allTag.length()) {
                // The item is found again from the stored indices. The first tag whose BQID is
                // contained in the item's tags opens it; no match, or an empty list, shows the
                // notice.
                HuiLifeProduct.ServiceItem serviceItem = items.get(selectedGroup).getServiceItems().get(selectedItem);
                for (int i = 0; i < allTag.length(); i++) {
                    tag = allTag.optJSONObject(i);
                    if (null != serviceItem.getTags() && serviceItem.getTags().contains(tag.optString("BQID"))) {
                        jumpToProduct();
                        return;
                    }
                }
                showNeedOpenDialog();
            } else {
                showNeedOpenDialog();
            }
        } else if ("queryNotification".equals(action)) {
            // 请求消息通知查询
            JsonObject returnValue = response.optJSONObject("returnValue");
            if (!ObjectUtils.isEmpty(returnValue)) {
                // XXZS is stored in the shared static loadStatus, and the badge redraw adds it
                // when positive.
                NotificationCenterActivity.loadStatus = returnValue.optInt("XXZS");
                updateNotifyBadge();
            }
        }

    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // Every failure clears the spinner and the pull state. An error code of c1100 always shows
        // its message; other errors show it only when items is empty.
        dismissLoading();
        pullToRefreshList.onRefreshComplete();
        if ("c1100".equals(response.optString("errorCode"))) {
            CustomDialog.showMessage(this.getActivity(), response.optString("message"));
        } else {
            if (null == items || items.isEmpty()) {
                CustomDialog.showMessage(this.getActivity(), response.optString("message"));
            }
        }
        // Clears the in-flight flag and steps the page back so the next scroll retries it, for
        // example 3 to 2 and then back to 3.
        if ("doPinZhiGouSecondModule".equals(action)) {
            isLoading = false;
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

    }

    @Override
    public void onResponse(String response) {
    }

    /**
     * 辉生活列表条目点击事件
     */
    HuiLifeListAdapter.ItemClickListener itemClickListener = new HuiLifeListAdapter.ItemClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter stores the section and item index on each view under these two ids.
            selectedGroup = (Integer) view.getTag(R.id.native_product_one);
            selectedItem = (Integer) view.getTag(R.id.native_product_two);
            onItemClick();
        }
    };

    /**
     * 拉到刷新监听事件
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts from the platform fetch, whose reply then requests module page 1.
            pageIndex = 1;
            queryHead = "";
            secondId = "";
            requestLocalPlatform(province, city);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    /**************************** 请求的网络数据 *************************************/

    /**
     * 请求数据表单列表，与再次请求后加入表单列表中
     */
    private void requestModuleList() {
        // Set before sending; both success and failure of this action clear it, which reopens
        // scroll paging.
        isLoading = true;
        JsonObject yhbh = new JsonObject();
        yhbh.put("YHBH", appContext.constants.userId);
        yhbh.put("XTLX", "android");
        // Sends the current page and the fixed value 25, along with queryHead and secondId echoed
        // from the previous reply.
        yhbh.put("DQYM", pageIndex);
        yhbh.put("YEDX", 25);
        yhbh.put("QSHH", queryHead);
        yhbh.put("EJYID", secondId);
        if (null != AppConstants.institutionCode) {
            yhbh.put("JGDM", AppConstants.institutionCode);
        }
        WalletApi.invokeR1006_0004_37(getActivity(), yhbh, new ActionResponseHandler(this, "doPinZhiGouSecondModule"));
    }

    /**
     * 请求本地生活平台的信息
     *
     * @param province 城市的省
     * @param city     城市的市
     */
    private void requestLocalPlatform(String province, String city) {
        JsonObject yhbh = new JsonObject();
        yhbh.put("YHBH", appContext.constants.userId);
        // The province and city names are converted to codes through RegionCodes before sending.
        yhbh.put("CXSF", RegionCodes.getProvinceCode(province));
        yhbh.put("CXCS", RegionCodes.getCityCode(city));
        yhbh.put("SHFL", "01");
        if (null != AppConstants.institutionCode) {
            yhbh.put("JGDM", AppConstants.institutionCode);
        }
        WalletApi.invokeR1006_0001_25(getActivity(), yhbh, new ActionResponseHandler(this, "getLocalPlatform"));
    }

    /**
     * 查询标签信息，确定是否加入
     */
    private void requestAllTag() {
        JsonObject yhbh = new JsonObject();
        yhbh.put("YHBH", appContext.constants.userId);
        // The reply arrives under doGetAllTag and resolves the pending tap.
        WalletApi.invokeR1006_0004_38(this.getActivity(), yhbh, new ActionResponseHandler(this, "doGetAllTag"));
    }

    /**
     * 查询消息通知
     */
    private void queryNotification() {
        JsonObject json = new JsonObject();
        json.put("YHBH", appContext.constants.userId);
        json.put("SJHM", appContext.constants.phoneNumber);
        // 查询开始之间
        json.put("KSSJ", new NotificationCenterDao(getActivity(), appContext.constants.phoneNumber).queryLatestTime(appContext.constants.phoneNumber));
        json.put("CXBZ", "0");
        WalletApi.queryNotifications(getActivity(), "0", json, new ActionResponseHandler(this, "queryNotification"));
    }

}
