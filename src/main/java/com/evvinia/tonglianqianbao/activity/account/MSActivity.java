/*
 * Shows timed sale sessions. One schedule query ("doQueryMS") builds a title cell and a
 * pull-to-refresh product list for each session. Products for the page on screen then load 25 at a
 * time through "doQueryMSInfo". timeSlots, productGroups, pageViews and the title strip's children
 * are parallel lists indexed by session position, and the pager's current item picks which entry
 * is active. Results from both requests come back through onSuccess or onFailure, told apart by
 * action name. A single CountDownTimer fires at the nearest session start or end, updates that
 * session's status and schedules itself again.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.bean.HuiLifeProduct;
import com.evvinia.tonglianqianbao.adapter.bean.ServiceFunction;
import com.evvinia.tonglianqianbao.adapter.bean.SubjectSchedule;
import com.evvinia.tonglianqianbao.adapter.NativeProductAdapter;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.view.CountDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the ApiCallback for its own requests: each ActionResponseHandler is built with this
 * activity and an action string, and the string is the only thing onSuccess and onFailure use to
 * tell the responses apart.
 */
public class MSActivity extends BaseActivity implements ApiCallback {
    // Fields
    private AipApplication app;

    private LinearLayout titleLayout;//标题栏
    private ViewPager viewPager;//整个主界面ViewPager
    private ImageView bgImage;//背景图片
    private CountDownView countDownView;//倒计时
    private ViewListPagerAdapter pagerAdapter;
    /**
     * Each entry is the PullToRefreshListView for one session, at the same index as its
     * SubjectSchedule in timeSlots, its product list in productGroups and its cell in titleLayout.
     */
    private List<View> pageViews = new ArrayList<View>();

    /**
     * At most one timer is live: scheduleCountDown cancels the old one before creating another,
     * and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = null;//计时器
    /**
     * Index of the session whose start or end is the nearest future moment, chosen by
     * scheduleCountDown. It stays -1 until then, which makes refreshCurrentPage return early.
     */
    private int currentIndex = -1;
    //① 商户数据
    List<ArrayList<HuiLifeProduct>> productGroups = new ArrayList<ArrayList<HuiLifeProduct>>();
    //② 时间轴信息
    List<SubjectSchedule> timeSlots = new ArrayList<SubjectSchedule>();
    //③ 背景图片参数
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
    //同时只显示一个预告
    private boolean preNoticeShown = false;


    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_ms, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("限时秒杀");
        app = (AipApplication) getApplication();
        titleLayout = findViewById(R.id.ll_ms_title);
        viewPager = findViewById(R.id.vp_ms_infos);
        bgImage = findViewById(R.id.iv_ms_bg);
        countDownView = findViewById(R.id.cdv_ms_count_down);

        // The adapter gets the pageViews list itself, so clearing or filling that list and then
        // calling notifyDataSetChanged changes the pages shown.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered before any data arrives, so the setCurrentItem call in
        // handleMsList also reaches onPageSelected.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // This dialog is dismissed in onFailure, in onSuccess when no pages were built, or when
        // the first product page arrives.
        showLoadingDialog();
        // Sends the doQueryMS schedule query; its result comes back through onSuccess or
        // onFailure with that action name.
        queryMsSessions();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from running refreshCurrentPage on the views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 秒杀专场查询.
     */
    private void queryMsSessions() {
        JsonObject body = new JsonObject();
        // Sends the user id, and adds the institution code only when one is set.
        body.put("YHBH", app.constants.userId);
        if (AppConstants.institutionCode != null) {
            body.put("JGDM", AppConstants.institutionCode);
        }
        String action = "doQueryMS";
        WalletApi.invokeR1006_0004_40(activity, body, new ActionResponseHandler(this, action));
    }

    /**
     * 秒杀专场商品查询.
     */
    private void queryMsInfo(View view) {
        // Paging state lives in the list view's tags, which createPageView, onSuccess and the
        // refresh listener set. The view must carry all three tags, or the Integer unboxing fails.
        int pageNo = (Integer) view.getTag(R.id.ms_lv_pageno);
        JsonObject body = new JsonObject();
        body.put("YHBH", app.constants.userId);
        body.put("XTLX", "android");
        // The increment and the minus one cancel out, so DQYM is the stored tag value. For
        // example, a fresh page tag of 0 sends 0 and a tag of 2 sends 2.
        pageNo += 1;
        body.putInt("DQYM", (pageNo - 1));
        body.putInt("YEDX", 25);//每页大小是25
        // The start row is empty on a first load or a pull-down. Otherwise it is the JSHH value
        // that onSuccess saved from the previous page.
        body.put("QSHH", view.getTag(R.id.ms_lv_qshh));//拉取起始行号
        body.put("EJYID", view.getTag(R.id.ms_lv_ejyid));
        if (AppConstants.institutionCode != null) {
            body.put("JGDM", AppConstants.institutionCode);
        }
        String action = "doQueryMSInfo";
        WalletApi.invokeR1006_0004_39(activity, body, new ActionResponseHandler(this, action));
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("doQueryMS".equals(action)) {

            // handleMsList has to run first, because updateCountDown and the lookup below read
            // timeSlots and the pager position that it sets.
            handleMsList(response);
            updateCountDown();
            // An empty or missing CCLB leaves no pages, so there is nothing to load and the dialog
            // is closed here.
            if (pageViews.isEmpty()) {
                dismissLoadingDialog();
            } else {
                // Loads the first product page for whichever session handleMsList selected; that
                // response then closes the dialog.
                queryMsInfo(pageViews.get(viewPager.getCurrentItem()));
            }
        } else if ("doQueryMSInfo".equals(action)) {

            dismissLoadingDialog();
            // The response is applied to the page on screen when it arrives, looked up by the
            // pager's current item in all three parallel lists.
            PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(viewPager.getCurrentItem());
            SubjectSchedule timeSlot = timeSlots.get(viewPager.getCurrentItem());
            ArrayList<HuiLifeProduct> products = productGroups.get(viewPager.getCurrentItem());
            listView.onRefreshComplete();
            int pageNo = (Integer) listView.getTag(R.id.ms_lv_pageno);
            // A page tag of 0 means a first load or a reset from a pull-down, so old items are
            // dropped before the new ones are appended. Later pages only append.
            if (pageNo == 0) {
                products.clear();
            }
            pageNo += 1;
            // The page tag moves forward by one, and QSHH is stored for the next request to send
            // as its start row.
            listView.setTag(R.id.ms_lv_pageno, pageNo);
            listView.setTag(R.id.ms_lv_qshh, response.getString("JSHH"));
            JsonArray productArray = response.getJsonArray("BKLB");
            for (int i = 0; productArray != null && i < productArray.length(); i++) {
                // Each product is built with its session's quota: 1 before the start, 2 while
                // running and 3 after the end, as set by createTitleCell or refreshCurrentPage.
                products.add(new HuiLifeProduct(productArray.getJsonObject(i), timeSlot.getQuota()));
            }
            // When SFJS is "1", pull-up loading is turned off and only pull-down stays; any other
            // value allows loading more.
            if ("1".equals(response.getString("SFJS"))) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // A failure of either request closes the dialog and shows the server's message.
        dismissLoadingDialog();
        CustomDialog.showMessage(activity, response.getString("message"));
        // For a product request, the refresh spinner is stopped. The paging tags are left
        // unchanged, so the next pull asks for the same page again.
        if ("doQueryMSInfo".equals(action)) {
            PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(viewPager.getCurrentItem());
            listView.onRefreshComplete();
            ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(String response) {

    }

    //秒杀列表查询.
    private void handleMsList(JsonObject response) {
        JsonArray messageArray = response.getJsonArray("CCLB");
        // A missing or empty session list returns before anything is cleared, so earlier pages and
        // data stay in place.
        if (messageArray == null || messageArray.length() <= 0) {
            return;
        }

        //清理数据
        titleLayout.removeAllViews();
        pageViews.clear();
        preNoticeShown = false;
        timeSlots.clear();

        for (int i = 0; messageArray != null && i < messageArray.length(); i++) {
            SubjectSchedule timeSlot = new SubjectSchedule(messageArray.getJsonObject(i));
            timeSlots.add(timeSlot);
            // With exactly one session, the title strip is hidden.
            if (1 == messageArray.length()) {
                titleLayout.setVisibility(View.GONE);
            }
            // createTitleCell also writes the start and end millis and the quota onto the
            // timeSlot, and the auto-selection loop and scheduleCountDown below rely on those
            // values.
            createTitleCell(i, timeSlot);
            View pageView = createPageView(i, timeSlot.getSubjectId());
            pageViews.add(pageView);
        }
        pagerAdapter.notifyDataSetChanged();
        //自动跳转
        int autoPageIndex = 0;
        // Picks the first session that has not ended (quota other than 3). For example, quotas [3,
        // 3, 2, 1] select index 2; if all sessions have ended, the index stays 0.
        for (int i = 0; i < timeSlots.size(); i++) {

            if (3 != timeSlots.get(i).getQuota()) {
                autoPageIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(autoPageIndex);

        // Runs last, once every session's millis are filled in.
        scheduleCountDown();
    }

    //获取titleCell对象
    private View createTitleCell(int i, SubjectSchedule subjectSchedule) {
        // Inflating with a root attaches the cell and returns titleLayout itself. The lookup below
        // therefore finds the newest cell only because every earlier cell had its id replaced by
        // setId.
        View titleCell = LayoutInflater.from(activity).inflate(R.layout.item_ms_title_cell, titleLayout);
        View subTitleLayout = titleCell.findViewById(R.id.ll_title_cell);
        TextView timeText = subTitleLayout.findViewById(R.id.tv_time);
        TextView dateText = subTitleLayout.findViewById(R.id.tv_date);
        TextView statusText = subTitleLayout.findViewById(R.id.tv_status);

        // The first cell starts in the selected style, which matches the pager's initial item 0.
        if (0 == i) {
            timeText.setTextSize(17.0F);
            timeText.setTextColor(ContextCompat.getColor(activity, R.color.red));
            dateText.setTextColor(ContextCompat.getColor(activity, R.color.red));
            statusText.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
        //初始数据
        Date nDate = new Date();
        // Start and end are cached as millis, so scheduleCountDown and refreshCurrentPage can
        // compare them with the current time without parsing again.
        Date sDate = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, subjectSchedule.getStartTime());
        Date eDate = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, subjectSchedule.getEndTime());
        subjectSchedule.setStartMillis(sDate.getTime());
        subjectSchedule.setEndMillis(eDate.getTime());
        timeText.setText(DateTimeUtils.formatDate("HH:mm", sDate));
        dateText.setText(DateTimeUtils.formatDate("MM月dd日", sDate));
        // Before the start the quota is 1. Only the first upcoming session in the list gets the
        // starting-soon label, and later ones get the preview label. handleMsList resets the flag
        // before building cells.
        if (nDate.before(sDate)) {
            if (preNoticeShown) {
                statusText.setText("预告");
            } else {
                preNoticeShown = true;
                statusText.setText("即将开始");
            }
            subjectSchedule.setQuota(1);
        } else if (nDate.after(eDate)) {
            statusText.setText("已结束");
            subjectSchedule.setQuota(3);
        } else {
            statusText.setText("抢购中");
            subjectSchedule.setQuota(2);
        }
        // When the first eight characters of a start time of at least fourteen characters equal
        // today's compact date, the date line is hidden and only the time is shown.
        String today = DateTimeUtils.formatDate(DateTimeUtils.COMPACT_DATE_PATTERN, nDate);
        if (subjectSchedule.getStartTime() != null && subjectSchedule.getStartTime().length() >= 14
                && subjectSchedule.getStartTime().substring(0, 8).equals(today)) {
            dateText.setVisibility(View.GONE);
        }

        //记录位置，点击切换页面
        subTitleLayout.setId(i);
        subTitleLayout.setTag(subjectSchedule.getSubjectId());
        subTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != viewPager.getCurrentItem()) {

                    viewPager.setCurrentItem(v.getId());
                }
            }
        });
        return subTitleLayout;
    }

    //根据页面设置样式
    private void updateTitleStyles(int currentItem) {
        //刷新标题样式
        for (int i = 0; i < titleLayout.getChildCount(); i++) {
            // Each child of titleLayout is taken to be a LinearLayout holding the three text
            // views. The selected cell gets size 17 and red, and the others get 16 in
            // ime_text_color.
            LinearLayout layout = (LinearLayout) titleLayout.getChildAt(i);
            if (i == currentItem) {
                ((TextView) layout.findViewById(R.id.tv_time)).setTextSize(17.0F);
                ((TextView) layout.findViewById(R.id.tv_time)).setTextColor(ContextCompat.getColor(activity, R.color.red));
                ((TextView) layout.findViewById(R.id.tv_date)).setTextColor(ContextCompat.getColor(activity, R.color.red));
                ((TextView) layout.findViewById(R.id.tv_status)).setTextColor(ContextCompat.getColor(activity, R.color.red));
            } else {
                ((TextView) layout.findViewById(R.id.tv_time)).setTextSize(16.0F);
                ((TextView) layout.findViewById(R.id.tv_time)).setTextColor(ContextCompat.getColor(activity, R.color.ime_text_color));
                ((TextView) layout.findViewById(R.id.tv_date)).setTextColor(ContextCompat.getColor(activity, R.color.ime_text_color));
                ((TextView) layout.findViewById(R.id.tv_status)).setTextColor(ContextCompat.getColor(activity, R.color.ime_text_color));
            }
        }
    }

    //倒计时显示
    private void updateCountDown() {
        // The countdown view is made visible even when there are no sessions, in which case
        // nothing else changes.
        countDownView.setVisibility(View.VISIBLE);
        if (!timeSlots.isEmpty()) {
            SubjectSchedule timeSlot = timeSlots.get(viewPager.getCurrentItem());
            // The session's getRegistrationType() value is passed to the image loader as the
            // background image's address, using the memory and disk cached, stretched options.
            ImageLoader.getInstance().displayImage(timeSlot.getRegistrationType(), bgImage, imageOptions);
            Date nDate = new Date();
            //初始数据
            Date sDate = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, timeSlot.getStartTime());
            Date eDate = DateTimeUtils.parseDate(DateTimeUtils.COMPACT_DATE_TIME_PATTERN, timeSlot.getEndTime());
            // Gives the same three cases as createTitleCell, from dates parsed again. reset is
            // called before each case, so a running countdown never carries over from another
            // session.
            if (nDate.before(sDate)) {
                countDownView.getTv_name().setText("距开始");
                countDownView.reset();
                countDownView.startCountDown(sDate);
            } else if (nDate.after(eDate)) {
                countDownView.getTv_name().setText("已结束");
                countDownView.reset();
                countDownView.getLl_day().setVisibility(View.GONE);
                countDownView.getLl_time().setVisibility(View.GONE);
            } else {
                countDownView.getTv_name().setText("距结束");
                countDownView.reset();
                countDownView.startCountDown(eDate);
            }
        }
    }

    //页面创建
    private View createPageView(int i, String ejyId) {
        // Inflated without a parent, so the layout's root must be the PullToRefreshListView itself
        // for the cast to work.
        PullToRefreshListView listView = (PullToRefreshListView) (LayoutInflater.from(activity).inflate(R.layout.item_ms_info, null));
        listView.setId(i);
        // Each page starts at page 0 with an empty start row. Its subject id is stored as EJYID
        // for queryMsInfo to send.
        listView.setTag(R.id.ms_lv_pageno, 0);
        listView.setTag(R.id.ms_lv_qshh, "");
        listView.setTag(R.id.ms_lv_ejyid, ejyId);
        ArrayList<HuiLifeProduct> items = new ArrayList<HuiLifeProduct>();
        // productGroups is appended in the same order as pageViews. The adapter holds this same
        // list, so changes made in onSuccess show after notifyDataSetChanged.
        productGroups.add(items);
        NativeProductAdapter pageAdapter = new NativeProductAdapter(activity, items);
        pageAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(pageAdapter);
        listView.setShowIndicator(false);
        // Only pull-down at first; onSuccess enables pull-up when SFJS says more pages exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        return listView;
    }

    //列表下拉刷新和上拉加载
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // Resets the start row and page tag, so the response clears the list and reloads from the
        // first page.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshView.setTag(R.id.ms_lv_qshh, "");
            refreshView.setTag(R.id.ms_lv_pageno, 0);
            showLoadingDialog();
            queryMsInfo(refreshView);
        }

        // Keeps the tags, so this loads the next page from the stored start row and appends it.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            showLoadingDialog();
            queryMsInfo(refreshView);
        }
    };

    /**
     * Routes a tap on a service in a product row. The product's participation comes first, then
     * whether the service allows opening, then link type, then service type.
     */
    NativeProductAdapter.ItemClickListener itemClickListener = new NativeProductAdapter.ItemClickListener() {
        @Override
        public void onClick(View view) {
            // The two tags are used as indices: the product within the current page's group, then
            // the service within that product.
            final int tagIndex = (Integer) view.getTag(R.id.native_product_one);
            final int tagIndexSub = (Integer) view.getTag(R.id.native_product_two);

            int pageSelectIndex = viewPager.getCurrentItem();
            HuiLifeProduct natiProduct = productGroups.get(pageSelectIndex).get(tagIndex);// 单个商品
            HuiLifeProduct.ServiceItem serviceItem = natiProduct.getServiceItems().get(tagIndexSub);// 服务信息
            //点击数据统计
            Map<String, String> umengParams = new HashMap<String, String>();
            if (null != serviceItem) {
                // A product that is not participating opens its own address and nothing else
                // happens.
                if (!natiProduct.isParticipated()) {
                    // 跳转到商户的自己地址
                    MerchantWebActivity.openWithUrl(activity, natiProduct.getAddress());
                    return;
                }
                // A service that may not be opened shows a default hint when its warning is empty,
                // opens the warning as a web page when it starts with "http", and otherwise shows
                // it as text.
                if (!serviceItem.isAllowNotify()) {
                    if (ObjectUtils.isEmpty(serviceItem.getWarning())) {
                        CustomDialog.showMessage(MSActivity.this, getString(R.string.hjp_unjump_hint));
                    } else if (serviceItem.getWarning().startsWith("http")) {
                        AgreementH5Activity.startAgreementWithUrl(MSActivity.this, AgreementH5Activity.CUSTOM_URL, serviceItem.getWarning());
                    } else {
                        CustomDialog.showMessage(MSActivity.this, serviceItem.getWarning());
                    }
                } else if ("nsg".equals(natiProduct.getImageUrl()) && 1 == natiProduct.getIndex()) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.showSingleButtonSimple(getResources().getString(R.string.hjp_mszt_hint), "知道了", new CustomDialog.SingleButtonListener() {
                        @Override
                        public void onOkListener() {
                        }
                    });
                } else if (!"nsg".equals(natiProduct.getImageUrl()) || 2 == natiProduct.getIndex()) {
                    // Link type is checked before service type: "3" opens HJPSecondActivity with
                    // the link, and "5" launches a new instance of this screen.
                    if ("3".equals(serviceItem.getLinkType())) {
                        HJPSecondActivity.start(activity, 0, serviceItem.getLinkUrl());
                    } else if ("5".equals(serviceItem.getLinkType())) {//跳转到秒杀专场
                        MSActivity.launch(activity);
                    } else if ("1".equals(serviceItem.getServiceType())) {
                        FunctionJumper jumper = new FunctionJumper((BaseActivity) activity);
                        if (serviceItem.isShortcut() && !ObjectUtils.isEmpty(serviceItem.getShortcutUrl())) {
                            jumper.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), serviceItem.getShortcutUrl());
                        } else {
                            jumper.openFunction(serviceItem.getLinkUrl(), serviceItem.getAgencyCode(), "");
                        }
                        umengParams.put("local", serviceItem.getServiceName());
                        MobclickAgent.onEvent(activity, "pinzhitechan", umengParams);
                    } else if ("2".equals(serviceItem.getServiceType())) {
                        FunctionJumper jumper = new FunctionJumper(MSActivity.this);
                        ServiceFunction function = new ServiceFunction();
                        function.copyFromScene(serviceItem);
                        jumper.dispatchBean(function);
                        umengParams.put("area", serviceItem.getServiceName());
                        MobclickAgent.onEvent(activity, "pinzhitechan", umengParams);
                    } else if ("3".equals(serviceItem.getServiceType())) {//h5
                        MerchantWebActivity.openWithUrl(activity, serviceItem.getLinkUrl());
                        umengParams.put("link", serviceItem.getServiceName());
                        MobclickAgent.onEvent(activity, "pinzhitechan", umengParams);
                    }
                }
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updates the countdown and title styles for the new page. A session with no loaded
            // products gets its first page requested; otherwise refreshCurrentPage updates the
            // timer's session.
            updateCountDown();
            updateTitleStyles(position);
            ArrayList<HuiLifeProduct> currentProducts = productGroups.get(position);
            if (currentProducts.isEmpty()) {
                showLoadingDialog();
                queryMsInfo(pageViews.get(position));
            } else {
                refreshCurrentPage();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Finds the smallest positive delay to any session's start or end. For example, at time 0 with
     * session 0 running from -5000 to 3000 and session 1 from 8000 to 20000, the delays are 3000,
     * 8000 and 20000, so the delay is 3000 and currentIndex is 0. A tie keeps the earlier session.
     */
    private void scheduleCountDown() {
        long nMillis = (new Date()).getTime();
        long lMillis = -1;
        for (int i = 0; i < timeSlots.size(); i++) {
            SubjectSchedule timeSlot = timeSlots.get(i);
            //更新mills
            long milSTime = timeSlot.getStartMillis() - nMillis;
            long milETime = timeSlot.getEndMillis() - nMillis;
            long validTime = minPositive(lMillis, milSTime);
            validTime = minPositive(validTime, milETime);
            if (validTime != lMillis) {
                lMillis = validTime;
                currentIndex = i;
            }
        }
        //倒计时
        if (countDownTimer != null) {
            // The previous timer is dropped, so only one timer runs at a time.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // If every start and end is already past, no timer is set.
        if (lMillis > 0) {
            Logger.log("ms_msg", "倒计时配置" + lMillis);
            // With the interval equal to the whole duration, onTick does nothing useful. onFinish
            // updates the session at that moment and schedules the next one.
            countDownTimer = new CountDownTimer(lMillis, lMillis) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    refreshCurrentPage();
                    scheduleCountDown();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Returns the smaller of two delays, where -1 means none found yet and a candidate of zero or
     * less is ignored. For example, (-1, 3000) gives 3000, (3000, 500) gives 500, and (3000, -20)
     * stays 3000.
     */
    private long minPositive(long lMillis, long tmillis) {
        long validTime = lMillis;
        if (tmillis > 0) {
            if (lMillis == -1) {
                validTime = tmillis;
            } else {
                validTime = Math.min(validTime, tmillis);
            }
        }
        return validTime;
    }

    //刷新当前页
    private void refreshCurrentPage() {
        // Returns when no timer has chosen a session yet.
        if (currentIndex < 0 || currentIndex > pageViews.size()) {
            return;
        }
        // The countdown is only redrawn when the changed session is the page on screen.
        if (currentIndex == viewPager.getCurrentItem()) {
            updateCountDown();
        }
        //更新状态
        SubjectSchedule timeSlot = timeSlots.get(currentIndex);
        // Recomputes only this session's status label and quota from the cached millis, with the
        // same three cases as createTitleCell.
        preNoticeShown = false;
        TextView statusText = (TextView) titleLayout.getChildAt(currentIndex).findViewById(R.id.tv_status);
        SubjectSchedule ts = timeSlots.get(currentIndex);
        long nMillis = (new Date()).getTime();
        if (nMillis < timeSlot.getStartMillis()) {
            if (preNoticeShown) {
                statusText.setText("预告");
            } else {
                preNoticeShown = true;
                statusText.setText("即将开始");
            }
            ts.setQuota(1);
        } else if (nMillis > timeSlot.getEndMillis()) {
            statusText.setText("已结束");
            ts.setQuota(3);
        } else {
            statusText.setText("抢购中");
            ts.setQuota(2);
        }
        List<HuiLifeProduct> products = productGroups.get(currentIndex);
        // If the session has no products loaded yet, only its title status changes.
        if (products == null || products.isEmpty()) {
            return;
        }
        // Copies the new quota onto each loaded product, so the click handler sees the session's
        // current state; then the list is redrawn.
        for (HuiLifeProduct product : products) {
            product.setIndex(ts.getQuota());
        }
        //刷新品类信息
        PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(currentIndex);
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    /**
     * Starts this screen with a plain intent and no extras. The item click listener also uses it
     * for link type "5".
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context,
                MSActivity.class);
        context.startActivity(intent);
    }
}
