/*
 * Shows a QR payment result page built entirely from intent extras. One of the two static
 * launchers packs the extras, and setUpViews reads them into fields and fills the amount, time,
 * channel and fee rows. It then runs the bonus sections: a bounce animation that reveals the fixed
 * bonus, and the scratch award area driven by the order and random bonuses. Fixed, order and
 * random bonuses of type 1 or 2 also set flags in CacheUtils. The title bar's right button and the
 * page buttons route to onClick, which finishes the page, hides panels or opens the share board.
 */
package com.evvinia.tonglianqianbao.pay;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.ShareHelper;
import com.evvinia.tonglianqianbao.util.view.GuaGuaKa;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * The activity is its own click listener, so one onClick serves the title button and every button
 * wired in bindViews.
 */
public class QrStateActivity extends BaseActivity implements View.OnClickListener {
    private TextView resultText;
    private TextView resultHintText;
    private TextView payMoneyTitleText;
    private LinearLayout bonusHintLayout;
    private TextView bonusHintMsgText;

    private RelativeLayout payChannelLayout;// 渠道布局
    private TextView bonusAmountText;
    private TextView merchantNameText;
    private RelativeLayout orderMoneyLayout;

    private TextView orderMoneyText;
    private TextView payMoneyText;
    private TextView payUserFeeText;
    private TextView payTimeText;
    private TextView payChannelText;
    private RelativeLayout payTimeLayout;// 时间布局
    private ImageButton getBonusButton;
    private ImageButton closeButton;
    private TextView bonusHintText;
    private LinearLayout bonusBeforeLayout;
    private LinearLayout bonusAfterLayout;
    private ImageView bonusAgainImage;
    private TextView fixedAmountText;
    private TextView fixedAmountCellText;
    private TextView fixedAmountUnitText;
    private RelativeLayout guaguaAwardLayout;
    private GuaGuaKa guaGuaKaView;
    private ImageView guaguaHintImage;
    private Button startGuaButton;
    private TextView moneyText;
    private Button shareFriendsButton;
    private Button gotoKpButton;
    private Button rightButton;
    private AipApplication app;
    // 支付状态
    private String payState = "";
    // 商家名称
    private String merchantName = "";
    // 提示信息
    private String bonusHint = "";
    // 返利
    private long bonus = 0L;
    // 交易金额
    private long payMoney = 0L;
    // 是否有返利
    private boolean hasBonus = false;
    // 交易时间
    private String payTime = "";
    // 交易渠道
    private String payChannel = "";
    // 交易类型
    private String payType = "";
    // 手续费
    private long userFee = 0L;

    // 是否显示 btn_goto_kp 按钮
    private boolean isKPAllowed = false;
    // 商户号
    private String merchantId = "";

    // 随机立减是否有返利
    private boolean hasRandomBonus = false;
    // 随机立减类型
    private long randomBonusType = 0L;
    // 随机立减现金或积分金额
    private long randomBonusAmount = 0L;

    // 固定立减是否有返利
    private boolean hasFixedBonus = false;
    // 固定立减类型
    private long fixedBonusType = 0L;
    // 固定立减现金或积分金额
    private long fixedBonusAmount = 0L;

    // 订单返利是否有返利
    private boolean hasOrderBonus = false;
    // 订单返利类型
    private long orderBonusType = 0L;
    // 订单返利现金或积分金额
    private long orderBonusAmount = 0L;

    /**
     * Built in setUpViews with fixed share text that does not depend on the payment shown. onClick
     * uses it for the share button.
     */
    private ShareHelper shareHelper;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_qrstate, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();
        bindViews();
        Intent in = getIntent();
        // Without an intent, the fields keep their initial empty strings, zeros and false. An
        // absent string extra returns null, which replaces the "" default.
        if (in != null) {
        	payType = in.getStringExtra("payType");
            payState = in.getStringExtra("payState");
            merchantName = in.getStringExtra("merchantName");
            bonus = in.getLongExtra("bonus", 0);
            payMoney = in.getLongExtra("payMoney", 0);
            hasBonus = in.getBooleanExtra("hasBonus", false);
            bonusHint = in.getStringExtra("bonusHint");
            payTime = in.getStringExtra("payTime");
            payChannel = in.getStringExtra("payChannel");
            userFee = in.getLongExtra("userFee", 0L);

            hasRandomBonus = in.getBooleanExtra("hasRandomBonus", false);
            randomBonusType = in.getLongExtra("randomBonusType", 0L);
            randomBonusAmount = in.getLongExtra("randomBonusAmount", 0L);

            hasFixedBonus = in.getBooleanExtra("hasFixedBonus", false);
            fixedBonusType = in.getLongExtra("fixedBonusType", 0L);
            fixedBonusAmount = in.getLongExtra("fixedBonusAmount", 0L);

            hasOrderBonus = in.getBooleanExtra("hasOrderBonus", false);
            orderBonusType = in.getLongExtra("orderBonusType", 0L);
            orderBonusAmount = in.getLongExtra("orderBonusAmount", 0L);

            isKPAllowed = in.getBooleanExtra("isKPAllowed", false);
            merchantId = in.getStringExtra("merchantId");
        }
        String title = "";
        // Only payType "10007" gets a title. Any other value, or null, sets an empty title.
        if ("10007".equals(payType)) {
      	title = "支付结果";
      }
        
        this.getTitlebarView().setTitle(title);
        this.rightButton = this.getTitlebarView().getRightBtn();
        // The cast requires the right button's parent in the title bar to be a RelativeLayout;
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the full title-bar height, with the width
        // fitted to the 完成 text.
        params.height = -1;
        params.width = -2;
        this.rightButton.setLayoutParams(params);
        this.rightButton.setVisibility(View.VISIBLE);
        // Taps go to onClick, which dispatches on the view id.
        this.rightButton.setOnClickListener(this);
        this.rightButton.setText("完成");

        // 我要分享
        shareHelper = new ShareHelper(this);
        shareHelper.setContent("我用示例钱包缴学费刮到大奖，您也来试试", "更有学校周边商户随机立减活动等着您哦~",
                "https://shop.example/service/gateway/api/cashier.jsp");

        merchantNameText.setText(merchantName);

        // bonus is in fen. Zero or less hides both the order-amount row and the bonus hint. For
        // example, payMoney 9000 and bonus 1000 pass "10000" to fenToYuan for the order row and
        // "9000" for the pay row, showing the total before and after the bonus.
        if (bonus <= 0) {
            orderMoneyLayout.setVisibility(View.GONE);
            bonusHintLayout.setVisibility(View.GONE);
        } else {
            orderMoneyLayout.setVisibility(View.VISIBLE);
            bonusHintLayout.setVisibility(View.VISIBLE);
            // An empty hint keeps the layout's own text in the hint row.
            if (!ObjectUtils.isEmpty(bonusHint)) {
                bonusHintMsgText.setText(bonusHint);
            }
            bonusAmountText.setText(MoneyFormat.fenToYuan(bonus + ""));
            orderMoneyText.setText(MoneyFormat.fenToYuan((payMoney + bonus) + "") + "元");
        }

        // The paid amount is always written, even when it is 0.
        payMoneyText.setText(MoneyFormat.fenToYuan(payMoney + "") + "元");
        if (!ObjectUtils.isEmpty(payTime)) {
            payTimeLayout.setVisibility(View.VISIBLE);
            // payTime is converted with DateTimeUtils.DATE_TIME_PATTERN, so it is expected in the
            // compact form that helper parses.
            payTimeText.setText(DateTimeUtils.convertCompactDate(DateTimeUtils.DATE_TIME_PATTERN, payTime));
        } else {
            payTimeLayout.setVisibility(View.GONE);
        }
        if (!ObjectUtils.isEmpty(payChannel)) {
            payChannelLayout.setVisibility(View.VISIBLE);
            payChannelText.setText(payChannel);
        } else {
            payChannelLayout.setVisibility(View.GONE);
        }
        // The fee label is only ever made visible here, never hidden, so the layout's default
        // decides the zero case. A negative fee is shown as well.
        if (userFee != 0) {
            payUserFeeText.setVisibility(View.VISIBLE);
            payUserFeeText.setText("(手续费" + MoneyFormat.fenToYuan(userFee + "") + "元)");
        }

        if (hasFixedBonus) {
            // Slides the image from 2000 pixels above its place down to it (fromY -2000, toY 0),
            // bouncing over 1500 ms.
            Animation mv = new TranslateAnimation(0.0F, 0.0F, -2000.0F, 0.0F);
            mv.setDuration(1500);
            mv.setInterpolator(new BounceInterpolator());
            bonusAgainImage.startAnimation(mv);
            // The listener is attached after startAnimation. It still receives onAnimationEnd,
            // because the animation only advances on later drawn frames.
            mv.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The amount views are made visible only when the drop ends, so the figure
                    // appears after the image lands.
                    fixedAmountText.setVisibility(View.VISIBLE);
                    fixedAmountUnitText.setVisibility(View.VISIBLE);
                    fixedAmountCellText.setVisibility(View.VISIBLE);
                    // Type 1 treats the amount as cash in fen, and type 2 as a point count shown
                    // unconverted. An amount of 500 shows fenToYuan("500") with 元 for type 1, and
                    // 500 with 点 for type 2. Any other type makes the three views visible with
                    // their layout text.
                    if (fixedBonusType == 1) {
                        // Records that a cash bonus was shown. The order and random sections write
                        // the same two keys, so any of the three sections can set each flag.
                        CacheUtils.put("educationCashKey", true);
                        fixedAmountText.setText(MoneyFormat.fenToYuan(fixedBonusAmount + ""));
                        fixedAmountCellText.setText("元");
                        fixedAmountUnitText.setText("现金");
                    } else if (fixedBonusType == 2) {
                        CacheUtils.put("educationBonusKey", true);
                        fixedAmountText.setText(fixedBonusAmount + "");
                        fixedAmountCellText.setText("点");
                        fixedAmountUnitText.setText("示例积分");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });
            // The panel is shown at once while the image is still falling. The close button hides
            // it again.
            bonusAfterLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a fixed bonus only bonusBeforeLayout is hidden, and bonusAfterLayout keeps
            // its layout visibility.
            bonusBeforeLayout.setVisibility(View.GONE);
        }
        // The random bonus block below writes the same guaguaAwardLayout visibility and moneyText
        // after this one, so its outcome is what shows. With hasOrderBonus true and hasRandomBonus
        // false, the layout stays visible.
        if (hasOrderBonus) {
            // Type 1 only sets the cash flag and leaves moneyText as it is. Type 2 writes the raw
            // point count.
            if (orderBonusType == 1) {
                CacheUtils.put("educationCashKey", true);
            } else if (orderBonusType == 2) {
                CacheUtils.put("educationBonusKey", true);
                moneyText.setText(orderBonusAmount + "");
            }
            guaguaAwardLayout.setVisibility(View.VISIBLE);
        } else {
            guaguaAwardLayout.setVisibility(View.GONE);
        }

        // isKPAllowed is put by neither launcher, so it reads false and the button is hidden.
        if (isKPAllowed) {
            gotoKpButton.setVisibility(View.VISIBLE);
        } else {
            gotoKpButton.setVisibility(View.GONE);
        }

        if (hasRandomBonus) {
            if (randomBonusType == 1) {
                CacheUtils.put("educationCashKey", true);
            } else if (randomBonusType == 2) {
                CacheUtils.put("educationBonusKey", true);
                // When both the order and random bonuses are type 2, this random amount replaces
                // the order amount written above.
                moneyText.setText(randomBonusAmount + "");
            }
            guaguaAwardLayout.setVisibility(View.VISIBLE);
        } else if (!hasOrderBonus) {
            guaguaAwardLayout.setVisibility(View.GONE);
        }

        // 交易状态
        if ("1".equals(payState))
            this.resultText.setText("支付成功");
        else if ("3".equals(payState)) {
            // A payState of "3" also relabels the amount row as 订单金额 and shows the hint line. "1"
            // changes only the result text, and any other value, null included, reads as failure.
            this.resultText.setText("银行处理中...");
            this.resultHintText.setVisibility(View.VISIBLE);
            this.payMoneyTitleText.setText("订单金额：");
        } else {
            this.resultText.setText("支付失败");
        }
    }

    /**
     * Must run before setUpViews touches any view field. It wires five buttons to this activity;
     * the title button is wired in setUpViews.
     */
    private void bindViews() {
        resultText = findViewById(R.id.tv_exce_result);
        resultHintText = findViewById(R.id.tv_exce_result_hint);
        payMoneyTitleText = findViewById(R.id.tv_pay_money_title);

        bonusHintLayout = findViewById(R.id.ll_bonus_hint);
        bonusHintMsgText = findViewById(R.id.tv_bonus_hint_msg);
        payChannelLayout = findViewById(R.id.rl_pay_channel);
        bonusAmountText = findViewById(R.id.tv_bouns_amount);
        merchantNameText = findViewById(R.id.tv_merchant_name);
        orderMoneyLayout = findViewById(R.id.rl_order_money);

        // 订单金额 ，含积分 总金额
        orderMoneyText = findViewById(R.id.tv_order_money);
        payMoneyText = findViewById(R.id.tv_pay_money);
        payUserFeeText = findViewById(R.id.tv_pay_user_fee);
        payTimeText = findViewById(R.id.tv_pay_time);
        payChannelText = findViewById(R.id.tv_pay_channel);
        payTimeLayout = findViewById(R.id.rl_pay_time);

        getBonusButton = findViewById(R.id.ib_get_bonus);
        bonusBeforeLayout = findViewById(R.id.ll_get_bonus_bfo);
        bonusAfterLayout = findViewById(R.id.ll_get_bonus_aft);
        closeButton = findViewById(R.id.ibn_close);
        bonusHintText = findViewById(R.id.tv_bonus_hint);
        getBonusButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        bonusAgainImage = findViewById(R.id.iv_get_bonus_again);
        // 这是单位和数量
        fixedAmountText = findViewById(R.id.tv_fixed_amount);
        fixedAmountCellText = findViewById(R.id.tv_fixed_amount_cell);
        fixedAmountUnitText = findViewById(R.id.tv_fixed_amount_unit);

        guaguaAwardLayout = findViewById(R.id.rl_guaguale_award);
        guaGuaKaView = findViewById(R.id.view_guaguale);

        guaguaHintImage = findViewById(R.id.iv_guaguale_hint);

        startGuaButton = findViewById(R.id.btn_start_gua);
        startGuaButton.setOnClickListener(this);

        moneyText = findViewById(R.id.tv_money);

        shareFriendsButton = findViewById(R.id.btn_share_friends);
        shareFriendsButton.setOnClickListener(this);

        gotoKpButton = findViewById(R.id.btn_goto_kp);
        gotoKpButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                finish();
                break;
            case R.id.ibn_close:
                // Closing only hides the panel that setUpViews shows for a fixed bonus.
                bonusAfterLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_start_gua:
                // Starting the scratch hides the start button and the hint image. The scratch view
                // itself is not changed here.
                startGuaButton.setVisibility(View.GONE);
                guaguaHintImage.setVisibility(View.GONE);
                break;
            case R.id.btn_share_friends:
                // setUpViews builds shareHelper, so sharing depends on that having run.
                shareHelper.showShareBoardWithSms();
                break;
            default:
                break;
        }
    }

    /**
     * 打开支付结果页面
     * 
     * @param context
     *            上下文
     * @param payType
     *            交易类型
     * @param payState
     *            1 支付成功，3 银行处理中，其他支付失败
     * @param merchantName
     *            商户名称
     * @param bonus
     *            积分金额
     * @param payMoney
     *            支付金额
     * @param hasBonus
     *            是否有获得积分
     * @param bonusHint
     *            商家提示
     * @param payTime
     *            成功返回时间
     * 
     * @param payChannel
     *            成功返回的渠道，渠道
     * @param userFee
     *            手续费
     */
    public static void start(Context context, String payType, String payState, String merchantName, long bonus, long payMoney,
            boolean hasBonus, String bonusHint, String payTime, String payChannel, long userFee ) {
        // The short form does not put the bonus-section extras, isKPAllowed or merchantId. setUpViews
        // therefore reads false, 0 and null for them, and hides the scratch award, the KP button
        // and bonusBeforeLayout.
        Intent intent = new Intent(context, QrStateActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("payState", payState);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("bonus", bonus);
        intent.putExtra("payMoney", payMoney);
        intent.putExtra("hasBonus", hasBonus);
        intent.putExtra("bonusHint", bonusHint);
        intent.putExtra("payTime", payTime);
        intent.putExtra("payChannel", payChannel);
        // userFee is put as a long to match getLongExtra in setUpViews. An extra of another type
        // would make getLongExtra return its default of 0.
        intent.putExtra("userFee", userFee);
        context.startActivity(intent);
    }

    /**
     * 打开支付结果页面，带随机立减、固定立减和订单返利信息
     * 
     * @param context
     *            上下文
     * @param payType
     *            交易类型
     * @param payState
     *            1 支付成功，3 银行处理中，其他支付失败
     * @param merchantName
     *            商户名称
     * @param bonus
     *            积分金额
     * @param payMoney
     *            支付金额
     * @param hasBonus
     *            是否有获得积分
     * @param bonusHint
     *            商家提示
     * @param payTime
     *            成功返回时间
     * 
     * @param payChannel
     *            成功返回的渠道，渠道
     */
    public static void startWithAllBonuses(Context context, String payType, String payState, String merchantName, long bonus,
            long payMoney, boolean hasBonus, String bonusHint, String payTime, String payChannel, long userFee, boolean hasRandomBonus,
            long randomBonusType, long randomBonusAmount, boolean hasFixedBonus, long fixedBonusType, long fixedBonusAmount,
            boolean hasOrderBonus, long orderBonusType, long orderBonusAmount) {
        // This puts the same extras as start() plus the three bonus groups. As read in setUpViews,
        // each type is 1 for cash in fen or 2 for points.
        Intent intent = new Intent(context, QrStateActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("payState", payState);
        intent.putExtra("merchantName", merchantName);
        intent.putExtra("bonus", bonus);
        intent.putExtra("payMoney", payMoney);
        intent.putExtra("hasBonus", hasBonus);
        intent.putExtra("bonusHint", bonusHint);
        intent.putExtra("payTime", payTime);
        intent.putExtra("payChannel", payChannel);
        intent.putExtra("userFee", userFee);

        // Types and amounts are put as long because setUpViews reads them with getLongExtra. A
        // type of 1 or 2 is needed for the amount to be shown.
        intent.putExtra("hasRandomBonus", hasRandomBonus);
        intent.putExtra("randomBonusType", randomBonusType);
        intent.putExtra("randomBonusAmount", randomBonusAmount);

        intent.putExtra("hasFixedBonus", hasFixedBonus);
        intent.putExtra("fixedBonusType", fixedBonusType);
        intent.putExtra("fixedBonusAmount", fixedBonusAmount);

        intent.putExtra("hasOrderBonus", hasOrderBonus);
        intent.putExtra("orderBonusType", orderBonusType);
        intent.putExtra("orderBonusAmount", orderBonusAmount);

        // isKPAllowed and merchantId are not put here either, so setUpViews reads false and null
        // for them.
        context.startActivity(intent);
    }
}
