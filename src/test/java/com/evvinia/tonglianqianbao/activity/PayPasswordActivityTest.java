package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.PayCodeSettingActivity;
import com.evvinia.tonglianqianbao.activity.account.PayPasswordActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.HomeActivity;
import com.evvinia.tonglianqianbao.activity.more.FreeAmountActivity;
import com.evvinia.tonglianqianbao.activity.more.SetPayPasswordActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** The pay password is set, a wrong one is refused, then it is changed (current, new, again). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class PayPasswordActivityTest {
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the digits into the six boxes of the screen's password grid (the first grid when there are two). */
    static void type(Activity screen, String digits) {
        type(screen.getWindow().getDecorView(), digits);
    }

    /** Types the digits into the six boxes of the first password grid under the view. */
    static void type(View grid, String digits) {
        int[] boxes = {R.id.password_001, R.id.password_002, R.id.password_003, R.id.password_004, R.id.password_005, R.id.password_006};
        for (int i = 0; i < 6; i++) {
            ((EditText) grid.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
    }

    /** The confirm step, once its slide-in has ended (which clears the confirm grid). */
    private static boolean confirmStepShown(Activity set) {
        View step = set.findViewById(R.id.pay_password_ll_02);
        return step.isShown() && (step.getAnimation() == null || step.getAnimation().hasEnded());
    }

    /** On the set screen: the password, 下一步, then the confirmation and 完成. */
    private static void setPassword(String password, String confirmation) {
        SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class).setup().get();
        type(set, password);
        set.findViewById(R.id.pay_password_btn).performClick();
        assertTrue(AppRun.waitFor(() -> confirmStepShown(set)));
        type(set.findViewById(R.id.pay_password_002), confirmation);
        set.findViewById(R.id.pay_password_complete_btn).performClick();
    }

    @Test
    public void passwordIsSetRefusedWhenWrongAndChanged() throws Exception {
        Bank.Member m = PaycodeActivityTest.login(server, "13900004444");

        setPassword("135790", "135790");
        assertTrue(AppRun.waitFor(() -> "135790".equals(m.payPassword)));
        assertEquals(HomeActivity.class.getName(), AppRun.next().getComponent().getClassName());

        PayPasswordActivity verify = Robolectric.buildActivity(PayPasswordActivity.class).setup().get();
        type(verify, "111111");
        verify.findViewById(R.id.pay_password_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付密码错误")));
        ShadowDialog.getLatestDialog().dismiss();

        Intent change = new Intent().putExtra("toGoActivity", PayPasswordActivity.class.getName()).putExtra("type", "0x001");
        PayPasswordActivity current = Robolectric.buildActivity(PayPasswordActivity.class, change).setup().get();
        type(current, "135790");
        current.findViewById(R.id.pay_password_btn).performClick();
        PayPasswordActivity fresh = AppRun.open(AppRun.next(), PayPasswordActivity.class);
        type(fresh, "246802");
        fresh.findViewById(R.id.pay_password_btn).performClick();
        PayPasswordActivity again = AppRun.open(AppRun.next(), PayPasswordActivity.class);
        type(again, "246802");
        again.findViewById(R.id.pay_password_btn).performClick();
        assertTrue(AppRun.waitFor(() -> "支付密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("246802", m.payPassword);
    }

    @Test
    public void aMistypedConfirmationIsRefused() throws Exception {
        Bank.Member m = PaycodeActivityTest.login(server, "13900004466");
        setPassword("135790", "135791");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", m.payPassword);
    }

    /** On the new-password step, keys 2 4 7, backspace, then 6 8 0 2 on the screen's number keyboard give 246802. */
    @Test
    public void aKeyAfterBackspaceRefillsTheClearedBox() {
        KeyboardPopupHelper.dismissPopup(); // a keyboard an earlier test left open would keep this screen's from showing
        Intent change = new Intent().putExtra("type", "0x002").putExtra("old_pay_password", "135790");
        Robolectric.buildActivity(PayPasswordActivity.class, change).setup();
        assertTrue(AppRun.waitFor(() -> PayWorld.inPopup(R.id.qs_number_keyboard_010) != null));
        int[] keys = {R.id.qs_number_keyboard_002, R.id.qs_number_keyboard_004, R.id.qs_number_keyboard_007,
                R.id.qs_number_keyboard_010, R.id.qs_number_keyboard_006, R.id.qs_number_keyboard_008,
                R.id.qs_number_keyboard_000, R.id.qs_number_keyboard_002};
        for (int key : keys) {
            PayWorld.inPopup(key).performClick();
        }
        Intent again = AppRun.next();
        assertTrue("no next step", again != null);
        assertEquals("246802", again.getStringExtra("new_pay_password"));
    }

    @Test
    public void payingWithoutPasswordIsTurnedOnAfterThePasswordCheck() throws Exception {
        Bank.Member m = PaycodeActivityTest.login(server, "13900004455");
        m.payPassword = "135790";
        PayCodeSettingActivity setting = Robolectric.buildActivity(PayCodeSettingActivity.class).setup().get();
        setting.findViewById(R.id.pay_code_setting_01).performClick();
        PayPasswordActivity verify = AppRun.open(AppRun.next(), PayPasswordActivity.class);
        type(verify, "135790");
        verify.findViewById(R.id.pay_password_btn).performClick();
        FreeAmountActivity free = AppRun.open(AppRun.next(), FreeAmountActivity.class);
        ListView limits = free.findViewById(R.id.free_rl_001);
        assertTrue(AppRun.waitFor(() -> limits.getAdapter().getCount() == 3));
        limits.performItemClick(null, 2, 2);
        free.findViewById(R.id.free_btn_ok).performClick();
        assertTrue(AppRun.waitFor(() -> m.freePasswordEnabled));
        assertEquals(100000L, m.noPwdPayLimit);
    }
}
