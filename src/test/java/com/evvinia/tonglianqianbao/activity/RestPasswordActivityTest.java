package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.more.ResetPassFlowNewCardActivity;
import com.evvinia.tonglianqianbao.activity.more.ResetPassFlowSelectBankCardActivity;
import com.evvinia.tonglianqianbao.activity.more.RestPasswordActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CaptchaGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** Forgot the login password: captcha, SMS code (or a new bank card), a new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class RestPasswordActivityTest {
    private static final String PHONE = "13900003333";
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
        CustomDialog.isShowing = false; // a dialog left open would keep the next test's from showing
    }

    @Test
    public void newLoginPasswordAfterTheSmsCode() throws Exception {
        server.bank.register(PHONE, "abc123");
        RestPasswordActivity reset = Robolectric.buildActivity(RestPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_tv_username)).setText(PHONE);
        ((EditText) reset.findViewById(R.id.rest_password_tv_code)).setText(CaptchaGenerator.getInstance().getCode());
        reset.findViewById(R.id.rest_password_btn).performClick();
        assertTrue(AppRun.waitFor(() -> reset.findViewById(R.id.reset_password_002).isShown()));
        ((EditText) reset.findViewById(R.id.reset_password_verification_et)).setText(server.bank.lastSms(PHONE));
        reset.findViewById(R.id.reset_password_next_btn).performClick();
        assertTrue(AppRun.waitFor(() -> reset.findViewById(R.id.reset_password_004).isShown()));

        ((EditText) reset.findViewById(R.id.reset_password_tv_new_password)).setText("new456");
        ((EditText) reset.findViewById(R.id.reset_password_tv_new_password_tow)).setText("new456");
        reset.findViewById(R.id.reset_password_new_password_btn).performClick();
        AppRun.confirmDialog();
        Intent login = AppRun.next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PHONE, login.getStringExtra("username"));
        assertEquals("new456", server.bank.members.get(PHONE).password);
    }

    @Test
    public void newLoginPasswordByANewBankCard() throws Exception {
        Bank.Member m = server.bank.register(PHONE, "abc123");
        m.realName = "张三";
        m.idCardNo = "110101199003071233";
        RestPasswordActivity reset = Robolectric.buildActivity(RestPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_tv_username)).setText(PHONE);
        ((EditText) reset.findViewById(R.id.rest_password_tv_code)).setText(CaptchaGenerator.getInstance().getCode());
        reset.findViewById(R.id.rest_password_btn).performClick();
        assertTrue(AppRun.waitFor(() -> reset.findViewById(R.id.reset_password_002).isShown()));
        reset.findViewById(R.id.tv_no_receive).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.shows(reset, "若您已通过实名验证")));
        ((EditText) reset.findViewById(R.id.reset_password_tv_idCard)).setText(m.idCardNo);
        reset.findViewById(R.id.reset_password_next_btn0).performClick();
        ResetPassFlowSelectBankCardActivity select = AppRun.open(AppRun.next(), ResetPassFlowSelectBankCardActivity.class);
        select.findViewById(R.id.rl_verify_new_card).performClick();

        ResetPassFlowNewCardActivity card = AppRun.open(AppRun.next(), ResetPassFlowNewCardActivity.class);
        ((EditText) card.findViewById(R.id.tv_card_name)).setText("张三");
        ((EditText) card.findViewById(R.id.tv_card_no)).setText("6228480000005678");
        card.findViewById(R.id.btn_next_01).performClick();
        assertTrue(AppRun.waitFor(() -> card.findViewById(R.id.ll_new_card_layout_02).isShown()));
        ((EditText) card.findViewById(R.id.et_card_phone)).setText("13700003333");
        card.findViewById(R.id.btn_next_02).performClick();
        assertTrue(AppRun.waitFor(() -> card.findViewById(R.id.ll_new_card_layout_03).isShown()));
        ((EditText) card.findViewById(R.id.et_sms)).setText(server.bank.lastSms("13700003333"));
        card.findViewById(R.id.btn_next_03).performClick();
        ((EditText) card.findViewById(R.id.et_new_password_01)).setText("new456");
        ((EditText) card.findViewById(R.id.et_new_password_02)).setText("new456");
        card.findViewById(R.id.btn_next_04).performClick();
        AppRun.confirmDialog();
        assertEquals(LoginActivity.class.getName(), AppRun.next().getComponent().getClassName());
        assertEquals("new456", m.password);
        assertEquals("6228480000005678", m.cards.get(0).getString("ZH"));
    }
}
