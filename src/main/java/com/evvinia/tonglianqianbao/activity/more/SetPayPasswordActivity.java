/*
 * Collects a new pay password twice and sends it to the server. The first entry is checked only by
 * whether GridPasswordView.getPassword throws. If it does not, the second layout slides in for the
 * confirm entry. The complete button, or a full confirm entry, compares the two entries. When they
 * match, submitPayPassword encrypts the PIN with PinCrypto and posts it through WalletApi. The
 * ApiCallback methods then drive the loading dialog and, on success, open HomeActivity.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.common.password.GridPasswordView;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * Acts as the ApiCallback for its own request, so WalletApi results return to the methods at the
 * end of the class.
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    private Button payPasswordBtn = null;
    private Button completeBtn = null;
    private TextView payPasswordLabel = null;
    private TextView payPasswordLabel2 = null;
    private GridPasswordView firstPasswordView = null;
    private GridPasswordView confirmPasswordView;
    /**
     * Set to 1 only when the confirm layout has finished sliding in.
     */
    private int step = 0;

    private LinearLayout firstLayout = null;
    private LinearLayout secondLayout = null;

    private AipApplication aipApplication;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_set_pay_password, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.set_pay_password_title);
        aipApplication = ((AipApplication) this.getApplication());
        // The left title button is hidden here, yet it still gets this activity as its click
        // listener below.
        getTitlebarView().getLeftBtn().setVisibility(View.GONE);
        payPasswordBtn = this.findViewById(R.id.pay_password_btn);
        payPasswordBtn.setOnClickListener(this);
        completeBtn = this.findViewById(R.id.pay_password_complete_btn);
        completeBtn.setOnClickListener(this);
        payPasswordLabel = this.findViewById(R.id.pay_password_label);
        payPasswordLabel2 = this.findViewById(R.id.pay_password_label1);
        firstLayout = this.findViewById(R.id.pay_password_ll_01);
        secondLayout = this.findViewById(R.id.pay_password_ll_02);
        firstPasswordView = findViewById(R.id.pay_password_001);
        confirmPasswordView = findViewById(R.id.pay_password_002);
        firstPasswordView.setActivity(this);
        confirmPasswordView.setActivity(this);
        getTitlebarView().getLeftBtn().setOnClickListener(this);
        // A full first entry only closes the keyboard popup; moving on to the confirm step still
        // needs pay_password_btn.
        firstPasswordView.setListener(new GridPasswordView.PasswordListener() {
            @Override
            public void onComplete() {
                KeyboardPopupHelper.dismissPopup();
            }

            @Override
            public void onIncomplete() {
                AnimationHelper.shakeText(activity, payPasswordLabel);
                showShortToast(getString(R.string.password_error));
            }
        });
        confirmPasswordView.setListener(new GridPasswordView.PasswordListener() {
            @Override
            public void onComplete() {
                KeyboardPopupHelper.dismissPopup();
                // Same comparison with the first entry as the complete button.
                onClick(completeBtn);
            }

            @Override
            public void onIncomplete() {
                AnimationHelper.shakeText(activity, payPasswordLabel2);
                showShortToast(getString(R.string.password_error));
            }
        });
        // Puts input focus on the first entry when the screen opens.
        firstPasswordView.focusFirst();
    }


    /**
     * Both slides start at once, and the confirm view is reset only in onAnimationEnd, so focus
     * moves after the confirm layout is in place.
     */
    private void showConfirmStep() {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                step = 1;
                // Clears any digits left in the confirm view before it gets focus.
                confirmPasswordView.clearAll();
                confirmPasswordView.focusFirst();
            }
        };
        AnimationHelper.slideOut(firstLayout, BaseStyle.TranslateType.Rigth, null);
        AnimationHelper.slideIn(secondLayout, BaseStyle.TranslateType.Rigth, animationListener);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_password_btn) {
            // Only the exception matters here. If getPassword throws, the label shakes and the
            // confirm step is not shown.
            try {
                firstPasswordView.getPassword();
            } catch (Exception e) {
                AnimationHelper.shakeText(this, payPasswordLabel);
                showShortToast(getString(R.string.password_error));
                return;
            }
            showConfirmStep();
        } else if (v.getId() == R.id.pay_password_complete_btn) {
            try {
                // Either getPassword call may throw, and both cases use the catch below. For
                // example, two full but different entries give tow_password_error, while an
                // incomplete entry gives password_error.
                if (!confirmPasswordView.getPassword().equals(firstPasswordView.getPassword())) {
                    AnimationHelper.shakeText(this, payPasswordLabel2);
                    showShortToast(getString(R.string.tow_password_error));
                    return;
                }
            } catch (Exception e) {
                AnimationHelper.shakeText(this, payPasswordLabel2);
                showShortToast(getString(R.string.password_error));
                return;
            }

            // Reached only when both entries are equal.
            submitPayPassword();
        } else if (v.getId() == R.id.btn_left) {
            onBackPressed();
        }
    }

    /**
     * Reads the first entry, which equals the confirmed one at this point. It encrypts the entry
     * and posts it with the user id. If encryption fails, it returns after printing the stack
     * trace, with no request sent and no message shown.
     */
    private void submitPayPassword() {
        try {
            String pwd = firstPasswordView.getPassword();
            JsonObject params = new JsonObject();
            params.put("YHBH", aipApplication.constants.userId);
            String rand = "";
            try {
                // The first array element goes out as the separate rand argument. The second
                // replaces pwd and is wrapped into ZFMM below.
                String [] crypto = PinCrypto.encryptPin(pwd, "0000000000000000");
                rand = crypto[0];
                pwd = crypto[1];
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            params.put("ZFMM", "_CKB2_" + pwd + "_0000000000000000");
            // The handler tags the request "setPayPassword", but the callbacks below do not check
            // the action.
            WalletApi.setPayPassword(activity, rand, params, new ActionResponseHandler(this, "setPayPassword"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no call to super, the back key does nothing here, and a btn_left click that calls this
     * method does nothing either.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(JsonObject result, String action) {
        showShortToast(getString(R.string.set_password_success));
        // Marks the shared application constants as having a pay password before moving to
        // HomeActivity.
        aipApplication.constants.payPasswordSet = true;
        startActivity3(HomeActivity.class, true);
    }

    @Override
    public void onFailure(JsonObject result, String action) {
        // Shows the "message" field of the failure response.
        CustomDialog.showMessage(activity, result.optString("message"));
    }

    @Override
    public void onResponse(String content) {
        showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onRequestStart() {
        // The loading dialog covers the request from start to finish.
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }


}
