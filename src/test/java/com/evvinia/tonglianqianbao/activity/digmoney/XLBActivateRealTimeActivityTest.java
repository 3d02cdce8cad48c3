package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/**
 * A real-name member opens the partner bank fund account with a card and its phone, then lands on the fund's home;
 * one whose ID shows masked activates it with the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class XLBActivateRealTimeActivityTest {

    @Test
    public void opensTheAccountWithACardAndPhone() throws Exception {
        Bank.Member m = PayWorld.member("13900005001", "孙八", 0L, null);
        m.idCardNo = "310101199001011234";
        PayWorld.login(m);
        XLBActivateRealTimeActivity screen = Robolectric.buildActivity(XLBActivateRealTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XLBActivateRealTimeActivity.class)
                        .putExtra("CJF_SHBH", "SHBANK")).setup().get();
        waitFor(() -> screen.findViewById(R.id.ll_bank_phone).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.et_bank_no)).setText("6222020000005001");
        ((EditText) screen.findViewById(R.id.et_bank_phone)).setText("13900005001");
        PayWorld.click(screen, R.id.cb_agree);
        PayWorld.click(screen, R.id.btn_confirm_02);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn) != null);
        assertTrue(FinanceActions.fin(m).xlb.opened);
        assertEquals("6222020000005001", FinanceActions.fin(m).xlb.card);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        PayWorld.next(screen, XLBHomeActivity.class);
    }

    @Test
    public void activatesWithTheCodeWhileTheIdShowsMasked() throws Exception {
        Bank.Member m = PayWorld.member("13900005002", "孙九", 0L, null);
        m.idCardNo = "310101199001011234";
        PayWorld.login(m);
        PayWorld.server().bank.sendSms(m.phone);
        XLBActivateSMSActivity screen = Robolectric.buildActivity(XLBActivateSMSActivity.class).setup().get();
        assertEquals("31********234", ((EditText) screen.findViewById(R.id.et_idno)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_action_code)).setText(PayWorld.server().bank.lastSms(m.phone));
        PayWorld.click(screen, R.id.cb_agree);
        PayWorld.click(screen, R.id.btn_true);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        PayWorld.next(screen, XLBActivateResultActivity.class);
        assertTrue(FinanceActions.fin(m).xlb.opened);
    }
}
