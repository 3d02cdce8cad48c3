package com.evvinia.tonglianqianbao.activity;

import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The life-service tests' shared step (not a test): an order paid from the wallet in the pay choice screen. */
public final class LifeWorld {
    private LifeWorld() {
    }

    /**
     * Waits for the pay choice the screen opens for a result, picks the wallet balance, confirms the amount shown
     * (yuan text) with the pay password and hands the pay result back to the screen.
     */
    public static void payFromWallet(Activity from, String amount) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (PayCombinationActivity.class.getName().equals(next.intent.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        Intent payIntent = found[0].intent;
        PayCombinationActivity pay = Robolectric.buildActivity(PayCombinationActivity.class, payIntent).setup().get();
        ListView accounts = pay.findViewById(R.id.pcl_pinned_section_listview);
        waitFor(() -> rows(accounts).contains("钱包余额"));
        PayWorld.settle();
        int wallet = rows(accounts).substring(0, rows(accounts).indexOf("钱包余额")).split("\n", -1).length - 1;
        shadowOf(accounts).performItemClick(wallet);
        TextView confirm = pay.findViewById(R.id.pcl_confirm_tv_confirm);
        waitFor(() -> confirm.getText().toString().contains(amount));
        confirm.performClick();
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(pay::isFinishing);
        shadowOf(from).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
    }
}
