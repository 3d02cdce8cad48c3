/*
 * Resets a forgotten login password through RestPasswordActivity against a fresh WalletServer:
 * phone and captcha, then the SMS code, then the new password twice, with the panels
 * reset_password_002 and reset_password_004 becoming visible in turn. It ends on the Intent to
 * LoginActivity and checks that the server's member record holds the new password.
 */
package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.more.RestPasswordActivity;
import com.evvinia.tonglianqianbao.util.CaptchaGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.wallet.WalletServer;

/** Forgot the login password: captcha, SMS code, a new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class RestPasswordActivityTest {
    private static final String PHONE = "13900003333";
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newLoginPasswordAfterTheSmsCode() throws Exception {
        server.bank.register(PHONE, "abc123");
        RestPasswordActivity reset = Robolectric.buildActivity(RestPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.reset_password_tv_username)).setText(PHONE);
        ((EditText) reset.findViewById(R.id.rest_password_tv_code)).setText(CaptchaGenerator.getInstance().getCode());
        reset.findViewById(R.id.rest_password_btn).performClick();
        // Each later panel is shown only after the server answers, hence the waits.
        assertTrue(AppRun.waitFor(() -> reset.findViewById(R.id.reset_password_002).isShown()));
        ((EditText) reset.findViewById(R.id.reset_password_verification_et)).setText(server.bank.lastSms(PHONE));
        reset.findViewById(R.id.reset_password_next_btn).performClick();
        assertTrue(AppRun.waitFor(() -> reset.findViewById(R.id.reset_password_004).isShown()));

        ((EditText) reset.findViewById(R.id.reset_password_tv_new_password)).setText("new456");
        ((EditText) reset.findViewById(R.id.reset_password_tv_new_password_tow)).setText("new456");
        reset.findViewById(R.id.reset_password_new_password_btn).performClick();
        // Success is confirmed in a dialog before the app moves on.
        AppRun.confirmDialog();
        Intent login = AppRun.next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives the phone as the "username" extra.
        assertEquals(PHONE, login.getStringExtra("username"));
        // The server's member record now holds the new password.
        assertEquals("new456", server.bank.members.get(PHONE).password);
    }
}
