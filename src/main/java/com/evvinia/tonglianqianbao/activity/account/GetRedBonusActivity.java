/*
 * Redeems an exchange code for either a cash red packet or points. The code typed in the edit box
 * is sent to the wallet API when the confirm button is pressed. A successful reply swaps the
 * layouts to show the amount and sets the shared needsRefresh flag. It also records that an
 * exchange happened, so leaving the page then calls ActivityManage.finishAllNamed as well. The
 * isCash extra only changes the title and is passed to the record list opened from the title bar's
 * right button, while the reply's DHLX decides how the amount is shown.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.ActivityManage;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 获取红包页
 */
public class GetRedBonusActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    private Button leftBtn;
    private AipApplication app;
    private InputMethodManager imm;
    private EditText bonusCodeEdit;
    private Button trueBtn;
    private ImageView clearIcon;
    /**
     * Set after any successful exchange; onBackPressed then also calls
     * ActivityManage.finishAllNamed.
     */
    private boolean hasExchanged = false;
    private LinearLayout tryLuckLayout;
    private RelativeLayout getedBonusLayout;
    private ImageButton tryLuckBtn;
    private ImageButton getedBonusBtn;
    private TextView amountText;
    private ImageView cashBonusIcon;
    /**
     * Defaults to true when the extra is absent.
     */
    private boolean isCash = true;

    @Override
    public void initContentView() {

        setContentViewWithTitlebar(R.layout.activity_get_red_bonus, 3);
    }

    @Override
    public void setUpViews() {

        // Both the title bar's left button and the view with id btn_left are wired to onClick.
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        leftBtn = findViewById(R.id.btn_left);
        leftBtn.setOnClickListener(this);
        app = (AipApplication) getApplication();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        bonusCodeEdit = findViewById(R.id.et_bonus_code);
        trueBtn = findViewById(R.id.btn_true);
        clearIcon = findViewById(R.id.iv_clear);

        tryLuckLayout = findViewById(R.id.ll_try_luck);
        getedBonusLayout = findViewById(R.id.ll_geted_bonus);
        tryLuckBtn = findViewById(R.id.btn_try_luck);
        getedBonusBtn = findViewById(R.id.btn_geted_bonus);
        amountText = findViewById(R.id.tv_amount);
        cashBonusIcon = findViewById(R.id.iv_cash_bonus);

        clearIcon.setOnClickListener(this);
        trueBtn.setOnClickListener(this);

        tryLuckBtn.setOnClickListener(this);
        getedBonusBtn.setOnClickListener(this);

        tryLuckLayout.setOnClickListener(this);
        getedBonusLayout.setOnClickListener(this);

        bonusCodeEdit.addTextChangedListener(bonusCodeWatcher);
        Intent intent = getIntent();
        // Without an intent the page shows a toast and closes at once.
        if (intent == null) {
            showToast("传入参数为空");
            finish();

        } else {

            isCash = intent.getBooleanExtra("isCash", true);
            if (isCash) {
                getTitlebarView().setTitle(R.string.get_red_bonus_title);
            } else {
                getTitlebarView().setTitle(R.string.get_red_bonus_titles);
            }

            // The keyboard opens on the code box as soon as the page is set up.
            KeyboardPopupHelper.showKeyboard(bonusCodeEdit, activity);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_clear:
                bonusCodeEdit.setText("");
                break;
            case R.id.btn_true:

                // An empty box only shows a format hint; nothing is sent.
                if (ObjectUtils.isEmpty(bonusCodeEdit.getText())) {
                    showShortToast(R.string.get_red_bonus_format);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The code is sent as typed, with no trimming.
                    exchangeCode(bonusCodeEdit.getText().toString());
                }

                break;
            case R.id.btn_left://标题返回按钮

                onBackPressed();
                break;
            case R.id.btn_right:
                RedBonusRecordActivity.start(activity, isCash);
                break;
            case R.id.btn_try_luck:
                // Reverses the layout swap made in onSuccess.
                tryLuckLayout.setVisibility(View.GONE);
                getedBonusLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_geted_bonus:
                // Leaving through this button also runs finishAllNamed when an exchange happened.
                onBackPressed();
                break;
        }
    }

    private void exchangeCode(String code) {
        JsonObject params = new JsonObject();
        params.putString("YHBH", app.constants.userId);
        params.putString("DHM", code);

        // The reply comes back tagged exchangeCode; onSuccess and onFailure do not check the tag,
        // as this is the page's only request.
        WalletApi.invokeR1006_0008_03(activity, params, new ActionResponseHandler(this, "exchangeCode"));
    }

    /**
     * The loading dialog shown here is dismissed in onRequestFinish.
     */
    @Override
    public void onRequestStart() {
        // The loading dialog shown here is dismissed in onRequestFinish.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject responseObject, String serverTag) {
        // A missing DHJE counts as 0.
        long amount = responseObject.optLong("DHJE", 0L);
        String subTitle;

        // DHLX 1 selects the cash display, where DHJE goes through MoneyFormat.fenToYuan; any
        // other value, including a missing one (read as 0), shows DHJE as points.
        if (1 == responseObject.optLong("DHLX", 0L)) {
            subTitle = "\uffe5" + MoneyFormat.fenToYuan("" + amount) + "元\n现金红包";
            cashBonusIcon.setImageResource(R.drawable.hongbao_pic_nor);
        } else {
            subTitle = amount + "点\n通联积分";
            cashBonusIcon.setImageResource(R.drawable.hongbao_pic_integer);
        }
        hasExchanged = true;
        tryLuckLayout.setVisibility(View.VISIBLE);
        getedBonusLayout.setVisibility(View.GONE);
        amountText.setText(subTitle);

        // Sets the needsRefresh flag shared through app.constants.
        app.constants.needsRefresh = true;
    }

    @Override
    public void onFailure(JsonObject errorObj, String serverTag) {
        //兑换码有误或兑换码已过期
        if ("41004".equals(errorObj.getString("errorCode"))) {
            // Error code 41004 gets a two-button dialog; the right button clears the box for a new
            // code and the left has no action of its own.
            new CustomDialog(activity).showDoubleButtonWithTitles("", "", "您输入的兑换码有误或兑换码已过期",
                    "重新输入", "确定", new CustomDialog.DoubleButtonListener() {
                        @Override
                        public void onRightBtnListener() {
                            bonusCodeEdit.setText("");
                        }

                        @Override
                        public void onLeftBtnListener() {

                        }
                    });
        } else {
            // Every other error shows the server's message text.
            CustomDialog.showMessage(activity, errorObj.getString("message"));
        }
    }

    @Override
    public void onResponse(String response) {

        showShortToast(R.string.cancel);
    }

    TextWatcher bonusCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear icon shows only while the box has text, so emptying it with the icon hides
            // the icon again.
            if (s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onBackPressed() {

        // finish runs in both cases; the extra cleanup only follows a successful exchange.
        finish();
        if (hasExchanged) {
            ActivityManage.finishAllNamed();
        }
    }

    /**
     * 启动页面
     */
    public static void start(Activity activity, boolean isCash) {
        Intent intent = new Intent(activity, GetRedBonusActivity.class);
        intent.putExtra("isCash", isCash);
        activity.startActivity(intent);
    }
}
