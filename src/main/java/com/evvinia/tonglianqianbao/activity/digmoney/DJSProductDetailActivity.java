/*
 * Shows the details of one product and runs the checks before a purchase. setUpViews reads five
 * extras, which start writes, binds the views and sends the detail query. onSuccess routes every
 * response by the action string its handler was built with: it renders the detail, judges the
 * risk-assessment result, or checks for a bound card. A purchase click first checks for a login
 * token, then runs the risk query, which ends in an expiry or mismatch dialog or opens the confirm
 * screen. The static refreshOnResume flag is set before leaving for the assessment page and makes
 * onResume run the detail query again once.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;
import com.evvinia.tonglianqianbao.adapter.bean.DJSProductDetailVo;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.DecimalFormatUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.math.RoundingMode;
import java.util.Date;

/**
 * 定期理财理财产品详情
 */
public class DJSProductDetailActivity extends BaseActivity implements
        View.OnClickListener, ApiCallback {

    private static final String TAG22 = DJSProductDetailActivity.class
            .getSimpleName();
    // 产品名称
    private String productName;
    // 产品代码
    private String productCode;

    /**
     * Cast in setUpViews. Its constants supply the user id, phone number and token used by every
     * query, by the login check and by the share link.
     */
    private AipApplication app;

    /**
     * Built from each detail response and replaced on every refresh, so later clicks read the
     * newest data. It is null until the first response arrives; the purchase click checks for this
     * before sending the risk query.
     */
    private DJSProductDetailVo productVo;

    // 接入机构标识
    private String institutionId;

    // 商户号
    private String shbhCode;

    private TextView productNameView;// 理财名
    private TextView rateView;// 预期年化收益
    private TextView startMoneyView;// 起购金额
    private TextView periodView;// 理财期限
    private TextView collectStartView;// 募集开始
    private TextView collectEndView;// 募集结束
    private TextView valueStartView;// 起息日
    private TextView valueEndView;// 到期日
    private TextView investMaxView;// 投资人数上限
    /**
     * Shows SYSHRQ converted from the compact pattern to DATE_PATTERN through reformatDate.
     */
    private TextView capitalDateView;
    /**
     * Shows HKFS exactly as received, with no date formatting.
     */
    private TextView interestDateView;
    /**
     * Enabled only when CPZT is 1. States 2 to 4 disable it, and any other state leaves it as it
     * was.
     */
    private Button purchaseButton;// 购买按钮
    // 项目介绍
    private RelativeLayout introduceLayout;
    // 支持渠道
    private RelativeLayout supportBankLayout;
    // 风险揭示书
    private RelativeLayout riskIntroduceLayout;
    // 投资人承诺函
    private RelativeLayout investorPromiseLayout;
    // 产品要素
    private RelativeLayout productPointsLayout;
    // 常见问题
    private RelativeLayout faqLayout;
    /**
     * Label over the purchase button. Its text and colour follow CPZT: the title colour when
     * buying is open, white otherwise.
     */
    private TextView purchaseTextView;
    /**
     * Made visible only in CPZT state 2, where it shows the formatted MJQSR start time.
     */
    private TextView beginHintView;

    /**
     * The title bar's right button, reused for sharing. Each detail response shows or hides it
     * according to isSFFX.
     */
    private Button shareButton;

    /**
     * Static, so other code can set it without holding this instance. Both dialogs that open the
     * assessment page set it, so returning here reloads the detail with any new risk data.
     */
    public static boolean refreshOnResume = false;
    // 风险等级
    private String riskLevel;


    /**
     * Tapping it opens the page whose address is in AQDJ inside the H5 activity.
     */
    private ImageView riskIcon;// 安全等级

    /**
     * Five stars filled from the left. The number of full stars is 6 minus the risk level, so
     * level 5 draws one full star and level 1 draws all five.
     */
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;

    /**
     * Only sets the layout. The views looked up in setUpViews exist only once this layout is in
     * place, so it has to run first.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_djs_product_detail, 3);
    }

    /**
     * Everything here runs only when the launching intent carries extras. Without them no view is
     * bound and no query is sent. The keys read are the five that start writes.
     */
    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        if (getIntent().getExtras() != null) {
            productName = getIntent().getStringExtra("CPMC");
            productCode = getIntent().getStringExtra("CPDM");
            productType = getIntent().getStringExtra("CPLX");
            institutionId = getIntent().getStringExtra("JGID");
            shbhCode = getIntent().getStringExtra("SHBH");
            // The title is fixed and does not use the CPMC extra.
            getTitleBar().setTitle("定期理财");

            // The title bar's right button is resized to 24 scaled units on each side and given
            // the share drawable. Its click is handled in onClick.
            shareButton = getTitleBar().getRightBtn();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareButton
                    .getLayoutParams();
            params.width = CommonUtils.scaleDimension(activity, 24.0F);
            params.height = CommonUtils.scaleDimension(activity, 24.0F);
            shareButton
                    .setBackgroundResource(R.drawable.ios_hxf_share);
            shareButton.setOnClickListener(this);
            productNameView = findViewById(R.id.tv_product_name);
            rateView = findViewById(R.id.tv_product_rate);
            startMoneyView = findViewById(R.id.tv_start_money);
            periodView = findViewById(R.id.tv_product_period);
            riskIcon = findViewById(R.id.iv_risk_icon);
            riskIcon.setOnClickListener(this);
            star1View = findViewById(R.id.iv_start_I);
            star2View = findViewById(R.id.iv_start_II);
            star3View = findViewById(R.id.iv_start_III);
            star4View = findViewById(R.id.iv_start_IV);
            star5View = findViewById(R.id.iv_start_V);
            collectStartView = findViewById(R.id.tv_collect_start);
            collectEndView = findViewById(R.id.tv_collect_end);
            valueStartView = findViewById(R.id.tv_value_start);
            valueEndView = findViewById(R.id.tv_value_end);
            investMaxView = findViewById(R.id.tv_invest_max);
            capitalDateView = findViewById(R.id.tv_capital_date);
            interestDateView = findViewById(R.id.tv_interest_date);
            beginHintView = findViewById(R.id.tv_begin_hint);
            purchaseTextView = findViewById(R.id.tv_purchase);
            // The document rows, the purchase button and the risk icon all send their clicks to
            // this activity's onClick switch.
            introduceLayout = findViewById(R.id.rl_project_introduce);
            purchaseButton = findViewById(R.id.btn_purchase);
            purchaseButton.setOnClickListener(this);
            introduceLayout.setOnClickListener(this);
            supportBankLayout = findViewById(R.id.rl_support_bank);
            supportBankLayout.setOnClickListener(this);
            riskIntroduceLayout = findViewById(R.id.rl_risk_introduce);
            riskIntroduceLayout.setOnClickListener(this);
            investorPromiseLayout = findViewById(R.id.rl_investor_promise);
            investorPromiseLayout.setOnClickListener(this);
            productPointsLayout = findViewById(R.id.rl_product_points);
            productPointsLayout.setOnClickListener(this);
            faqLayout = findViewById(R.id.rl_faq);
            faqLayout.setOnClickListener(this);

            // Sends the detail query. All views above must be bound before this
            // call, because the response writes into them.
            queryProductDetail();
        }
    }



    /**
     * Runs before super.onResume, so the reload request is sent at the start of the resume.
     */
    @Override
    protected void onResume() {
        // The flag is cleared before querying, so one return from the assessment page causes one
        // reload and not one on every later resume.
        if (refreshOnResume) {
            refreshOnResume = false;
            queryProductDetail();
        }
        super.onResume();
    }

    // 查询产品详情
    private void queryProductDetail() {
        // Builds the detail request from the user id and the values taken from the extras. The
        // reply comes back to onSuccess under the action doQueryDJSProductDetail.
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        json.put("CPDM", productCode);
        json.put("CPLX", productType);

        // CXRQ comes from formatDateOffset with the compact pattern and an offset of -1. It is
        // computed on every call, so a refresh sends a fresh value.
        String date = DateTimeUtils
                .formatDateOffset(DateTimeUtils.COMPACT_DATE_PATTERN, -1);
        json.put("CXRQ", date);
        json.put("JGID", institutionId);
        json.put("SHBH", shbhCode);
        json.put("CPMC", productName);
        WalletApi.invokeR1007_0002_02(activity, json,
                new ActionResponseHandler(this, "doQueryDJSProductDetail"));
    }

    @Override
    public void onRequestStart() {
        // Shows the loading dialog when a request starts; onRequestFinish dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * Set from the CPLX extra in setUpViews and sent back as CPLX in the detail query.
     */
    private String productType;

    /**
     * Branches on the action string tagged onto each request: the detail query, the
     * risk-assessment query sent by the purchase click, and the bound-card query. Any other action
     * falls through without effect.
     */
    @Override
    public void onSuccess(JsonObject json, String action) {
        if ("doQueryDJSProductDetail".equals(action)) {
            productVo = new DJSProductDetailVo(json);

            // Sharing is offered only for products whose isSFFX is true.
            if (productVo.isSFFX()) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }

            // An empty CPFXDJ defaults to 5. That draws one full star, and 5 is also the level
            // used in the purchase risk comparison and the dialog text.
            riskLevel = productVo.getCPFXDJ();
            if (ObjectUtils.isEmpty(riskLevel)) {
                riskLevel = "5";
            }
            productNameView.setText(productVo.getCPMC());
            // All further rendering needs CPLL to be present. If it is empty, only the name, the
            // share button and the risk level change, and every other view keeps what it showed
            // before.
            if (!ObjectUtils.isEmpty(productVo.getCPLL())) {
                // CPZT chooses the button state: 1 opens buying, 2 means not yet started, 3 sold
                // out, 4 collection ended. The string comparisons are exact, so a value such as 01
                // matches no branch.
                if (productVo.getCPZT().equals("1")) {
                    purchaseButton.setEnabled(true);
                    purchaseTextView.setText("立即购买");
                    purchaseTextView.setTextColor(ContextCompat.getColor(activity,
                            R.color.general_state_title));
                } else if (productVo.getCPZT().equals("2")) {
                    purchaseButton.setEnabled(false);
                    purchaseTextView.setText("即将开始");
                    purchaseTextView.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                    // 14 位的募集开始日期带有时分秒
                    String pattern;
                    // For example, a 14-character MJQSR is read with DATE_TIME_PATTERN, and an
                    // 8-character one with DATE_PATTERN.
                    if (productVo.getMJQSR().length() == 14) {
                        pattern = DateTimeUtils.DATE_TIME_PATTERN;
                    } else {
                        pattern = DateTimeUtils.DATE_PATTERN;
                    }
                    beginHintView.setText("预计于"
                            + DateTimeUtils.convertCompactDate(
                            pattern,
                            productVo.getMJQSR())
                            + "开始");
                    beginHintView.setVisibility(View.VISIBLE);
                } else if (productVo.getCPZT().equals("3")) {
                    purchaseButton.setEnabled(false);
                    purchaseTextView.setText("已售罄");
                    purchaseTextView.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                } else if (productVo.getCPZT().equals("4")) {
                    purchaseButton.setEnabled(false);
                    purchaseTextView.setText("募集已结束");
                    purchaseTextView.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                }

                // Each optional document row is shown only when its field is non-empty in this
                // response.
                if (!ObjectUtils.isEmpty(productVo.getTZCN())) {
                    investorPromiseLayout.setVisibility(View.VISIBLE);
                } else {
                    investorPromiseLayout.setVisibility(View.GONE);
                }
                if (!ObjectUtils.isEmpty(productVo.getCPYS())) {
                    productPointsLayout.setVisibility(View.VISIBLE);
                } else {
                    productPointsLayout.setVisibility(View.GONE);
                }
                // CPLL is parsed as a double and printed with two decimals, rounding half up. For
                // example, 4.5 shows as 4.50.
                double rate = Double.parseDouble(productVo.getCPLL());
                rateView.setText(DecimalFormatUtils.formatDecimal(rate, "0.00", 2, RoundingMode.HALF_UP));
                // QSJE is passed through MoneyFormat.fenToYuan and gets 元 appended. ZCQX below is
                // shown unchanged with 天 appended.
                startMoneyView
                        .setText(MoneyFormat.fenToYuan(productVo.getQSJE())
                                + "元");
                periodView.setText(productVo.getZCQX() + "天");
                // The level is matched as an exact string in half steps from 5 down to 1. For
                // example, 3.5 gives two full stars, one half star and two empty ones. A value
                // such as 4.0 or 6 matches no branch, so the stars keep their earlier images.
                if ("5".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starempty);
                    star3View.setImageResource(R.drawable.hlc_icon_starempty);
                    star4View.setImageResource(R.drawable.hlc_icon_starempty);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("4.5".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starhalf);
                    star3View.setImageResource(R.drawable.hlc_icon_starempty);
                    star4View.setImageResource(R.drawable.hlc_icon_starempty);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("4".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starempty);
                    star4View.setImageResource(R.drawable.hlc_icon_starempty);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("3.5".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starhalf);
                    star4View.setImageResource(R.drawable.hlc_icon_starempty);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("3".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starone);
                    star4View.setImageResource(R.drawable.hlc_icon_starempty);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("2.5".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starone);
                    star4View.setImageResource(R.drawable.hlc_icon_starhalf);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("2".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starone);
                    star4View.setImageResource(R.drawable.hlc_icon_starone);
                    star5View.setImageResource(R.drawable.hlc_icon_starempty);
                } else if ("1.5".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starone);
                    star4View.setImageResource(R.drawable.hlc_icon_starone);
                    star5View.setImageResource(R.drawable.hlc_icon_starhalf);
                } else if ("1".equals(riskLevel)) {
                    star1View.setImageResource(R.drawable.hlc_icon_starone);
                    star2View.setImageResource(R.drawable.hlc_icon_starone);
                    star3View.setImageResource(R.drawable.hlc_icon_starone);
                    star4View.setImageResource(R.drawable.hlc_icon_starone);
                    star5View.setImageResource(R.drawable.hlc_icon_starone);
                }
                // All four dates are converted from the compact pattern to DATE_PATTERN through
                // reformatTruncatedDate, unlike SYSHRQ below.
                collectStartView
                        .setText("募集开始\n"
                                + DateTimeUtils
                                .reformatTruncatedDate(
                                        DateTimeUtils.COMPACT_DATE_PATTERN,
                                        DateTimeUtils.DATE_PATTERN,
                                        productVo.getMJQSR()));
                collectEndView
                        .setText("募集结束\n"
                                + DateTimeUtils
                                .reformatTruncatedDate(
                                        DateTimeUtils.COMPACT_DATE_PATTERN,
                                        DateTimeUtils.DATE_PATTERN,
                                        productVo.getMJJZR()));
                valueStartView
                        .setText("起息日\n"
                                + DateTimeUtils
                                .reformatTruncatedDate(
                                        DateTimeUtils.COMPACT_DATE_PATTERN,
                                        DateTimeUtils.DATE_PATTERN,
                                        productVo.getQXRQ()));
                valueEndView
                        .setText("到期日\n"
                                + DateTimeUtils
                                .reformatTruncatedDate(
                                        DateTimeUtils.COMPACT_DATE_PATTERN,
                                        DateTimeUtils.DATE_PATTERN,
                                        productVo.getDQRQ()));
                // TZRSX is shown as received with 人 appended.
                investMaxView.setText(productVo.getTZRSX() + "人");
                capitalDateView.setText(DateTimeUtils.reformatDate(
                        DateTimeUtils.COMPACT_DATE_PATTERN,
                        DateTimeUtils.DATE_PATTERN, productVo.getSYSHRQ()));
                interestDateView.setText(productVo.getHKFS());
            }
        } else if ("doQueryLCFXExamResult".equals(action)) {
            // 风险测评有效期
            String riskEffectDate = json.getString("PCYXQZ");
            // A missing SYPCCS counts as 3 tests left and a missing LCFGLX as type 1, so a sparse
            // reply still reaches the comparison below.
            String remainingTests = json.getString("SYPCCS");
            if (ObjectUtils.isEmpty(remainingTests)) {
                remainingTests = "3";
            }
            String type = json.getString("LCFGLX");
            if (ObjectUtils.isEmpty(type)) {
                type = "1";
            }
            Date curTimeDate = new Date();
            // An assessment whose PCYXQZ, parsed in the compact pattern, is earlier than now
            // counts as expired and gets only the retest dialog. An empty PCYXQZ skips this check
            // and goes to the suitability comparison.
            if (!ObjectUtils.isEmpty(riskEffectDate)
                    && DateTimeUtils.parseDate(
                    DateTimeUtils.COMPACT_DATE_PATTERN, riskEffectDate).before(curTimeDate)) {
                CustomDialog.SingleButtonListener listener =
                        new CustomDialog.SingleButtonListener() {
                            @Override
                            public void onOkListener() {
                                // Set before opening the assessment page, so that coming back
                                // reloads the detail.
                                refreshOnResume = true;

                                // 去测评
                                AgreementH5Activity.startAgreementWithUrl(
                                        activity, 10010,
                                        AppConstants.dfsIndexUrl + "/"
                                                + app.constants.userId + "/"
                                                + app.constants.phoneNumber);
                            }
                        };
                new CustomDialog(activity).showSingleButton("", "",
                        "您的风险测评结果已经过期，请重新测评", "去测评", listener);
            } else {
                // 剩余评测次数
                int r = Integer.parseInt(remainingTests);
                // 理财风险类别
                int t = Integer.parseInt(type);
                // 产品风险等级
                double l = Double.parseDouble(riskLevel);
                CustomDialog dialog = new CustomDialog(activity);
                // Buying needs a type at least as high as the product's level. For example, type 3
                // against level 4 gives 3 < 4.0 and is blocked, while type 4 against level 3.5
                // goes on to the confirm screen.
                if (t < l) {
                    // With no tests left, the dialog offers only other products. Otherwise it also
                    // offers a retest.
                    if (r == 0) {
                        CustomDialog.SingleButtonListener listener = new CustomDialog.SingleButtonListener() {
                            @Override
                            public void onOkListener() {
                                // Opens the product list for the same merchant and institution,
                                // passed as LCSH and LCJG with type 2, then closes this screen so
                                // it is not returned to.
                                JsonObject json = new JsonObject();
                                json.put("LCSH", shbhCode);
                                json.put("LCJG", institutionId);

                                FinanceProductVo vo = new FinanceProductVo(2, json);
                                DJSFinanceListActivity.start(activity,vo);
                                finish();
                            }
                        };
                        // riskTypeNames is looked up with the raw strings, so the product level
                        // and the user type are named only when they match its keys exactly.
                        new CustomDialog(activity).showSingleButton("", "",
                                "该理财产品适合"
                                        + AppConstants.riskTypeNames
                                        .get(riskLevel)
                                        + "用户购买，您的风险承受能力测评为"
                                        + AppConstants.riskTypeNames
                                        .get(type) + ",请选择其他产品",
                                "选择其他产品",
                                listener);
                    } else {
                        CustomDialog.DoubleButtonListener listener = new CustomDialog.DoubleButtonListener() {
                            @Override
                            public void onRightBtnListener() {
                                // Same reload flag as in the expired dialog, set before the
                                // assessment page opens.
                                refreshOnResume = true;

                                // 重新测评
                                AgreementH5Activity
                                        .startAgreementWithUrl(activity,
                                                10010,
                                                AppConstants.dfsIndexUrl
                                                        + "/"
                                                        + app.constants.userId
                                                        + "/"
                                                        + app.constants.phoneNumber);
                            }

                            @Override
                            public void onLeftBtnListener() {
                                JsonObject json = new JsonObject();
                                json.put("LCSH", shbhCode);
                                json.put("LCJG", institutionId);

                                FinanceProductVo vo = new FinanceProductVo(2, json);
                                DJSFinanceListActivity.start(activity,vo);
                                finish();
                            }
                        };
                        // Left button lists other products, right button retakes the assessment.
                        dialog.showDoubleButtonWithTitles("", "", "该理财产品适合"
                                + AppConstants.riskTypeNames.get(riskLevel)
                                + "用户购买，您的风险承受能力测评为"
                                + AppConstants.riskTypeNames.get(type)
                                + ",请重新进行测评或者选择其他产品", "选择其他产品", "重新测评", listener);

                    }
                } else {
                    // A suitable user goes straight to the confirm screen with the merchant
                    // number, the institution and the loaded product.
                    DJSProductConfirmActivity.start(activity, shbhCode, institutionId, productVo);
                }
            }
        } else if ("doQueryLatestBindBankCard".equals(action)) {
            // An empty YHKH means there is no usable card. The dialog then opens AddCardActivity
            // with the phone number, SHBH as CJF_SHBH, and this class's simple name under
            // toBackActivity. A card number present leads to the confirm screen.
            String bankNo = json.getString("YHKH");
            if (ObjectUtils.isEmpty(bankNo)) {
                CustomDialog.SingleButtonListener listener = new CustomDialog.SingleButtonListener() {
                    @Override
                    public void onOkListener() {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", app.constants.phoneNumber);
                        bundle.putString("CJF_SHBH", shbhCode);
                        bundle.putString("toBackActivity",
                                DJSProductDetailActivity.class.getSimpleName());
                        startActivity4(AddCardActivity.class, bundle, false);
                    }
                };
                new CustomDialog(activity).showSingleButton("", "",
                        "您尚未绑卡或者绑定的卡不支持，请先完成绑卡", "确认", listener);

                // Ends handling after showing the dialog, so the confirm screen is not opened.
                return;
            } else {
                DJSProductConfirmActivity.start(
                        activity,
                        shbhCode,
                        institutionId,
                        productVo);
            }
        }
    }

    // 查询手机银行绑卡
    private void queryBindBankCard() {
        // Asks for the latest bound card for this user under SHBH. The reply is handled in
        // onSuccess under doQueryLatestBindBankCard.
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        json.put("SHBH", shbhCode);
        WalletApi.invokeR1007_0001_15(activity, json,
                new ActionResponseHandler(this,
                        "doQueryLatestBindBankCard"));
    }

    // 查询是否做过理财风险测评
    private void queryRiskExam() {
        // Sends the user id and the phone number as SHJ. The reply drives the expiry and
        // suitability checks in onSuccess.
        JsonObject json = new JsonObject();
        json.put("YHBH", app.constants.userId);
        json.put("SHJ", app.constants.phoneNumber);
        WalletApi.invokeR1007_0001_17(activity, json,
                new ActionResponseHandler(this, "doQueryLCFXExamResult"));
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // Every failed request, whatever its action, shows the response's message field in a
        // dialog.
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        // Shows the cancel string as a short toast whatever the action.
        showShortToast(R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        // Each document row follows one rule on its trimmed field. A value ending in .pdf opens in
        // an outside viewer through ACTION_VIEW, one starting with http opens in the H5 activity,
        // and anything else is shown as text. The .pdf test comes first, so an http link ending in
        // .pdf goes to the outside viewer.
        switch (v.getId()) {
            // 风险揭示书
            case R.id.rl_risk_introduce:
                if (productVo.getFXTS().trim().endsWith(".pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productVo.getFXTS().trim()));
                    startActivity(intent);
                } else if (productVo.getFXTS().trim().startsWith("http")) {
                    // The untrimmed value is passed here, while the .pdf branch parses the trimmed
                    // one.
                    AgreementH5Activity.startAgreementWithUrl(activity,
                            10010, productVo.getFXTS());
                } else {
                    // Text that is neither a pdf nor a link sets the static flag on
                    // ScanningResultActivity, then sends that screen the text with five leading
                    // spaces.
                    ScanningResultActivity.isProjectDesc = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "     "
                            + productVo.getFXTS());
                    startActivity4(ScanningResultActivity.class, bundle,
                            false);
                }
                break;
            case R.id.rl_faq:// 常见问题
                AgreementH5Activity.startAgreement(activity,
                        10025);
                break;
            case R.id.btn_right:// 分享
                // The share link is built from CPDM and CPLX taken from the loaded product, plus
                // the institution, the merchant number and the user id as recommendUuid,
                // concatenated as they are.
                ShareHelper sh = new ShareHelper(this);
                sh.setContent("示例支付精选理财，邀请“壕”友，享分润",
                        "多重保障，严选资产，安全防范，慧理财给您最贴心的理财服务",
                        AppConstants.djsProductDetailUrl
                                + "?CPDM="
                                + productVo.getCPDM()
                                + "&CPLX="
                                + productVo.getCPLX()
                                + "&JGID="
                                + institutionId
                                + "&SHBH="
                                + shbhCode
                                + "&recommendUuid=" + app.constants.userId);
                sh.showShareBoardWithSms();
                break;
            case R.id.iv_risk_icon:
                // Opens the page addressed by AQDJ, the same target as the risk icon field
                // describes.
                AgreementH5Activity.startAgreementWithUrl(
                        activity, 10010, productVo.getAQDJ());
                break;
            // 项目介绍
            case R.id.rl_project_introduce:
                // Same three-way rule as the risk disclosure row, applied to XMJS.
                if (productVo.getXMJS().trim().endsWith(".pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productVo.getXMJS().trim()));
                    startActivity(intent);
                } else if (productVo.getXMJS().trim().startsWith("http")) {
                    AgreementH5Activity.startAgreementWithUrl(activity,
                            10010, productVo.getXMJS());
                } else {
                    ScanningResultActivity.isProjectDesc = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "     "
                            + productVo.getXMJS());
                    startActivity4(ScanningResultActivity.class, bundle,
                            false);
                }
                break;

            // 支持渠道
            case R.id.rl_support_bank:
                // Lists the supported cards for this merchant number.
                HLCSupportCardListActivity.start(activity, shbhCode, false);
                break;
            // 投资人承诺函
            case R.id.rl_investor_promise:
                // Same three-way rule, applied to TZCN. The row is visible only when TZCN was
                // non-empty in the last response.
                if (productVo.getTZCN().trim().endsWith(".pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productVo.getTZCN().trim()));
                    startActivity(intent);
                } else if (productVo.getTZCN().trim().startsWith("http")) {
                    AgreementH5Activity.startAgreementWithUrl(activity,
                            10010, productVo.getTZCN());
                } else {
                    ScanningResultActivity.isProjectDesc = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "     "
                            + productVo.getTZCN());
                    startActivity4(ScanningResultActivity.class, bundle,
                            false);
                }
                break;
            // 产品要素
            case R.id.rl_product_points:
                // Same three-way rule, applied to CPYS.
                if (productVo.getCPYS().trim().endsWith(".pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productVo.getCPYS().trim()));
                    startActivity(intent);
                } else if (productVo.getCPYS().trim().startsWith("http")) {
                    AgreementH5Activity.startAgreementWithUrl(activity,
                            10010, productVo.getCPYS());
                } else {
                    ScanningResultActivity.isProjectDesc = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "     "
                            + productVo.getCPYS());
                    startActivity4(ScanningResultActivity.class, bundle,
                            false);
                }
                break;
            case R.id.btn_purchase:// 立即购买
                // Without a token the user is sent to login, tagged with this class's simple name.
                // With a token, the risk query runs only once a product is loaded, because its
                // result is compared with that product's level.
                if (ObjectUtils.isEmpty(app.constants.token)) {
                    LoginActivity.start(activity, DJSProductDetailActivity.class.getSimpleName());
                } else {
                    if (!ObjectUtils.isEmpty(productVo)) {
                        queryRiskExam();
                    }
                }
                break;
        }

    }


    /**
     * The arguments, jgid included, are stored under their own
     * upper-case names. setUpViews reads back exactly these five keys.
     */
    public static void start(Activity activity, String cpmc, String cpdm, String cplx, String jgid, String shbh) {
        // Each argument is stored under the same upper-case key that setUpViews reads. A null
        // argument simply leaves that extra null.
        Intent intent = new Intent(activity, DJSProductDetailActivity.class);
        intent.putExtra("CPMC", cpmc);
        intent.putExtra("CPDM", cpdm);
        intent.putExtra("CPLX", cplx);
        intent.putExtra("JGID", jgid);
        intent.putExtra("SHBH", shbh);
        activity.startActivity(intent);
    }

}
