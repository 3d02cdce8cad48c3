/*
 * Runs SMSVerifyActivity as the card-binding step, with the phone, card, holder and ID number in
 * its intent. It types the code the server last sent to the member and taps the button. Then it
 * checks that the server lists the card for the member and that the screen moves on to
 * FaceVerificationActivity.
 */
package com.evvinia.tonglianqianbao.pay;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.FaceVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.wallet.Bank;

/** The SMS step of binding a card (from AddCardNextActivity): the code sent for the card binds it, then the face check. */
@RunWith(RobolectricTestRunner.class)
public class SMSVerifyActivityTest {

    @Test
    public void bindsTheCardWithTheCodeSent() throws Exception {
        // The member starts with no cards, so the first card listed after binding is this one.
        Bank.Member m = PayWorld.member("13811000701", "沈六", 0L, null);
        PayWorld.login(m);
        // The type extra "0x001" is passed as it stands; the other extras carry the card to bind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSVerifyActivity.class).putExtra("type", "0x001")
                .putExtra("phone", m.phone).putExtra("bankCard", "6222020000007001").putExtra("cardholder", "沈六")
                .putExtra("idcard", "310101199001011234");
        SMSVerifyActivity screen = Robolectric.buildActivity(SMSVerifyActivity.class, intent).setup().get();
        // The screen asks for a code by itself, so the test waits until the server holds one and
        // the button is enabled.
        waitFor(() -> PayWorld.server().bank.lastSms(m.phone) != null && screen.findViewById(R.id.btn).isEnabled());
        ((EditText) screen.findViewById(R.id.ime_sms_verify_et)).setText(PayWorld.server().bank.lastSms(m.phone));
        // Submits the typed code; the binding is seen on the server side below.
        screen.findViewById(R.id.btn).performClick();
        waitFor(() -> !m.cards.isEmpty());
        assertEquals("6222020000007001", m.cards.get(0).optString("ZH"));
        // The face check is started from this screen once the card is bound.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().equals(FaceVerificationActivity.class.getName()));
    }
}
