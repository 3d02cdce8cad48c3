/*
 * Covers two account-security screens for freshly made members: the login log and the loss report.
 * The confirm helper waits for a dialog whose visible text contains the given words and presses
 * its OK button, so one test can step through a chain of dialogs. The loss test checks three
 * effects of the report: the jump to the home screen, the member's status, and a refused login.
 */
package com.evvinia.tonglianqianbao.activity.more;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;

/** Security: the login log lists the member's logins; a loss report locks the account and logs out. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Matches the dialog on its text rather than on a button id, so two dialogs that both have
     * alert_ok_btn can be told apart in sequence.
     */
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
        // Two logins give at least two log rows, which the wait below requires.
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
        // After the success dialog is confirmed, the screen starts HomeActivity, and that is the
        // logout this test checks.
        android.content.Intent home = org.robolectric.Shadows.shadowOf(loss).getNextStartedActivity();
        assertTrue("" + home, home != null && HomeActivity.class.getName().equals(home.getComponent().getClassName()));
        // The member's "status" entry must become "03" after the report.
        assertTrue(m.more.get("status") + "", "03".equals(m.more.get("status")));
        // The IllegalStateException is not an AssertionError, so if login succeeds it escapes the
        // catch and fails the test; only a refusal whose message mentions 挂失 passes.
        try {
            PayWorld.login(m);
            throw new IllegalStateException("a locked account logged in");
        } catch (AssertionError refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("挂失"));
        }
    }
}
