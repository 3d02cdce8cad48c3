/*
 * Shows the outcome of a transfer in or out of a fund. setUpViews first sends a broadcast, then
 * binds the views and turns the title bar's right button into a "完成" (done) button. It then reads
 * the extras written by start and calls showResult, which picks the icon, headline and visible
 * sections from the status code and the labels from the direction. The done button and the back
 * key both end in onBackPressed, which reopens XLBMyFinanceActivity with a refresh request. The
 * one exception is when the static finishOnClick flag is set: the done button then only closes
 * this screen and clears the flag.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;

@SuppressWarnings("deprecation")
public class BYBTransferInOutResultActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * showResult compares these codes case-insensitively and checks F first, then P. Any other
     * status value takes the success branch.
     */
    private static String STATUS_SUCCESS = "S";
    private static String STATUS_PENDING = "P";
    private static String STATUS_FAIL = "F";

    private String productName = "";// 产品名称
    private String orderNo = "";// 投资编号

    private String amount = "";// 投资金额
    private String settleTime = "";
    private String time2 = "";
    private String time3 = "";
    private String status = ""; // 状态

    private TextView stateText;
    private TextView amountTagText;
    private TextView fundNameText;
    private TextView amountText;
    private TextView orderText;
    private TextView timeText;

    private TextView stage1Text;
    private TextView stage1Time;
    private TextView stage2Text;
    private TextView stage2Time;
    private TextView stage3Text;
    private TextView stage3Time;

    private TextView subTimeTag;
    private ImageView iconImage;
    private RelativeLayout subTimeLayout;
    private LinearLayout flowLayout;

    /**
     * Read from the "isApplyFund" extra, which defaults to true when absent. showResult uses it to
     * choose between the transfer-in and transfer-out wording.
     */
    private boolean isTransferIn;// true:转入，false:转出

    /**
     * Static, so it is shared by every instance of this screen. It is checked and reset on the
     * next done-button click.
     */
    public static boolean finishOnClick = false;
    
    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_byb_transfer_inout_result, 3);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUpViews() {
    	// Receivers registered for the action named after LCBFinanceInfoActivity's simple class
    	// name are notified each time this screen sets up. This happens before the extras are
    	// checked, so it fires even when the screen closes at once.
    	Intent intent=new Intent();
    	intent.setAction(LCBFinanceInfoActivity.class.getSimpleName());
    	sendBroadcast(intent);
        stateText = findViewById(R.id.tv_transfer_state);
        amountTagText = findViewById(R.id.tv_byb_amount_tag);
        fundNameText = findViewById(R.id.tv_fund_name);
        amountText = findViewById(R.id.tv_transfer_amount);
        orderText = findViewById(R.id.tv_transfer_order);
        timeText = findViewById(R.id.tv_transfer_time);

        stage1Text = findViewById(R.id.tv_stage_01_text);
        stage1Time = findViewById(R.id.tv_stage_01_time);
        stage2Text = findViewById(R.id.tv_stage_02_text);
        stage2Time = findViewById(R.id.tv_stage_02_time);
        stage3Text = findViewById(R.id.tv_stage_03_text);
        stage3Time = findViewById(R.id.tv_stage_03_time);

        subTimeTag = findViewById(R.id.tv_sub_time_tag);
        iconImage = findViewById(R.id.iv_transfer_icon);
        subTimeLayout = findViewById(R.id.rl_transfer_subtime);
        flowLayout = findViewById(R.id.ll_result_flow);

        // With the back button hidden, the only ways out are the done button and the system back
        // key, and both route through onClick or onBackPressed.
        getTitlebarView().getLeftBtn().setVisibility(View.GONE);
        Button right = getTitlebarView().getRightBtn();
        // The cast requires the right button to sit in a RelativeLayout. The height fills the
        // title bar and the width wraps the "完成" text.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        right.setLayoutParams(lp);
        right.setText("完成");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        // Without any extras, a toast reports the error and the screen closes. showResult is never
        // called, so the views keep their layout defaults.
        if (getIntent().getExtras() == null) {
            showShortToast("查询信息有误！")      ;
            finish();
        } else {
            // The keys match those written by start. SLJE is an amount in fen and SLSJ is a
            // compact date-time string; time2 and time3 are shown exactly as given.
            isTransferIn = getIntent().getBooleanExtra("isApplyFund", true);
            productName = getIntent().getStringExtra("CPMC");
            orderNo = getIntent().getStringExtra("TLDD");
            amount = getIntent().getStringExtra("SLJE");
            settleTime = getIntent().getStringExtra("SLSJ");
            time2 = getIntent().getStringExtra("time2");
            time3 = getIntent().getStringExtra("time3");
            status = getIntent().getStringExtra("status");
            // 初始化界面显示
            showResult();
        }
    }

    @Override
    public void onClick(View v) {
        // A click with the flag set closes only this screen and resets the flag, so the following
        // click falls back to onBackPressed.
        if (finishOnClick) {
            finishOnClick = false;
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
    	// The refresh flag is set before the start call so that XLBMyFinanceActivity reloads when
    	// it opens. finish then removes this result screen from the back stack.
    	XLBMyFinanceActivity.needRefresh = true;
    	XLBMyFinanceActivity.start(activity);
    	finish();
    }

    /**
     * 初始化界面显示
     */
    private void showResult() {

           // On failure the submit-time row and the progress flow are hidden. Pending keeps the
           // flow and hides the time row, and success shows both.
           if (status.equalsIgnoreCase(STATUS_FAIL)) {
            iconImage.setImageResource(R.drawable.hlc_icon_fail);
            stateText.setText(isTransferIn ? "转入提交失败" : "转出提交失败");
            subTimeLayout.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase(STATUS_PENDING)) {
            iconImage.setImageResource(R.drawable.hlc_icon_zrpending);
            // The pending headline is the same for transfers in and out.
            stateText.setText("交易受理成功,等待份额确认");
            subTimeLayout.setVisibility(View.GONE);
            flowLayout.setVisibility(View.VISIBLE);
        } else {
            iconImage.setImageResource(R.drawable.hlc_icon_succ);
            stateText.setText(isTransferIn ? "转入提交成功" : "转出提交成功");
            subTimeLayout.setVisibility(View.VISIBLE);
            flowLayout.setVisibility(View.VISIBLE);
        }

        // Only the title, the three stage captions, the amount tag and the submit-time tag depend
        // on direction; the rest of the screen is shared.
        if (isTransferIn) {
            getTitlebarView().setTitle("转入结果");
            stage1Text.setText("受理成功");
            stage2Text.setText("开始计算收益");
            stage3Text.setText("收益到账");
            amountTagText.setText("转入金额");
            subTimeTag.setText("转入提交时间");
        } else {
            getTitlebarView().setTitle("转出结果");
            stage1Text.setText("转出提交成功");
            stage2Text.setText("转出确认");
            stage3Text.setText("资金到账");
            amountTagText.setText("转出金额");
            subTimeTag.setText("转出提交时间");
        }

        fundNameText.setText("短期理财");
        // The amount is treated as fen and converted by MoneyFormat.fenToYuan before "元" is
        // appended, so 12345 fen stands for 123.45 yuan.
        amountText.setText(MoneyFormat.fenToYuan(amount) + "元");
        orderText.setText(orderNo);
        // settleTime is converted from the compact date-time pattern to the display pattern.
        timeText.setText(DateTimeUtils.reformatDate(
                DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                DateTimeUtils.DATE_TIME_PATTERN, settleTime));

        // Only stage 1 gets the pay_combination colour, marking it as the step already reached;
        // stages 2 and 3 keep their default colour.
        stage1Text.setTextColor(getResources().getColor(
                R.color.pay_combination));
        // The label always says "今天" (today) and shows only the HH:mm:ss part of settleTime.
        stage1Time
                .setText("今天"
                        + DateTimeUtils.reformatDate(
                                DateTimeUtils.COMPACT_DATE_TIME_PATTERN,
                                "HH:mm:ss", settleTime));
        stage1Time.setTextColor(getResources().getColor(
                R.color.pay_combination));

        stage2Time.setText(time2);
        stage3Time.setText(time3);
    }

    /**
     * Each argument goes into an extra whose key setUpViews reads back, with isTransferIn stored
     * under "isApplyFund".
     */
    public static void start(Activity a, boolean isTransferIn, String CPMC,
            String TLDD, String SLJE, String SLSJ, String time2, String time3,
            String status) {
        Intent i = new Intent(a, BYBTransferInOutResultActivity.class);
        i.putExtra("isApplyFund", isTransferIn);
        i.putExtra("CPMC", CPMC);
        i.putExtra("TLDD", TLDD);
        i.putExtra("SLJE", SLJE);
        i.putExtra("SLSJ", SLSJ);
        i.putExtra("time2", time2);
        i.putExtra("time3", time3);
        i.putExtra("status", status);
        a.startActivity(i);
    }

}
