/*
 * Drives card binding from end to end against a WalletServer: log in as a member and open the
 * add-card screen from my cards. It enters holder and card details, requests and enters the SMS
 * code, checks what the server stored, sees the card listed and unbinds it. The member record m
 * returned by the login helper is read directly to confirm each server-side change.
 */
package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.account.MyCardDetailsActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** From my cards, a bank card is bound (card BIN, holder details, SMS code), then shows in my cards and is unbound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class AddCardActivityTest {
    private static final String PHONE = "13900005555";
    /**
     * Each test instance starts its own server on a port chosen by WalletServer.start(0), and
     * AppRun puts its URL into the tl.server.url system property; tearDown stops it.
     */
    private final WalletServer server = AppRun.server();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardIsBoundShownAndUnbound() throws Exception {
        Bank.Member m = PaycodeActivityTest.login(server, PHONE);
        ActivityController<MyCardDetailsActivity> myCards = Robolectric.buildActivity(MyCardDetailsActivity.class,
                new Intent().putExtra("accInfos", new ArrayList<>())).setup();
        MyCardDetailsActivity cards = myCards.get();
        // The title bar's right button starts the add-card screen, whose intent AppRun.next then
        // picks up.
        cards.getTitlebarView().getRightBtn().performClick();

        AddCardActivity add = AppRun.open(AppRun.next(), AddCardActivity.class);
        ((EditText) add.findViewById(R.id.add_card_name)).setText("张三");
        ((EditText) add.findViewById(R.id.add_card_card)).setText("6222020000001234");
        // A condition that never holds makes waitFor run all 400 steps of 50 ms, 20 s of app time
        // and about 20 s of real time, so the screen's first request is answered before the card
        // number is submitted.
        AppRun.waitFor(() -> false);   // the login details the screen asks for first
        add.findViewById(R.id.btn).performClick();
        // The card number is looked up through the server, and the matching bank name must show
        // before the holder details are filled in.
        assertTrue(AppRun.waitFor(() -> AppRun.shows(add, "工商银行")));
        ((EditText) add.findViewById(R.id.add_card_idcard)).setText("110101199003071233");
        ((EditText) add.findViewById(R.id.add_card_phone)).setText(PHONE);
        ((CheckBox) add.findViewById(R.id.cb_agree)).setChecked(true);
        add.findViewById(R.id.btn_to_sms).performClick();
        Button confirm = add.findViewById(R.id.last_confirm);
        // Confirm must turn enabled before the code is typed; the code itself is taken from what
        // the server last sent to this phone.
        assertTrue(AppRun.waitFor(confirm::isEnabled));
        ((EditText) add.findViewById(R.id.ime_sms_verify_et)).setText(server.bank.lastSms(PHONE));
        confirm.performClick();
        // Success is checked on the server: the member now holds exactly one card, and its
        // realName is the holder name typed above.
        assertTrue(AppRun.waitFor(() -> m.cards.size() == 1));
        assertEquals("张三", m.realName);

        // The screen started after a first bind is only taken off the queue, never opened.
        AppRun.next();   // the face check after a first bind (its own screen)
        // The pause and resume cycle is what gets my cards to show the newly bound card, which the
        // next check waits for.
        myCards.pause().resume();
        assertTrue(AppRun.waitFor(() -> AppRun.shows(cards, "工商银行")));
        cards.findViewById(R.id.btn_delete_card).performClick();
        // Unbinding asks for confirmation in a dialog, and the member's card list on the server
        // must then become empty.
        AppRun.confirmDialog();
        assertTrue(AppRun.waitFor(m.cards::isEmpty));
    }
}
