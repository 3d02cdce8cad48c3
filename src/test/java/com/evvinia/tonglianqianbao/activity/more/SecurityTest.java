package com.evvinia.tonglianqianbao.activity.more;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.LoginPasswordSettingActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;

/** Security: the login log lists the member's logins; a loss report locks the account and logs out; the login password changes. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static void confirm(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && PayWorld.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.alert_ok_btn).performClick();
    }

    @Test
    public void loginLogListsTheLogins() throws Exception {
        Bank.Member m = PayWorld.member("13800000921", "王四", 0L, null);
        PayWorld.login(m);
        PayWorld.login(m);
        SafetyLoginLogActivity log = Robolectric.buildActivity(SafetyLoginLogActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) log.findViewById(R.id.pull_to_rfresh_list)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);
        String text = PayWorld.rows(rows);
        assertTrue(text, text.contains("手机登录") && text.contains("Android"));
    }

    @Test
    public void lossReportLocksTheAccount() throws Exception {
        Bank.Member m = PayWorld.member("13800000922", "冯五", 0L, null);
        PayWorld.login(m);
        SafetyLossActivity loss = Robolectric.buildActivity(SafetyLossActivity.class).setup().get();
        PayWorld.click(loss, R.id.safety_loss_001);
        confirm("挂失");
        confirm("挂失成功");
        android.content.Intent home = org.robolectric.Shadows.shadowOf(loss).getNextStartedActivity();
        assertTrue("" + home, home != null && HomeActivity.class.getName().equals(home.getComponent().getClassName()));
        assertTrue(m.more.get("status") + "", "03".equals(m.more.get("status")));
        try {
            PayWorld.login(m);
            throw new IllegalStateException("a locked account logged in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("挂失"));
        }
    }

    @Test
    public void loginPasswordChangeTakesTheNewOne() throws Exception {
        Bank.Member m = PayWorld.member("13800000923", "陈六", 0L, null);
        AipApplication app = PayWorld.login(m);
        LoginPasswordSettingActivity set = Robolectric.buildActivity(LoginPasswordSettingActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.login_password_setting_01)).setText("pass1234");
        ((EditText) set.findViewById(R.id.login_password_setting_02)).setText("word5678");
        PayWorld.click(set, R.id.login_pwd_setting_btn);
        confirm("修改成功");
        try {
            PayWorld.login(m);                                          // the old password
            throw new IllegalStateException("the old login password still logs in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("密码错误"));
        }
        app.constants.clearLoginInfo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_tv_username)).setText(m.phone);
        ((EditText) login.findViewById(R.id.login_tv_password)).setText("word5678");
        PayWorld.click(login, R.id.login_btn);
        waitFor(() -> app.constants.token.length() > 0);
    }
}
