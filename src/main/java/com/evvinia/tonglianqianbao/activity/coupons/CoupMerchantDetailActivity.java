/*
 * Shows one store's detail page: photos, name, category, price per person, area, address, phone,
 * wifi, opening hours, other-store count, services and promotions. setUpViews reads the store
 * number from the intent, binds the views, sizes the photo area and calls loadDetail. The detail
 * response, tagged "", builds store and calls showStoreDetail, which fills the views and only then
 * calls loadPromotions, so the two requests always run one after the other. The promotions
 * response rebuilds the promotions list shown below. Taps open the branch list, the share board,
 * the map, the wifi settings prompt, the dialer or a promotion's detail, and all of them read
 * store.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.BaiduMapActivity;
import com.evvinia.tonglianqianbao.adapter.CoupPromotionAdapter;
import com.evvinia.tonglianqianbao.adapter.MerchantServiceAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupPromotionVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.util.view.AdvertImageFragment;
import com.dratania.ofa.ui.AutoViewPager;
import com.evvinia.tonglianqianbao.util.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;

/**
 * Comment:本地商家类
 */
public class CoupMerchantDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
    /**
     * TAG
     */
    private static final String TAG = CoupMerchantDetailActivity.class.getSimpleName();
    /**
     * Application
     */
    private AipApplication app;
    private ScrollView scrollView;
    /**
     * 图片数量
     */
    private TextView picNumView;
    /**
     * 商家名称
     */
    private TextView nameView;
    /**
     * 商家类型
     */
    private TextView tagView;
    /**
     * 人均消费
     */
    private TextView priceView;
    /**
     * 所属区域
     */
    private TextView districtView;
    /**
     * 商家地址
     */
    private TextView addressView;
    /**
     * 商家电话
     */
    private TextView phoneView;
    /**
     * wifi名称
     */
    private TextView wifiNameView;
    /**
     * 营业时间
     */
    private TextView workTimeView;
    /**
     * 分店数量
     */
    private TextView branchNumView;
    /**
     * 地址布局
     */
    private RelativeLayout addressLayout;
    /**
     * 电话布局
     */
    private RelativeLayout phoneLayout;
    /**
     * wifi布局
     */
    private RelativeLayout wifiLayout;
    /**
     * 分店布局
     */
    private RelativeLayout branchLayout;
    /**
     * 图片布局
     */
    private RelativeLayout picLayout;
    /**
     * 多图滚动控件
     */
    private AutoViewPager picPager;
    /**
     * 多图滚动Adapter
     */
    private ImagePagerAdapter picAdapter;
    /**
     * 服务展示列表
     */
    private GridView serviceGrid;
    /**
     * 优惠活动列表
     */
    private ListViewForScrollView promotionListView;
    /**
     * 优惠活动Adapter
     */
    private CoupPromotionAdapter promotionAdapter;
    /**
     * 服务列表Adapter
     */
    private MerchantServiceAdapter serviceAdapter;
    /**
     * 分割线
     */
    private View wifiLine;
    /**
     * 区域ID
     */
    private String areaId;
    /**
     * 进入详情页的门店SysNo
     */
    private int storeSysno;
    /**
     * 优惠活动列表
     */
    private ArrayList<CoupPromotionVo> promotions = new ArrayList<CoupPromotionVo>();
    /**
     * Set only when the detail response arrives; until then it is null, and the click handlers and
     * onItemClick read it.
     */
    private CoupMerchantStoreVo store;
    private String[] emptyNames = null;
    /**
     * A new ShareHelper is built on every tap of the share button.
     */
    private ShareHelper shareDialog;
    private Button shareButton;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(
                R.layout.activity_coup_merchant_detail,
                3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        // finish条件
        if (getIntent() == null) {
            // return stops the rest of setup, so no views are bound and no request is sent.
            showShortToast("");
            finish();
            return;
        }

        scrollView = findViewById(R.id.sv);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
        // 请求参数初始化
        storeSysno = getIntent().getIntExtra("", 0);
        // Area id kept in CacheUtils under "localCoupAreaId", with a default when nothing is
        // stored.
        areaId = CacheUtils.get("localCoupAreaId", "");

        picPager = findViewById(R.id.pager_merchant_pic);
        picPager.setOnClickListener(this);
        wifiLine = findViewById(R.id.v_wifi_line);
        picNumView = findViewById(R.id.tv_merchant_pic_num);
        nameView = findViewById(R.id.tv_merchant_name);
        tagView = findViewById(R.id.tv_merchant_tag);
        priceView = findViewById(R.id.tv_merchant_price);
        districtView = findViewById(R.id.tv_merchant_distinct);
        addressView = findViewById(R.id.tv_merchant_address);
        phoneView = findViewById(R.id.tv_work_phone);
        wifiNameView = findViewById(R.id.tv_wifi_name);
        workTimeView = findViewById(R.id.tv_work_time);
        branchNumView = findViewById(R.id.tv_branch_num);
        // 地址点击跳转
        addressLayout = findViewById(R.id.rl_merchant_address);
        addressLayout.setOnClickListener(this);
        // 电话点击拨打
        phoneLayout = findViewById(R.id.rl_merchant_phone);
        phoneLayout.setOnClickListener(this);
        // wifi点击复制
        wifiLayout = findViewById(R.id.rl_merchant_wifi);
        wifiLayout.setOnClickListener(this);

        branchLayout = findViewById(R.id.rl_branch);
        branchLayout.setOnClickListener(this);

        serviceGrid = findViewById(R.id.gv_merchant_service);
        // 优惠活动列表初始化
        promotionListView = findViewById(R.id.lv_promotion_list);
        promotionAdapter = new CoupPromotionAdapter(activity, promotions);
        promotionListView.setAdapter(promotionAdapter);
        // 优惠活动点击事件
        promotionListView.setOnItemClickListener(this);

        // 滚动条动态设置大小
        picLayout = findViewById(R.id.rl_pic);
        Display display = getWindowManager().getDefaultDisplay();
        // The cast needs picLayout's parent to be a LinearLayout, or it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picLayout
                .getLayoutParams();
        layoutParams.width = display.getWidth() * 1;
        // Keeps a 640:312 shape at full screen width, e.g. a 1080 px wide display gives 1080 * 312
        // / 640 = 526 px after integer division.
        layoutParams.height = display.getWidth() * 312 / 640;
        picLayout.setLayoutParams(layoutParams);

        // Starts the request chain; everything that depends on store waits for its response.
        loadDetail();
    }

    /**
     * Requires store to be set, so it is called only from onSuccess after the detail response.
     */
    private void showStoreDetail() {
        getTitlebarView().getTextView().setTextSize(16);
        getTitlebarView().setTitle(store.getStore_name());
        shareButton = findViewById(R.id.btn_right);
        // 获取按钮属性，并设置长宽
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.width = layoutParams.height = CommonUtils.scaleDimension(activity, 25.0F);
        layoutParams.setMargins(0, 0, CommonUtils.scaleDimension(activity, 10.0F), 0);
        shareButton.setBackgroundResource(R.drawable.ios_hxf_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);

        picPager = findViewById(R.id.pager_merchant_pic);
        picAdapter = new ImagePagerAdapter(getSupportFragmentManager(), store);
        JsonArray imgArray;
        // Photo data arrives as a JSON string; if it does not parse, the count shows 0, and
        // ImagePagerAdapter parses the same string on its own.
        try {
            imgArray = new JsonArray(store.getImgList());
        } catch (JSONException e) {
            imgArray = new JsonArray();
        }
        picNumView.setText(imgArray.length() + "");
        picPager.setAdapter(picAdapter);

        nameView.setText(store.getStore_name());
        tagView.setText(store.getC1_name());

        // A price of 0 hides the field, and any other value is rounded, e.g. 45.6 shows as 46.
        if (store.getPer_capita() != 0) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("" + Math.round(store.getPer_capita()) + "");
        } else {
            priceView.setVisibility(View.GONE);
        }

        districtView.setText(store.getArea_name());
        addressView.setText(store.getAddress());

        // This step also sets wifiLine, but the wifi step below runs later, so the wifi state
        // decides whether the line is finally shown.
        if (ObjectUtils.isEmpty(store.getService_tel())) {
            phoneLayout.setVisibility(View.GONE);
            wifiLine.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            wifiLine.setVisibility(View.VISIBLE);
            phoneView.setText(store.getService_tel());
        }

        // With no other stores the branch row is hidden, so its click handler cannot be reached.
        if (store.getOther_store_count() == 0) {
            branchLayout.setVisibility(View.GONE);
        } else {
            branchLayout.setVisibility(View.VISIBLE);
            branchNumView.setText("" + store.getOther_store_count() + ")");
        }

        // Concatenation would turn a null value into the text "null", so the emptiness check below
        // shows the other text instead.
        String time = "" + store.getService_time();
        workTimeView.setText(ObjectUtils.isEmpty(store.getService_time()) ? ""
                : time);

        if (ObjectUtils.isEmpty(store.getWifi())) {
            wifiLayout.setVisibility(View.GONE);
            wifiLine.setVisibility(View.GONE);
        } else {
            wifiLayout.setVisibility(View.VISIBLE);
            wifiLine.setVisibility(View.VISIBLE);
            wifiNameView.setText("" + store.getWifi());
        }

        String serviceIds = store.getSupport_service();
        // With no services the grid gets no adapter and stays empty.
        if (!ObjectUtils.isEmpty(serviceIds)) {
            // 服务列表封装
            serviceAdapter = new MerchantServiceAdapter(activity, serviceIds);
            serviceGrid
                    .setAdapter(serviceAdapter);
        }
        // 优惠活动发请求
        loadPromotions();
    }

    /**
     * 商户详情
     */
    private void loadDetail() {
        // 商户详情参数
        JsonObject json = new JsonObject();
        // The key must match the one start() writes, so the same store number goes to the server.
        json.put("", storeSysno);
        WalletApi.getMerchantStore(activity, json, new ActionResponseHandler(this, ""));
    }

    private void loadPromotions() {
        // 优惠活动列表参数
        JsonObject json = new JsonObject();
        json.put("", storeSysno);
        // This tag must stay equal to the one onSuccess compares against, or the promotions list
        // never fills.
        WalletApi.getPromotionList(activity, json, new ActionResponseHandler(this, "查询门店详情中的活动列表"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_branch:
                // Passes storeSysno so the branch list leaves out this store; the promotion number
                // is 0 here.
                CoupMerchantBranchActivity.start(activity,
                        store.getMerchant_id(), 0, storeSysno);
                break;
            case R.id.btn_right:
                // 分享
                shareDialog = new ShareHelper(this);
                // The shared link is couponStoreUrl followed directly by the store number, and the
                // share text is the address with the phone on the next line.
                String string = AppConstants.couponStoreUrl + store.getStore_sysno();
                shareDialog
                        .setContentWithImage(
                                store.getStore_name(),
                                store.getAddress() + "\n"
                                        + store.getService_tel(),
                                string, store.getLogo_url());
                shareDialog
                        .showShareBoardWithSms();
                break;
            case R.id.rl_merchant_address:
                // If either coordinate is 0 or below, the tap does nothing, e.g. a store with lng
                // "0" never opens the map.
                if (Double.parseDouble(store.getLng()) <= 0
                        || Double.parseDouble(store.getLat()) <= 0) {
                    return;
                }
                BaiduMapActivity.start(activity, Double.parseDouble(
                        store.getLng()),
                        Double.parseDouble(store.getLat()),
                        store.getStore_name() == null ? "" : store.getStore_name());
                break;
            case R.id.rl_merchant_wifi:
                // 获取剪切版管理并设置内容
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", store.getWifi()));
                new CustomDialog(activity)
                        .showDoubleButtonWithTitles("", "", "" + store.getWifi() + "?", "", "",
                                new CustomDialog.DoubleButtonListener() {
                                    @Override
                                    public void onRightBtnListener() {
                                        startActivity(new Intent(
                                                "android.settings.WIFI_SETTINGS"));
                                    }

                                    @Override
                                    public void onLeftBtnListener() {
                                    }
                                });
                break;
            case R.id.rl_merchant_phone:
                // 跳转拨打电话
                Intent intent = new Intent();
                // The dial action fills in the number in the dialer; nothing is called until the
                // user confirms.
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("" + store.getService_tel()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 页面进入加载框
     */
    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    /**
     * 页面进入取消加载框
     */
    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String tag) {
        // The two requests are told apart by their tags: "" for store detail and the promotion
        // text for the activity list.
        if ("".equals(tag)) {
            // An empty detail response shows a toast and stops here, so the views stay unfilled
            // and no promotions request is sent.
            if (ObjectUtils.isEmpty(json)) {
                showShortToast("查询门店详情为空");
            } else {
                store = new CoupMerchantStoreVo(json);
                showStoreDetail();
            }
        } else if ("查询门店详情中的活动列表".equals(tag)) {
            // An empty promotions response hides the promotions list.
            if (ObjectUtils.isEmpty(json)) {
                promotionListView.setVisibility(View.GONE);
            } else {
                JsonArray promotionList = json.getJsonArray("PromotionList");
                // The list is refilled in place because CoupPromotionAdapter holds this same
                // object.
                promotions.clear();
                if (promotionList.length() != 0) {
                    for (int indexM = 0; indexM < promotionList.length(); indexM++) {
                        CoupPromotionVo vo = new CoupPromotionVo(promotionList.getJsonObject(indexM));
                        promotions.add(vo);
                    }
                    promotionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailure(JsonObject json, String tag) {
        // The message is built from the tag alone, so it names which request failed, not why.
        CustomDialog.showMessage(activity, tag + "");
    }

    @Override
    public void onResponse(String tag) {
        // Shows the cancel string as a short toast.
        showShortToast(R.string.cancel);
    }

    /**
     * 商户详情类跳转
     *
     * @param activity
     * @param storeSysno
     */
    public static final void start(final Activity activity, final int storeSysno) {
        // 商户详情 跳转
        Intent intent = new Intent(activity, CoupMerchantDetailActivity.class);
        Bundle bundle = new Bundle();
        // Key matches the one setUpViews reads for storeSysno.
        bundle.putInt("", storeSysno);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long arg3) {
        // Opens the tapped promotion, passing its id and the whole store object; position indexes
        // promotions directly.
        CoupHuiDetailActivity.launch(activity,
                promotions.get(position).getPromotion_id(), store);
    }

    /**
     * 商户图片滚动数据封装
     *
     */
    class ImagePagerAdapter extends FragmentPagerAdapter {

        /**
         * One image URL per page, in the order they appear in the store's imgList.
         */
        private ArrayList<String> imageUrls;

        /**
         * Reads each element's "img_url", e.g. [{"img_url":"a"},{"img_url":"b"}] gives two pages;
         * text that does not parse gives zero pages.
         */
        public ImagePagerAdapter(FragmentManager fm, CoupMerchantStoreVo vo) {
            super(fm);
            JsonArray array;
            try {
                array = new JsonArray(vo.getImgList());
            } catch (JSONException e) {
                array = new JsonArray();
            }
            ArrayList<String> urls = new ArrayList<String>();
            urls.clear();
            for (int indexM = 0; indexM < array.length(); indexM++) {
                urls.add(array.getJsonObject(indexM).getString("img_url"));
            }
            imageUrls = urls;
        }

        @Override
        public int getCount() {
            // The page count equals the number of URLs, so a store without photos shows an empty
            // pager.
            return imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            AdvertImageFragment fragment = new AdvertImageFragment();
            Bundle args = new Bundle();
            // Since getCount equals the list size, the modulo leaves position unchanged, e.g.
            // position 2 of 3 stays 2.
            String s = imageUrls.get(position % imageUrls.size());
            args.putString("img_url", s);
            // Each page is a new AdvertImageFragment that receives its URL as the "img_url"
            // argument.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }

    // 配置图片加载及显示选项
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ios_hxf_moren134x134)
            .showImageOnFail(R.drawable.ios_hxf_moren134x134)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片适配模式
            .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片颜色
            .considerExifParams(true).build();
}
