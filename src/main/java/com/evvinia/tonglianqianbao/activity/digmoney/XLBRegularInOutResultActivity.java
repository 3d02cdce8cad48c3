/*
 * Shows the result screen once a scheduled transfer-in or a scheduled redemption has been set up.
 * setUpViews reads the four extras that startActivity writes and chooses between two sets of texts
 * by isRegularOut. It gets the months of the first two runs from DateTimeUtils, using the chosen
 * day of the month. It then sends a broadcast whose action is the simple name of XLBHomeActivity.
 * The title bar's right button leads on to the record screen, passing along the same product
 * string and assets.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonObject;

public class XLBRegularInOutResultActivity extends BaseActivity implements OnClickListener
{
    private TextView transferStateView; // 状态

    private TextView stage01View; // 详细信息：第一阶段

    private TextView stage02View; // 详细信息：第二阶段

    private TextView stage03View; // 详细信息：第三阶段

    private ImageView transferIcon;

    /**
     * Day of the month taken from the "DSRQ" extra. Both branches parse it with Integer.parseInt,
     * so a null or non-numeric value throws NumberFormatException.
     */
    private String regularDay = "";

    /**
     * Chooses the redemption texts when true and the transfer-in texts when false. onClick also
     * passes it on to the record screen.
     */
    private boolean isRegularOut = false; // 定时赎回标志

    private String productInfo;

    private PersonalAssetsVo personalAssets;

    private JsonObject productJson;

    @Override
    public void initContentView()
    {

        setContentViewWithTitlebar(R.layout.activity_xlb_transfer_in_regular_result, 3);
    }

    @Override
    public void setUpViews()
    {

        // With the left button hidden, the title bar's only way out is the right "完成" button,
        // which goes through onClick.
        getTitlebarView().getLeftBtn().setVisibility(View.GONE);

        final Button rightBtn = getTitlebarView().getRightBtn();

        // The cast assumes the right button sits in a RelativeLayout. Any other parent type would
        // make it throw ClassCastException.
        LayoutParams params = (LayoutParams) rightBtn.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.WRAP_CONTENT;

        rightBtn.setLayoutParams(params);
        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        transferStateView = findViewById(R.id.tv_transfer_state);

        stage01View = findViewById(R.id.tv_stage_01_text);

        stage02View = findViewById(R.id.tv_stage_02_text);

        stage03View = findViewById(R.id.tv_stage_03_text);

        transferIcon = findViewById(R.id.iv_transfer_icon);

        if (getIntent().getExtras() == null)
        {
            finish();
        }

        regularDay = getIntent().getStringExtra("DSRQ");
        isRegularOut = getIntent().getBooleanExtra("isRegularOut", false);
        productInfo = getIntent().getStringExtra("XLB_PRO");
        personalAssets = (PersonalAssetsVo) getIntent().getSerializableExtra("XLB_Asset");
        // If productInfo is not valid JSON, the method returns here. No title, result text or home
        // broadcast is then set or sent.
        try {
            productJson = new JsonObject(productInfo);
        } catch (JSONException e) {
            return;
        }
        if (isRegularOut)
        {
            // 定时赎回
            getTitlebarView().setTitle("定时赎回");

            transferStateView.setText("定时赎回设置成功!");

            // For regularDay "15", nextBillingMonth receives 15, and the same "15" string follows
            // "月" in the text. The second line calls billingMonthAfterNext with the same day.
            stage01View.setText("第一笔资金将在"
                    + DateTimeUtils.nextBillingMonth(Integer.parseInt(regularDay)) + "月"
                    + regularDay + "日赎回到银行卡");
            stage02View.setText("第二笔资金将在"
                    + DateTimeUtils.billingMonthAfterNext(Integer.parseInt(regularDay)) + "月"
                    + regularDay + "日赎回到银行卡");
            stage03View.setText("后续将在每月" + regularDay + "日自动赎回");
        }
        else
        {
            // 定时转入
            getTitlebarView().setTitle("定时转入");

            transferStateView.setText("定时转入设置成功!");

            stage01View.setText("第一笔资金将在"
                    + DateTimeUtils.nextBillingMonth(Integer.parseInt(regularDay)) + "月"
                    + regularDay + "日转入");
            stage02View.setText("第二笔资金将在"
                    + DateTimeUtils.billingMonthAfterNext(Integer.parseInt(regularDay)) + "月"
                    + regularDay + "日转入");
            stage03View.setText("后续将在每月" + regularDay + "日自动转入,享受收益");
        }

        // 通知首页
        Intent i = new Intent();
        // Any receiver registered for the action string "XLBHomeActivity" gets this. It runs only
        // after the texts have been set.
        i.setAction(XLBHomeActivity.class.getSimpleName());
        sendBroadcast(i);
    }

    @Override
    public void onClick(View v)
    {
        // The switch has only a default branch, so any view using this listener opens the record
        // screen; here that is only the right button. finish keeps the result screen out of the
        // back stack.
        switch (v.getId())
        {
            default:
                XLBRegularInOutRecordActivity.start(activity, isRegularOut, productInfo, personalAssets);
                finish();
                break;
        }
    }

    /**
     * Extra keys must match those read in setUpViews.
     */
    public static void startActivity(Activity activity, String DSRQ, boolean isRegularOut,
            String productInfo, PersonalAssetsVo assets)
    {
        // DSRQ must be a numeric day string, because setUpViews parses it as an int.
        Intent intent = new Intent(activity, XLBRegularInOutResultActivity.class);
        intent.putExtra("DSRQ", DSRQ);
        intent.putExtra("isRegularOut", isRegularOut);
        intent.putExtra("XLB_PRO", productInfo);
        intent.putExtra("XLB_Asset", assets);
        activity.startActivity(intent);
    }
}
