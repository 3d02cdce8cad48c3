/*
 * Drives one member through the whole account life cycle against a fresh WalletServer: register
 * through LoginActivity and RegisterActivity, skip the pay code setup, see the masked number on
 * Home's person tab, fail and then pass a login, and log out. Each screen is reached by reading
 * the Intent the previous screen started with AppRun.next and opening it with AppRun.open, so
 * clicks and next calls must stay in this order. The assertions read the shared state in the
 * application's constants object, above all the phone number and the token.
 */
package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.PersonDataActivity;
import com.evvinia.tonglianqianbao.activity.account.RegisterActivity;
import com.evvinia.tonglianqianbao.activity.account.SettingPayCodeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.WalletServer;

/** Register (password rule, account check, SMS code, auto login), see the account tab, log in again, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class LoginActivityTest {
    private static final String PHONE = "13900001111";
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server;
     * tearDown stops it.
     */
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void memberRegistersSeesTheAccountTabAndLogsIn() {
        AipApplication app = (AipApplication) RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.register_tv_username)).setText(PHONE);
        ((CheckBox) login.findViewById(R.id.cb_register_agreement_img)).setChecked(true);
        ((EditText) login.findViewById(R.id.register_tv_password)).setText("123456");
        login.findViewById(R.id.register_btn).performClick();      // digits only: refused here
        // The refusal is expected in a dialog; AppRun.shows searches that dialog's view tree for
        // the text, and the dialog is dismissed so later dialog lookups do not find it.
        assertTrue(AppRun.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "字母"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.register_tv_password)).setText("abc123");
        // This password mixes letters and digits, so the same click now passes the rule and asks
        // for confirmation.
        login.findViewById(R.id.register_btn).performClick();
        AppRun.confirmDialog();                                       // "we send a code to this number"

        RegisterActivity register = AppRun.open(AppRun.next(), RegisterActivity.class);
        // The code is read only after the send-code button turns disabled, so lastSms sees the
        // code sent for this registration.
        assertTrue(AppRun.waitFor(() -> register.findViewById(R.id.register_verification_btn).isEnabled() == false));
        EditText code = register.findViewById(R.id.register_verification_et);
        // The SMS code comes from the server's bank record of the last message to this number.
        code.setText(server.bank.lastSms(PHONE));
        org.robolectric.Shadows.shadowOf(register).setCurrentFocus(code);   // Robolectric's activity keeps its own focus
        register.findViewById(R.id.register_next_btn).performClick();
        Intent setting = AppRun.next();
        SettingPayCodeActivity payCode = AppRun.open(setting, SettingPayCodeActivity.class);
        // Registration leaves the member logged in: the constants already hold the phone before
        // any login screen is used.
        assertEquals(PHONE, app.constants.phoneNumber);

        payCode.findViewById(R.id.btn_right).performClick();         // skip
        HomeActivity home = AppRun.open(AppRun.next(), HomeActivity.class);
        home.findViewById(R.id.rl_person).performClick();
        // The number is expected masked, with the four middle digits hidden.
        assertTrue(AppRun.waitFor(() -> AppRun.shows(home, "139****1111")));

        // Dropping the session makes the second LoginActivity start logged out.
        app.constants.clearLoginInfo();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_tv_username)).setText(PHONE);
        ((EditText) again.findViewById(R.id.login_tv_password)).setText("abc124");
        again.findViewById(R.id.login_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码错误")));
        // After the refusal the token must still be empty.
        assertFalse(app.constants.token.length() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) again.findViewById(R.id.login_tv_password)).setText("abc123");
        again.findViewById(R.id.login_btn).performClick();
        // A member without a pay code is sent on to SettingPayCodeActivity after a good login.
        assertEquals(SettingPayCodeActivity.class.getName(), AppRun.next().getComponent().getClassName());
        assertTrue(app.constants.token.length() > 0);

        PersonDataActivity settings = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        settings.findViewById(R.id.exit_btn).performClick();          // log out
        AppRun.confirmDialog();
        // Logging out returns to LoginActivity and empties the token.
        assertEquals(LoginActivity.class.getName(), AppRun.next().getComponent().getClassName());
        assertEquals("", app.constants.token);
    }
}
