/*
 * Shows the limits for four authentication levels as collapsible sections and marks the user's
 * current level. setUpViews binds each level's views and header click handlers, parses the JSON
 * passed in the intent extra "allLevelInfo", and hands each level's array to showLimits.
 * showLimits points the shared detail TextView fields at that level's views and fills them
 * according to each entry's trade type. showLevelIcon then shows the current level's icon, read
 * from app.constants, and collapses the limit sections of lower levels. A header tap toggles its
 * level's section, and onSuccess opens CheckLimitsDetailActivity with the response data.
 */
package com.evvinia.tonglianqianbao.activity.authentication;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.HLCSupportCardListActivity;
import com.evvinia.tonglianqianbao.constant.PayLimitsInfo;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 更多(查看全部认证限额)
 */
public class CheckAllLimitsActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Containers for levels one to four; each level's icon, detail text, limit texts and toggled
     * section are looked up inside its container.
     */
    private LinearLayout levelOneLayout;
    private LinearLayout levelTwoLayout;
    private LinearLayout levelThreeLayout;
    private LinearLayout levelFourLayout;
    // 充值详情
    private TextView chargeDetailText;
    // 提现详情
    private TextView withdrawDetailText;
    // 每笔转账提示信息
    private TextView transferDetailText;
    // 每日转账提示信息
    private TextView transferDetailTwoText;
    // 消费
    private TextView consumeDetailText;
    // 等级 1展开/收起 部分
    private LinearLayout limitsInfoOneLayout;
    private ImageView levelOneIcon;
    private TextView detailOneText;
    // 等级 2展开/收起 部分
    private LinearLayout limitsInfoTwoLayout;
    private ImageView levelTwoIcon;
    private TextView detailTwoText;

    // 等级3展开/收起 部分
    private LinearLayout limitsInfoThreeLayout;
    private ImageView levelThreeIcon;
    private TextView detailThreeText;
    // 等级４展开/收起 部分
    private LinearLayout limitsInfoFourLayout;
    private ImageView levelFourIcon;
    private TextView detailFourText;
    private AipApplication app;

    // 等级一展开部分按钮
    private RelativeLayout levelOneButton;
    // 等级二展开部分按钮
    private RelativeLayout levelTwoButton;
    // 等级三展开部分按钮
    private RelativeLayout levelThreeButton;
    // 等级四展开部分按钮
    private RelativeLayout levelFourButton;
    // 当前认证等级
    private Long currentLevel = 0L;

    private LinkedList<Long> tradeLimits = new LinkedList<Long>();
    /**
     * Both lists are cleared at the start of each showLimits call; showConsumeLimit takes its
     * maximum and minimum from consumeLimits.
     */
    private LinkedList<Long> consumeLimits = new LinkedList<Long>();

    /**
     * Only sets the layout; the views in it are looked up in setUpViews.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_my_authentication_alllimits, 3);
    }

    @Override
    public void setUpViews() {
        // Must be assigned before the end of this method, where showLevelIcon is driven by
        // app.constants.authLevel.
        app = (AipApplication) getApplication();
        getTitlebarView().setTitle(R.string.all_limits_title);
        levelOneLayout = findViewById(R.id.ll_real_name_I);
        levelTwoLayout = findViewById(R.id.ll_real_name_II);
        levelFourLayout = findViewById(R.id.ll_real_name_IV);
        levelThreeLayout = findViewById(R.id.ll_real_name_III);

        // 初始化等级１布局中元素
        limitsInfoOneLayout = levelOneLayout.findViewById(R.id.ll_limits_info_I);
        levelOneIcon = levelOneLayout.findViewById(R.id.iv_level_I);
        detailOneText = levelOneLayout.findViewById(R.id.tv_details_I);

        // 初始化等级2布局中元素
        limitsInfoTwoLayout = levelTwoLayout.findViewById(R.id.ll_limits_info_II);
        levelTwoIcon = levelTwoLayout.findViewById(R.id.iv_level_II);
        detailTwoText = levelTwoLayout.findViewById(R.id.tv_details_II);

        // 初始化等级3布局中元素
        limitsInfoThreeLayout = levelThreeLayout.findViewById(R.id.ll_limits_info_III);
        levelThreeIcon = levelThreeLayout.findViewById(R.id.iv_level_III);
        detailThreeText = levelThreeLayout.findViewById(R.id.tv_details_III);

        // 初始化等级4布局中元素
        limitsInfoFourLayout = levelFourLayout.findViewById(R.id.ll_limits_info_IV);
        levelFourIcon = levelFourLayout.findViewById(R.id.iv_level_IV);
        detailFourText = levelFourLayout.findViewById(R.id.tv_details_IV);
        // 等级1、2、3、4 的展开/收起按钮,为它们加上监听器

        levelOneButton = findViewById(R.id.rl_level_I);
        // Clicks on all four header rows go to onClick. Levels one and two are found from the
        // activity root, while levels three and four are searched inside their containers.
        levelOneButton.setOnClickListener(this);
        levelTwoButton = findViewById(R.id.rl_level_II);
        levelTwoButton.setOnClickListener(this);
        levelThreeButton = levelThreeLayout.findViewById(R.id.rl_level_III);
        levelThreeButton.setOnClickListener(this);
        levelFourButton = levelFourLayout.findViewById(R.id.rl_level_IV);
        levelFourButton.setOnClickListener(this);

        // finish() only schedules the activity to close, so execution carries on to the extras
        // lookup below.
        if (getIntent() == null) {
            showShortToast("请求数据为空");
            finish();
        }

        JsonObject allLevelInfo = null;
        // Malformed JSON shows the exception's message and returns, so no limits are filled and no
        // level icon is shown.
        try {
            allLevelInfo = new JsonObject(getIntent().getExtras().getString("allLevelInfo"));
        } catch (JSONException e) {
            showShortToast(e.getMessage());
            return;
        }

        // 显示等级
        showAllLimits(allLevelInfo);

        // The current level comes from the shared application constants, not from the intent.
        currentLevel = app.constants.authLevel;

        showLevelIcon(currentLevel);

    }

    /**
     * 显示当前等级之前的小绿点
     *
     * @param currentLevel
     *            当前级别
     */
    private void showLevelIcon(Long currentLevel) {
        // Converts the Long to an int through its string form: 3L becomes "3" and then 3, which
        // shows level three's icon and hides the limit sections of levels one and two. Any value
        // outside 1 to 4 changes nothing.
        switch (Integer.valueOf(currentLevel + "").intValue()) {
            case 1:
                levelOneIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                limitsInfoOneLayout.setVisibility(View.GONE);
                levelTwoIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                limitsInfoOneLayout.setVisibility(View.GONE);
                limitsInfoTwoLayout.setVisibility(View.GONE);
                levelThreeIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                limitsInfoOneLayout.setVisibility(View.GONE);
                limitsInfoTwoLayout.setVisibility(View.GONE);
                limitsInfoThreeLayout.setVisibility(View.GONE);
                levelFourIcon.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 显示不同等级的认证限额
     *
     * @param allLevelInfo
     */
    private void showAllLimits(JsonObject allLevelInfo) {
        // An empty object shows a toast and finishes. Otherwise levels one to four are each filled
        // from their own array key, one after another.
        if (ObjectUtils.isEmpty(allLevelInfo)) {
            showShortToast("限额信息为空");
            finish();

        } else {
            // Each call retargets the shared detail fields and finishes its own level before the
            // next call starts, so the calls do not overwrite each other's views.
            showLimits(allLevelInfo.optJsonArray("YIJEDLB"), 1);
            showLimits(allLevelInfo.optJsonArray("ERJEDLB"), 2);
            showLimits(allLevelInfo.optJsonArray("SAJEDLB"), 3);
            showLimits(allLevelInfo.optJsonArray("SIJEDLB"), 4);
        }

    }

    /**
     * 显示每类装换限额信息
     *
     * @param limitsDetail
     *            限额信息
     * @param levels
     *            级别
     */
    private void showLimits(JsonArray limitsDetail, int levels) {

        // A level with no entries keeps its layout's initial texts, and the shared fields are not
        // retargeted for it.
        if (ObjectUtils.isEmpty(limitsDetail) || limitsDetail.length() <= 0) {
            return;

        }

        // Points the five shared TextView fields at this level's views. A level outside 1 to 4
        // keeps whatever targets the previous call set, or null on the first call.
        switch (levels) {
            case 1:
                chargeDetailText = levelOneLayout.findViewById(R.id.tv_limits_charge_detail_I);
                withdrawDetailText = levelOneLayout.findViewById(R.id.tv_limits_withdraw_detail_I);
                transferDetailText = levelOneLayout.findViewById(R.id.tv_limits_transfer_detail_01_I);
                transferDetailTwoText = levelOneLayout.findViewById(R.id.tv_limits_transfer_detail_02_I);

                consumeDetailText = levelOneLayout.findViewById(R.id.tv_limits_consume_detail_I);
                break;
            case 2:
                chargeDetailText = levelTwoLayout.findViewById(R.id.tv_limits_charge_detail_II);
                withdrawDetailText = levelTwoLayout.findViewById(R.id.tv_limits_withdraw_detail_II);
                transferDetailText = levelTwoLayout.findViewById(R.id.tv_limits_transfer_detail_01_II);
                transferDetailTwoText = levelTwoLayout.findViewById(R.id.tv_limits_transfer_detail_02_II);

                consumeDetailText = levelTwoLayout.findViewById(R.id.tv_limits_consume_detail_II);

                break;

            case 3:
                chargeDetailText = levelThreeLayout.findViewById(R.id.tv_limits_charge_detail_III);
                withdrawDetailText = levelThreeLayout.findViewById(R.id.tv_limits_withdraw_detail_III);
                transferDetailText = levelThreeLayout.findViewById(R.id.tv_limits_transfer_detail_01_III);
                transferDetailTwoText = levelThreeLayout.findViewById(R.id.tv_limits_transfer_detail_02_III);
                consumeDetailText = levelThreeLayout.findViewById(R.id.tv_limits_consume_detail_III);
                break;
            case 4:
                chargeDetailText = levelFourLayout.findViewById(R.id.tv_limits_charge_detail_IV);
                withdrawDetailText = levelFourLayout.findViewById(R.id.tv_limits_withdraw_detail_IV);
                transferDetailText = levelFourLayout.findViewById(R.id.tv_limits_transfer_detail_01_IV);
                transferDetailTwoText = levelFourLayout.findViewById(R.id.tv_limits_transfer_detail_02_IV);
                consumeDetailText = levelFourLayout.findViewById(R.id.tv_limits_consume_detail_IV);
                break;
            default:
                break;
        }

        tradeLimits.clear();
        consumeLimits.clear();
        // Each flag lets only the first entry of its trade type write text, so later entries with
        // the same code are ignored. The consume codes have no flag, but they all write the same
        // fixed text.
        int flagCharge = 0;
        int flagWithdraw = 0;
        int flagTransfer = 0;
        int flagTransfer2 = 0;
        for (int pos = 0; pos < limitsDetail.length(); pos++) {
            PayLimitsInfo limitsInfo = new PayLimitsInfo(limitsDetail.optJsonObject(pos));

            // A day limit that is empty or 0 shows "not enabled". A limit of -1 shows a bank-limit
            // prompt that opens the supported card list when tapped. Any other value is passed as
            // a string to MoneyFormat.fenToWanText, and the result fills limits_charge_detail; for
            // example, 500000 is passed as "500000".
            if ("10".equals(limitsInfo.getTradeType()) && flagCharge == 0) {
                if (ObjectUtils.isEmpty(limitsInfo.getDayLimit()) || limitsInfo.getDayLimit() == 0) {
                    chargeDetailText.setText("未开启");
                } else if (limitsInfo.getDayLimit() == -1L) {
                    chargeDetailText.setText("参看银行限额");
                    chargeDetailText.setTextColor(getResources().getColor(R.color.ime_text_color0));
                    chargeDetailText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            HLCSupportCardListActivity.start(CheckAllLimitsActivity.this.activity, "", true);
                        }
                    });
                } else {
                    String str = getResources().getString(R.string.limits_charge_detail);
                    chargeDetailText.setText(String.format(str, MoneyFormat.fenToWanText(limitsInfo.getDayLimit() + "")));
                }
                flagCharge++;

            } else if ("50".equals(limitsInfo.getTradeType()) && flagWithdraw == 0) {
                if (ObjectUtils.isEmpty(limitsInfo.getDayLimit()) || limitsInfo.getDayLimit() == 0) {
                    withdrawDetailText.setText("未开启");
                } else if (limitsInfo.getDayLimit() == -1L) {
                    withdrawDetailText.setText("不限额");
                } else {
                    String str = getResources().getString(R.string.limits_withdraw_detail);
                    withdrawDetailText.setText(String.format(str, MoneyFormat.fenToWanText(limitsInfo.getDayLimit() + "")));
                }
                flagWithdraw++;

            } else if ("30".equals(limitsInfo.getTradeType()) && flagTransfer == 0) {
                if (ObjectUtils.isEmpty(limitsInfo.getDayLimit()) || limitsInfo.getDayLimit() == 0) {
                    transferDetailText.setText("未开启");
                } else if (limitsInfo.getDayLimit() == -1L) {
                    transferDetailText.setText("更多信息请参看详情");
                } else {
                    String str = getResources().getString(R.string.limits_transfer_detail);
                    transferDetailText.setText(String.format(str, MoneyFormat.fenToWanText(limitsInfo.getDayLimit() + "")));
                }
                flagTransfer++;

            } else if ("31".equals(limitsInfo.getTradeType()) && flagTransfer2 == 0) {
                if (ObjectUtils.isEmpty(limitsInfo.getDayLimit()) || limitsInfo.getDayLimit() == 0) {
                    transferDetailTwoText.setText("未开启");
                } else if (limitsInfo.getDayLimit() == -1L) {
                    transferDetailTwoText.setText("更多信息请参看详情");
                } else {
                    String str = getResources().getString(R.string.limits_transfer_detail);
                    transferDetailTwoText.setText(String.format(str, MoneyFormat.fenToWanText(limitsInfo.getDayLimit() + "")));
                }
                flagTransfer2++;

            } else if ("04".equals(limitsInfo.getTradeType()) || "01".equals(limitsInfo.getTradeType())
                    || "05".equals(limitsInfo.getTradeType())) {
                consumeDetailText.setText("更多信息请参看详情");

            } else if ("08".equals(limitsInfo.getTradeType())) {
            }

        }

    }

    /**
     * A minimum of -1 in consumeLimits shows only the prompt. Otherwise the maximum is formatted
     * into limits_consume_detail and the prompt is appended. Collections.max and min throw
     * NoSuchElementException on an empty list, so consumeLimits must hold entries before this is
     * called.
     */
    private void showConsumeLimit(TextView consumeDetailText, int levels) {

        Long maxConsumeLimit = Collections.max(consumeLimits);
        Long minConsumeLimit = Collections.min(consumeLimits);
        if (minConsumeLimit == -1L) {
            consumeDetailText.setText("更多信息请参看详情");
        } else {
            String str = getResources().getString(R.string.limits_consume_detail);
            str = String.format(str, MoneyFormat.fenToWanText(maxConsumeLimit + ""));
            consumeDetailText.setText(str + "，更多信息请参看详情");
        }

        levels += 1;
    }

    /**
     * 展开或收起所点击等级的认证限额布局
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Log.i("点击的view是::", v.getId() + "");
        // Header rows toggle their own level's section. The four detail-text ids share one branch.
        switch (v.getId()) {
            // 显示或收起级别1显示认证限额的布局
            case R.id.rl_level_I:
                toggleLimitsInfo(levelOneLayout);
                break;
            // 显示或收起级别2显示认证限额的布局
            case R.id.rl_level_II:
                toggleLimitsInfo(levelTwoLayout);
                break;
            // 显示或收起级别3显示认证限额的布局
            case R.id.rl_level_III:
                toggleLimitsInfo(levelThreeLayout);
                break;
            // 显示或收起级别4显示认证限额的布局
            case R.id.rl_level_IV:
                toggleLimitsInfo(levelFourLayout);
                break;

            case R.id.tv_details_I:
            case R.id.tv_details_II:
            case R.id.tv_details_III:
            case R.id.tv_details_IV:
                buildLimitDetailParams();
                break;
            default:
                break;
        }

    }

    /**
     * 组装限额明细的请求参数
     */
    private void buildLimitDetailParams() {
        new JsonObject().put("YHBH", app.constants.userId);
    }

    /**
     * 显示或收起给定布局中的认证限额部分
     *
     * @param tempLayout
     */
    private void toggleLimitsInfo(LinearLayout tempLayout) {
        // 展开、收起布局
        LinearLayout levelDetailLayout = tempLayout.findViewById(R.id.ll_limits_info);
        // 倘若当前布局显示，则点击隐藏
        if (levelDetailLayout.getVisibility() == View.VISIBLE) {
            // The else branch makes the section visible whether it was GONE or INVISIBLE. The
            // section is found by the id ll_limits_info inside the given container, and
            // findViewById returns null if that container has no such child.
            levelDetailLayout.setVisibility(View.GONE);
        } else {
            // 展开
            levelDetailLayout.setVisibility(View.VISIBLE);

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
    public void onSuccess(JsonObject data, String msg) {
        // Passes the whole response as a JSON string under "LimitsDetailInfo" for the detail
        // screen to read.
        Bundle bundle = new Bundle();
        bundle.putString("LimitsDetailInfo", data.toString());
        startActivity4(CheckLimitsDetailActivity.class, bundle, false);
    }

    @Override
    public void onFailure(JsonObject error, String msg) {
        // Shows the "message" field of the error object in a dialog.
        CustomDialog.showMessage(activity, error.optString("message"));
    }

    @Override
    public void onResponse(String msg) {
        // Shows the cancel string as a short toast.
        showShortToast(R.string.cancel);
    }
}
