/*
 * Binds a health card, reads its balance and recharges it from the wallet. Adding the card ends
 * with a success alert whose OK closes the add screen. The card screen is then built fresh and
 * reads the bound card's balance, and the recharge goes through LifeWorld.payFromWallet before the
 * state screen and both stub balances are checked.
 */
package com.evvinia.tonglianqianbao.activity.healthcard;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.LifeWorld;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.pay.StateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;
import stubs.wallet.LifeActionsAccess;

/** Health card: bind a hospital's card, see its balance, recharge it from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {

    @Test
    public void bindsACardAndRechargesItFromTheWallet() throws Exception {
        CustomDialog.isShowing = false; // one CustomDialog at a time, app-wide: none left over from an earlier test
        // The member starts with 10000, 100.00 yuan, in the wallet and no card.
        Bank.Member m = PayWorld.member("13800000602", "钱七", 10000L, null);
        PayWorld.login(m);
        AddHealthCardActivity add = Robolectric.buildActivity(AddHealthCardActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_add_health_card_pwd)).setText("6105100000000001");
        click(add, R.id.btn_add_health_card);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick(); // 健康卡添加成功
        // The add screen finishes after OK, so the card screen is built only once it is done.
        waitFor(add::isFinishing);

        HealthCardActivity card = Robolectric.buildActivity(HealthCardActivity.class).setup().get();
        TextView balance = card.findViewById(R.id.ime_health_card_balance);
        // The bound card starts at 50.00, read once the balance text has loaded.
        waitFor(() -> "50.00".equals(balance.getText().toString()));
        click(card, R.id.rl_health_card_recharge);
        HealthCardRechargeActivity recharge = next(card, HealthCardRechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.et_health_card_recharge_amount)).setText("20");
        click(recharge, R.id.btn_health_card_recharge);

        // The 20-yuan recharge is paid from the wallet, and 20.00 is the amount the pay step is
        // given.
        LifeWorld.payFromWallet(recharge, "20.00");
        StateActivity state = next(recharge, StateActivity.class);
        // The state screen receives the operation through its type extra, 10008 here.
        assertEquals("10008", state.getIntent().getStringExtra("type"));
        // The wallet falls from 10000 to 8000, that is by 2000 for 20 yuan.
        assertEquals(8000L, m.accounts.get(0).optLong("balance"));
        // The card's ZHYE grows from 5000 to 7000, the 50.00 shown earlier plus 20 yuan.
        assertEquals(7000L, LifeActionsAccess.list(m, "healthCards").get(0).optLong("ZHYE"));
    }
}
