/*
 * Shows one promotion for a merchant store and leads the user from it to the pay-code screen with
 * a suitable bank account picked. setUpViews reads the promotion id and merchant from the intent
 * and asks the server for the promotion. Each reply comes back to onSuccess, which tells requests
 * apart by the tag string given to their ActionResponseHandler. The detail reply fills the page
 * and then asks for the supporting store list. Tapping pay asks for the promotion's card rule,
 * then for the user's accounts, and matches them by bank and card type or by card-number range
 * before goToPayment runs.
 */
package com.evvinia.tonglianqianbao.activity.coupons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.account.PaycodeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.merchant.BaiduMapActivity;
import com.evvinia.tonglianqianbao.adapter.bean.CardBin;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.adapter.bean.CoupPromotionVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.util.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 惠详情
 */
public class CoupHuiDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener, ApiCallback {

    private static final String TAG = CoupHuiDetailActivity.class.getSimpleName();

    /**
     * 优惠活动图片
     */
    private ImageView huiPic;

    /**
     * 惠名称
     */
    private TextView huiName;

    /**
     * 商户名
     */
    private TextView huiStoreName;

    /**
     * 库存
     */
    private TextView huiAmount;

    /**
     * 银行卡支付
     */
    private TextView bankPay;

    /**
     * 提前预约
     */
    private TextView bookAdvance;

    /**
     * 适用银行
     */
    private TextView bankLimit;

    /**
     * 支持商户(查看支持的商户)
     */
    private TextView supportNum;

    /**
     * 优惠详情
     */
    private TextView youhuiDetail;

    /**
     * 优惠付款方式
     */
    private TextView youhuiPayment;

    /**
     * 优惠使用时间
     */
    private TextView youhuiUseTime;

    /**
     * 优惠使过期时间
     */
    private TextView youhuiExpireTime;

    /**
     * 提前预约提示
     */
    private TextView youhuiBookTip;

    /**
     * 优惠使用规则提示
     */
    private TextView youhuiRuleTip;

    /**
     * 其它优惠提示
     */
    private TextView youhuiOtherTip;

    /**
     * 支持的商户列表
     */
    private ListViewForScrollView supportStoresList;

    /**
     * 查看分店
     */
    private RelativeLayout branchLayout;

    /**
     * 提前预约
     */
    private RelativeLayout bookAdvanceLayout;

    /**
     * 适用银行
     */
    private RelativeLayout bankLimitLayout;

    /**
     * 惠支持的商户
     */
    private LinearLayout supportMerchantLayout;

    /**
     * 使用规则Layout
     */
    private LinearLayout ruleTipLayout;

    /**
     * Container for the expiry row; showPromotionDetail hides it when the promotion has no expiry
     * date.
     */
    private LinearLayout expireTimeLayout;

    /**
     * 优惠信息 商户
     */
    private ArrayList<CoupMerchantStoreVo> storeList = new ArrayList<CoupMerchantStoreVo>();

    /**
     * Adapter bound to storeList itself, so it shows at most the first two stores however many
     * arrive.
     */
    private CoupHuiDetailActivity.StoreAdapter storeAdapter;
    /**
     * 传入的商户信息
     */
    private CoupMerchantStoreVo merchant;

    /**
     * 账户信息集合
     */
    private List<AccountsInfoVo> accountList;

    /**
     * 优惠活动ID
     */
    private String promotionId;

    /**
     * 优惠活动信息
     */
    private CoupPromotionVo promotion;

    /**
     * 立即支付Button
     */
    private Button payButton;

    /**
     * 分享按钮
     */
    private Button shareButton;

    /**
     * 优惠支付layout
     */
    private LinearLayout paymentLayout;

    /**
     * 分享帮助类
     */
    private ShareHelper shareHelper;

    /**
     * Application object whose constants supply the user id, the password-free flag and the phone
     * number used by the requests and by goToPayment.
     */
    private AipApplication application;

    /**
     * 活动支持的银行编号
     */
    private String bankCode;

    /**
     * 图片选项
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ios_hxf_moren134x134)
            .showImageOnFail(R.drawable.ios_hxf_moren134x134).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    /**
     * 银行卡类型
     */
    private String cardType;

    /**
     * 银行卡号
     */
    private String accountNo;

    /**
     * 活动支持的卡BIN列表
     */
    private List<CardBin> cardBins = new ArrayList<CardBin>();

    /**
     * 扫码使用的账户来源
     */
    private int payType = 0;

    /**
     * 用于扫码的账号
     */
    private String payAccountNo = "";

    /**
     * Sets the page layout inside the shared title bar; the second argument is passed through as
     * it stands.
     */
    @Override
    public void initContentView() {
        // 设置当前的标题layout
        setContentViewWithTitlebar(R.layout.activity_coup_hui_detail, 3);
    }

    /**
     * Reads the intent extras, binds every view and listener, and only then requests the promotion
     * detail, because the reply handlers write into these views and would fail on unbound fields.
     */
    @Override
    public void setUpViews() {

        application = (AipApplication) getApplication();

        // Without a launching intent there is no promotion id to query, so the screen shows a
        // toast and closes.
        if (getIntent() == null) {
            showShortToast("");
            finish();
        } else {

            // 得到跳转到该Activity的Intent对象
            Intent intent = getIntent();
            // 获取intent对象中的参数
            promotionId = intent.getStringExtra("promotion_id");
            // 传入的商户信息
            merchant = (CoupMerchantStoreVo) intent.getSerializableExtra("merchantVo");
            huiPic = findViewById(R.id.iv_hui_pic);

            // 获取屏幕信息
            Display display = getWindowManager().getDefaultDisplay();

            // The picture fills the screen width and keeps a 640:312 shape, so its height follows
            // the width.
            LinearLayout.LayoutParams Lp = (LinearLayout.LayoutParams) huiPic.getLayoutParams();
            // 图片宽度为屏幕宽度，高度按312:640的比例
            Lp.width = display.getWidth() * 1;
            // Integer arithmetic: on a 1080-pixel-wide screen the height is 1080*312/640 =
            // 336960/640 = 526 after truncation.
            Lp.height = (display.getWidth() * 312) / 640;
            huiPic.setLayoutParams(Lp);
            huiName = findViewById(R.id.tv_hui_name);
            huiStoreName = findViewById(R.id.tv_hui_store_name);
            huiAmount = findViewById(R.id.tv_hui_amount);

            bankPay = findViewById(R.id.tv_bank_pay);
            bookAdvance = findViewById(R.id.tv_book_advance);
            bankLimit = findViewById(R.id.tv_bank_limit);
            supportNum = findViewById(R.id.tv_support_num);

            youhuiDetail = findViewById(R.id.tv_youhui_detail);
            youhuiPayment = findViewById(R.id.tv_youhui_payment);

            youhuiUseTime = findViewById(R.id.tv_youhui_usetime);
            youhuiExpireTime = findViewById(R.id.tv_youhui_expiretime);

            youhuiBookTip = findViewById(R.id.tv_youhui_booktip);
            youhuiRuleTip = findViewById(R.id.tv_youhui_ruletip);
            youhuiOtherTip = findViewById(R.id.tv_youhui_othertip);

            supportStoresList = findViewById(R.id.lv_support_stores);
            // Tapping a listed store opens that store's merchant detail screen (see onItemClick).
            supportStoresList.setOnItemClickListener(this);

            payButton = findViewById(R.id.btn_hui_pay);
            // The pay button starts the card-rule request, which is the first step of the payment
            // flow in onSuccess.
            payButton.setOnClickListener(this);

            branchLayout = findViewById(R.id.rl_branch);
            // The branch row opens the full store list; it is only made visible when there are
            // more than two stores.
            branchLayout.setOnClickListener(this);
            bookAdvanceLayout = findViewById(R.id.rl_book_advance);
            bankLimitLayout = findViewById(R.id.rl_bank_limit);

            supportMerchantLayout = findViewById(R.id.ll_support_merchant);
            // The adapter keeps a reference to storeList, so refilling that list and calling
            // notifyDataSetChanged refreshes the rows without making a new adapter.
            storeAdapter = new StoreAdapter(this.activity, storeList);
            supportStoresList.setAdapter(storeAdapter);

            ruleTipLayout = findViewById(R.id.ll_youhui_ruletip);
            expireTimeLayout = findViewById(R.id.ll_youhui_expiretime);
            paymentLayout = findViewById(R.id.ll_youhui_payment);

            // First server call; everything else on the page, store list included, follows from
            // its reply.
            requestPromotionDetail();

        }

    }

    // 设置支付密码后返回时，继续打开付款码界面
    public static boolean PaycodeState = false;

    /**
     * When the public static PaycodeState flag is true on return, the pay-code screen opens with
     * the payType and payAccountNo kept in fields from the last match, and the flag is cleared so
     * this happens once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PaycodeState) {
            PaycodeActivity.startWithPromotion(activity, promotionId, merchant.getStore_name(), payType, payAccountNo);
            PaycodeState = false;
        }
    }

    /**
     * Runs only after the detail reply has set promotion. Turns the title bar's right button into
     * a 25-unit square share icon with a 10-unit right margin, fills every field, and ends by
     * requesting the store list, which needs promotion's sysno.
     */
    private void showPromotionDetail() {
        shareButton = findViewById(R.id.btn_right);
        RelativeLayout.LayoutParams Lp = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        Lp.width = Lp.height = CommonUtils.scaleDimension(this.activity, 25);
        Lp.setMargins(0, 0, CommonUtils.scaleDimension(this.activity, 10), 0);
        shareButton.setBackgroundResource(R.drawable.ios_hxf_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);

        // 加载惠图标
        ImageLoader.getInstance().displayImage(promotion.getImg_url(), huiPic, imageOptions);

        // 优惠活动名称
        huiName.setText(promotion.getPromotion_name());

        // 库存
        huiAmount.setText(promotion.getInventory()+"");

        // Trade type "05" shows the pay button; any other value shows the bank-card label in its
        // place.
        if(promotion.getTradeType().equals("05")){
            payButton.setVisibility(View.VISIBLE);
            bankPay.setVisibility(View.GONE);
        }else{
            bankPay.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }

        // A need_order of 0 becomes an empty string and hides the booking row; 3 becomes "3". The
        // same string is later put in the booking tip even when empty.
        String bookAdvanceStr = promotion.getNeed_order() == 0 ? "" : promotion.getNeed_order() + "";
        if (ObjectUtils.isEmpty(bookAdvanceStr)) {

            bookAdvanceLayout.setVisibility(View.GONE);
        } else {

            bookAdvanceLayout.setVisibility(View.VISIBLE);
            bookAdvance.setText(bookAdvanceStr);
        }

        // The applicable-bank row is shown only when the promotion names a bank.
        if (ObjectUtils.isEmpty(promotion.getLimit_bank())) {

            bankLimitLayout.setVisibility(View.GONE);
        } else {

            bankLimitLayout.setVisibility(View.VISIBLE);
            bankLimit.setText(promotion.getLimit_bank());
        }

        // 优惠详情
        youhuiDetail.setText(replaceBarsWithNewlines(promotion.getPromotion_detail()));

        // 付款方式
        if (ObjectUtils.isEmpty(promotion.getPayTypeInfo())) {
            // No payment-method text means the whole payment section is hidden, not left blank.
            paymentLayout.setVisibility(View.GONE);
        } else {
            paymentLayout.setVisibility(View.VISIBLE);
            youhuiPayment.setText(replaceBarsWithNewlines(promotion.getPayTypeInfo()));
        }

        // 优惠使用时间
        youhuiUseTime.setText(replaceBarsWithNewlines(promotion.getUse_time()));

        // 过期时间
        if (ObjectUtils.isEmpty(promotion.getExcepte_date())) {

            // An empty expiry date hides the row; otherwise bars in the text become line breaks.
            expireTimeLayout.setVisibility(View.GONE);
        } else {

            expireTimeLayout.setVisibility(View.VISIBLE);
            youhuiExpireTime.setText(replaceBarsWithNewlines(promotion.getExcepte_date()));
        }

        // 提前预约提示
        youhuiBookTip.setText(bookAdvanceStr);

        // 使用规则提示
        if (ObjectUtils.isEmpty(promotion.getRemind_info())) {

            // The rule-tip section is shown only when there is reminder text.
            ruleTipLayout.setVisibility(View.GONE);
        } else {

            ruleTipLayout.setVisibility(View.VISIBLE);
            youhuiRuleTip.setText(replaceBarsWithNewlines(promotion.getRemind_info()));
        }

        // 其它优惠提示
        youhuiOtherTip.setText(replaceBarsWithNewlines(promotion.getWarm_tips()));

        // Chained here so the store request always has promotion's sysno available.
        requestStoreList();

    }

    /**
     * Called from the store-list reply. Because the adapter shows no more than two rows, the
     * branch row appears only when storeList holds more than two; with 3 stores it is shown, with
     * 2 it is hidden. The title and store-name label come from the merchant passed in the intent.
     */
    private void bindStoreList() {
        if (storeList.size() <= 2) {

            branchLayout.setVisibility(View.GONE);
        } else {

            branchLayout.setVisibility(View.VISIBLE);
        }
        getTitlebarView().getTextView().setTextSize(16f);
        getTitlebarView().setTitle(merchant.getStore_name());
        huiStoreName.setText(merchant.getStore_name());

        // Shows the total store count, not the two shown rows.
        supportNum.setText("查看支持的商户(" + storeList.size() + "");
    }

    /**
     * 适配器内部类
     */
    class StoreAdapter extends BaseAdapter {

        /**
         * Used only to inflate row layouts.
         */
        private Context context;

        /**
         * Same list object as storeList, so changes made by the activity show after a notify.
         */
        private List<CoupMerchantStoreVo> stores;

        public StoreAdapter(Context context, List<CoupMerchantStoreVo> stores) {
            this.context = context;
            this.stores = stores;
        }

        @Override
        public int getCount() {
            // Caps the rows at two: 5 stores give 2 rows and 1 store gives 1.
            return Math.min(stores.size(), 2);
        }

        @Override
        public Object getItem(int position) {
            // Index into the full list; with the cap above, positions are only 0 or 1.
            return this.stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard holder pattern: a new row is inflated and its views cached in the tag, and a
         * recycled row reuses the cached holder, so every value must be set again on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                // Inflated without a parent, so the row's own root layout parameters are not
                // applied from the list.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_coup_hui_detail, null);
                viewHolder.storeName = convertView.findViewById(R.id.tv_support_store_name);
                viewHolder.address = convertView.findViewById(R.id.tv_support_store_addr);
                viewHolder.distance = convertView.findViewById(R.id.tv_support_store_distance);
                viewHolder.phoneIcon = convertView.findViewById(R.id.iv_support_store_phone);
                viewHolder.phoneGreyIcon = convertView.findViewById(R.id.iv_support_store_phone_grey);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listeners below can capture the store for this row.
            final CoupMerchantStoreVo store = this.stores.get(position);

            viewHolder.storeName.setText(store.getStore_name());
            viewHolder.address.setText(store.getAddress());

            // Empty distance stays empty; 1000 or more is divided by 1000 with one decimal; above
            // 0 and under 1000 is rounded to a whole number; 0 or less stays empty.
            String distanceValue = "";
            if (ObjectUtils.isEmpty(store.getDistance())) {
                distanceValue = "";
            } else if (Double.parseDouble(store.getDistance()) >= 1000) {
                // Example: 1234 gives 1.234, times 10 is 12.34, rounded to 12, divided by 10 gives
                // "1.2"; 356.7 would take the branch below and give "357".
                distanceValue = ((double) Math.round(((float) Double.parseDouble(store.getDistance())) / 1000 * 10)) / 10 + "";
            } else if (Double.parseDouble(store.getDistance()) > 0) {
                distanceValue = Math.round(Double.parseDouble(store.getDistance())) + "";
            }
            viewHolder.distance.setText(distanceValue);

            // Tapping the distance opens the map screen at the store's coordinates, with an empty
            // title when the store name is null.
            viewHolder.distance.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A zero or negative longitude or latitude is treated as unknown, so no map is
                    // opened.
                    if (Double.parseDouble(store.getLng()) <= 0 || Double.parseDouble(store.getLat()) <= 0) {
                        return;
                    }

                    // 将经纬度传到地图，查看地点
                    BaiduMapActivity.start(activity, Double.parseDouble(store.getLng()), Double.parseDouble(store.getLat()),
                            store.getStore_name() == null ? "" : store.getStore_name());
                }
            });

            // Both icons are reset on every bind so a recycled row does not keep the active phone
            // icon from an earlier store with a phone number.
            viewHolder.phoneGreyIcon.setVisibility(View.VISIBLE);
            viewHolder.phoneIcon.setVisibility(View.GONE);
            if (!ObjectUtils.isEmpty(store.getService_tel())) {

                viewHolder.phoneIcon.setVisibility(View.VISIBLE);
                viewHolder.phoneGreyIcon.setVisibility(View.GONE);
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                viewHolder.phoneIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("" + store.getService_tel()));
                        startActivity(intent);

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Caches one row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        TextView storeName;
        TextView address;
        TextView distance;
        ImageView phoneIcon;
        ImageView phoneGreyIcon;
    }

    /**
     * 查询商户的支持的银行 cards
     */
    private int matchCardBinAccount() {

        // Checks each card-number range in cardBins order against each account, using only the
        // first six digits of the range ends and of the account number, read as numbers. The first
        // hit stores that account's number in accountNo and returns its type; 0 means none
        // matched. Example: range 622000 to 622999 and account 6222… gives 622212, which is
        // inside. Each string must be numeric and at least six characters long, and accountList
        // must be filled first.
        int payAccountType = 0;
        for (int i = 0; i < cardBins.size(); i++) {
            String cardBinStart = cardBins.get(i).getCard_bin_begin().substring(0, 6);
            String cardBinEnd = cardBins.get(i).getCard_bin_end().substring(0, 6);

            for (int j = 0; j < accountList.size(); j++) {

                String cardNo = accountList.get(j).getAccountNo().substring(0, 6);
                // Longs make the comparison numeric, so "622100" is above "622099" whatever the
                // string lengths.
                long startBin = Long.parseLong(cardBinStart);
                long endBin = Long.parseLong(cardBinEnd);
                long cardNoBin = Long.parseLong(cardNo);
                if (cardNoBin >= startBin    // 匹配卡号
                        && cardNoBin <= endBin) {

                    payAccountType = accountList.get(j).getaType();
                    accountNo = accountList.get(j).getAccountNo();
                    return payAccountType;
                }
            }
        }
        return payAccountType;
    }

    /**
     * 查询商户的支持的银行 cardType，BankCode
     */
    private int findMatchingAccount(String _bandCode, String cardType) {
        // Returns the type of the first account whose bank code equals the bankCode field and
        // whose card type equals cardType, where an empty cardType accepts any card type. On a
        // match accountNo is set as a side effect; 0 is returned when nothing matches.
        int payAccountType = 0;
        for (int i = 0; i < accountList.size(); i++) {

            if (accountList.get(i).getBankCode().equals(bankCode) && (accountList
                    .get(i).getCardType().equals(cardType) || "".equals(cardType))) {
                accountNo = accountList.get(i).getAccountNo();

                payAccountType = accountList.get(i).getaType();

                break;
            }
        }
        return payAccountType;
    }

    /**
     * 把|替换为换行
     */
    private String replaceBarsWithNewlines(String str) {

        // Null or empty input gives "", so callers can set the text directly; "a|b|c" becomes
        // three lines.
        if (ObjectUtils.isEmpty(str)) {
            return "";
        } else {
            StringBuffer result = new StringBuffer();
            char[] tmp_char = str.toCharArray();
            for (int i = 0; i < tmp_char.length; i++) {
                if ("|".equals(String.valueOf(tmp_char[i]))) {
                    result.append("\n");
                } else {
                    result.append(tmp_char[i]);
                }
            }
            return result.toString();
        }
    }

    // ********************与服务交互********************

    /**
     * 查询优惠活动详情
     */
    private void requestPromotionDetail() {
        // The tag string passed to ActionResponseHandler is the one onSuccess compares against, so
        // both must stay the same text or the reply is ignored.
        JsonObject httpParams = new JsonObject();
        httpParams.putString("promotion_id", promotionId);
        WalletApi.queryPromotionDetail(activity, httpParams,
                new ActionResponseHandler(this, "查询优惠活动详情"));
    }

    /**
     * 查询优惠活动详情中商户列表
     */
    private void requestStoreList() {

        // Needs promotion already loaded for its sysno; distance -1 and the empty location fields
        // are sent as fixed values.
        JsonObject httpParams = new JsonObject();
        httpParams.putInt("promotion_sysno", promotion.getPromotion_sysno());
        httpParams.putInt("distance", -1);
        httpParams.putString("lng", "");
        httpParams.putString("lat", "");
        httpParams.putString("area_codeid", "");
        // http请求
        WalletApi.queryPromotionStoreList(activity, httpParams,
                new ActionResponseHandler(this, "查询优惠活动详情中商户列表"));
    }

    /**
     * Asks which card rule the promotion uses; onSuccess branches on card_bin_type in the reply.
     */
    private void requestCardBins() {
        JsonObject parnm = new JsonObject();
        parnm.putString("promotion_id", promotionId);

        WalletApi.queryPromotionCardBins(activity, parnm,
                new ActionResponseHandler(this, "查询优惠活动支持的cardBin列表"));
    }

    /**
     * Same query as requestAccountsByCardType; only the tag differs, and that tag makes onSuccess
     * match the accounts by card-number range.
     */
    private void requestAccountsByCardNo() {
        JsonObject httpparams = new JsonObject();
        httpparams.putString("", application.constants.userId);
        WalletApi.queryAccountInfo(activity, httpparams,
                new ActionResponseHandler(this, "获取用户名下的账户信息并比较特定卡号段"));
    }

    /**
     * Identical request whose tag makes onSuccess match the accounts by bank code and card type
     * instead.
     */
    private void requestAccountsByCardType() {
        JsonObject httpparams2 = new JsonObject();
        httpparams2.putString("", application.constants.userId);
        WalletApi.queryAccountInfo(activity, httpparams2,
                new ActionResponseHandler(this, "获取用户名下的账户信息并比较特定卡种类型"));
    }

    /**
     * One handler for the pay button, the branch row and the title-bar share button, told apart by
     * view id.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hui_pay:

                requestCardBins();
                break;

            case R.id.rl_branch:
                // Opens the branch list for this promotion's sysno; needs promotion loaded, since
                // the row is only shown once the store list has been bound.
                CoupMerchantBranchActivity.start(activity, "", promotion.getPromotion_sysno(), 0);
                break;

            case R.id.btn_right:

                // Share text is the store name, address and phone number on separate lines, and
                // the link is the promotion URL constant followed by the promotion id.
                shareHelper = new ShareHelper(this);
                String url = AppConstants.couponPromotionUrl + promotionId;
                shareHelper.setContent(promotion.getPromotion_name(), merchant.getStore_name() + "\n" + merchant.getAddress() +
                        "\n" + merchant.getService_tel(), url);
                shareHelper.showShareBoardWithCallback();
                break;
            default:
                break;
        }
    }

    /**
     * 显示：打开进度条。
     */
    @Override
    public void onRequestStart() {
        // A loading dialog is shown for the whole time each request is running.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * 请求成功回调
     */
    @Override
    public void onSuccess(JsonObject response, String method) {

        // Routes each reply by the tag of the request that produced it; each branch below matches
        // one request method.
        if ("查询优惠活动详情".equals(method)) {

            if (ObjectUtils.isEmpty(response)) {
                showShortToast("查询活动详情为空");

            } else {

                // The promotion object is built from the reply before the view fill, which reads
                // it throughout.
                promotion = new CoupPromotionVo(response);

                showPromotionDetail();
            }

            // 查询优惠活动详情中商户列表
        } else if ("查询优惠活动详情中商户列表".equals(method)) {

            if (ObjectUtils.isEmpty(response)) {

                // An empty store reply still shows the supporting-merchant section, and
                // bindStoreList is not called.
                supportMerchantLayout.setVisibility(View.VISIBLE);
            } else {

                JsonArray storeArray = response.getJsonArray("MerchantStoreList");
                // Cleared before refilling so a repeated reply does not duplicate stores.
                storeList.clear();
                if (storeArray.length() != 0) {

                    for (int i = 0; i < storeArray.length(); i++) {

                        CoupMerchantStoreVo store = new CoupMerchantStoreVo(storeArray.getJsonObject(i));
                        storeList.add(store);
                    }

                    // The adapter is notified only when stores arrived, but bindStoreList runs in
                    // both cases so the count and branch row are updated.
                    storeAdapter.notifyDataSetChanged();
                }
                bindStoreList();
            }

            // 查询优惠活动支持的cardBin列表
        } else if ("查询优惠活动支持的cardBin列表".equals(method)) {
            if (!ObjectUtils.isEmpty(response)) {
                // Type 0 needs no account match; type 1 matches by bank and card type; type 2
                // matches by card-number range; any other value does nothing.
                switch (response.getInt("card_bin_type")) {
                    case 0:
                        // Goes straight to payment with payType 4 and no chosen account.
                        payType = 4;
                        payAccountNo = "";
                        goToPayment();
                        break;
                    case 1:// 卡种类型
                        // Kept in fields because findMatchingAccount runs later, in the reply to
                        // the account request.
                        bankCode = response.getString("BankID");
                        cardType = response.getString("BankCardType");
                        requestAccountsByCardType();
                        break;
                    case 2:// 卡号段
                        JsonArray cardBinArray = response.getJsonArray("CardBinList");
                        if (cardBinArray != null) {
                            // Refilled from scratch so ranges from an earlier tap are not mixed
                            // in.
                            cardBins.clear();
                            for (int i = 0; i < cardBinArray.length(); i++) {
                                CardBin _cardBin = new CardBin(cardBinArray.getJsonObject(i));
                                cardBins.add(_cardBin);
                            }

                            requestAccountsByCardNo();
                        }
                        break;

                    default:
                        break;
                }
            }
            // 获取用户名下的账户信息并比较特定卡号段
        } else if ("获取用户名下的账户信息并比较特定卡号段".equals(method)) {

            // Rebuilds accountList from the bank-card array on each reply, keeping only accounts
            // that do not need SMS verification, then matches by card-number range.
            JsonArray bankCards = response.getJsonObject("").getJsonArray("BANKCARD");
            accountList = new ArrayList<AccountsInfoVo>();
            if (bankCards != null && bankCards.length() > 0) {

                for (int i = 0; i < bankCards.length(); i++) {
                    JsonObject bankcard = bankCards.getJsonObject(i);
                    AccountsInfoVo accountInfo = new AccountsInfoVo(0, "");
                    accountInfo.setBankcard(bankcard);

                    // 过滤掉需要短信验证的账户
                    if (!accountInfo.isSmsPayVerify())
                    {
                        // Only accounts that pass the SMS check can be picked for payment.
                        accountList.add(accountInfo);
                    }
                }
            }
            // 查询商户支持的银行卡
            int payAccountType = matchCardBinAccount();

            // 没有可用银行卡时提示绑卡
            if (payAccountType == 0) {
                // With no matching account a two-button dialog offers to bind a card: the right
                // button opens the add-card screen, the left button continues to payment with
                // payType 0 and no account.
                new CustomDialog(activity).showDoubleButtonWithTitles(
                        "", "",
                        "暂无支持该活动的可用银行卡，立即绑卡参加？",
                        "", "", new CustomDialog.DoubleButtonListener() {

                            @Override
                            public void onRightBtnListener() {
                                openActivity(AddCardActivity.class, false);
                            }

                            @Override
                            public void onLeftBtnListener() {
                                payType = 0;
                                payAccountNo = "";
                                goToPayment();
                            }
                        });

            } else {
                // The matched account's type and number become the values passed on to the
                // pay-code screen.
                payType = payAccountType;
                payAccountNo = accountNo;
                goToPayment();
            }

            // 获取用户名下的账户信息并比较特定卡种类型
        } else if ("获取用户名下的账户信息并比较特定卡种类型".equals(method)) {

            // Same account parsing and SMS filter as the card-range branch, followed by bank and
            // card-type matching instead.
            JsonArray bankCards = response.getJsonObject("").getJsonArray("BANKCARD");
            accountList = new ArrayList<AccountsInfoVo>();
            if (bankCards != null && bankCards.length() > 0) {

                for (int i = 0; i < bankCards.length(); i++) {
                    JsonObject bankcard = bankCards.getJsonObject(i);
                    AccountsInfoVo accountInfo = new AccountsInfoVo(0, "");
                    accountInfo.setBankcard(bankcard);

                    // 过滤掉需要短信验证的账户
                    if (!accountInfo.isSmsPayVerify())
                    {
                        accountList.add(accountInfo);
                    }
                }
            }
            // 查询商户支持的银行卡
            int payAccountType = findMatchingAccount(bankCode, cardType);

            // 没有可用银行卡时提示绑卡
            if (payAccountType == 0) {
                // Same bind-card choice as in the card-range branch when no account qualifies.
                new CustomDialog(activity).showDoubleButtonWithTitles(
                        "", "",
                        "暂无支持该活动的可用银行卡，立即绑卡参加？",
                        "", "",new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                openActivity(AddCardActivity.class, false);
                            }

                            @Override
                            public void onLeftBtnListener() {
                                payType = 0;
                                payAccountNo = "";
                                goToPayment();
                            }
                        });

            } else {
                // The matched account is passed on just as in the card-range branch.
                payType = payAccountType;
                payAccountNo = accountNo;
                goToPayment();
            }
        }
    }

    /**
     * 功能描述: http请求服务端错误回调方法
     */
    @Override
    public void onFailure(JsonObject response, String method) {

        // Any failed request shows a message dialog with its method tag.
        CustomDialog.showMessage(activity, method + "");
    }

    @Override
    public void onResponse(String action) {
        // Shows the cancel string as a toast whatever the action is.
        showShortToast(R.string.cancel);
    }

    /**
     * Puts the id and merchant under the same keys that setUpViews reads, so the keys must stay in
     * step.
     */
    public static final void launch(Activity activity, String id, CoupMerchantStoreVo merchant) {
        Intent intent = new Intent(activity, CoupHuiDetailActivity.class);
        Bundle mybundle = new Bundle();
        mybundle.putString("promotion_id", id);
        mybundle.putSerializable("merchantVo", merchant);
        intent.putExtras(mybundle);
        activity.startActivity(intent);
    }

    /**
     * The first use goes through PayPasswordActivity, naming this class as toGoActivity. The
     * first-use flag is global when password-free pay is on and kept per phone number when it is
     * off; both default to true when never stored. Once the flag is false the pay-code screen
     * opens directly with the chosen payType and account.
     */
    private void goToPayment() {
        if ((application.constants.freePasswordEnabled && CacheUtils.getBoolean("paycodeFirstAndFree", true)) ||
                (!application.constants.freePasswordEnabled && CacheUtils.getBoolean("paycodeFirstAndNofree" + application.constants.phoneNumber, true))) {
            // 第一次去扫码，首先跳转到设置支付密码
            Bundle mybundle = new Bundle();
            mybundle.putString("toGoActivity", CoupHuiDetailActivity.class.getName());
            openActivity(PayPasswordActivity.class, mybundle, false);
        } else {
            PaycodeActivity.startWithPromotion(activity, promotionId, merchant.getStore_name(), payType, payAccountNo);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the full storeList; because only two rows are shown, only the first
        // two stores can be opened here.
        CoupMerchantDetailActivity.start(activity, storeList.get(position).getStore_sysno());
    }
}
