package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.LastBindBankCardInfoVo;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/** Opening 理财宝 with the bound card, then a transfer in: the balance grows and the result shows; the card picker answers its opener. */
@RunWith(RobolectricTestRunner.class)
public class LCBTransferInOutActivityTest {

    @Test
    public void opensTheAccountAndTransfersIn() throws Exception {
        Bank.Member m = PayWorld.member("13900006001", "周九", 0L, "6222020000006001");
        PayWorld.login(m);
        JsonObject card = new JsonObject().put("YHKH", "6222020000006001").put("YHMC", "工商银行").put("TLXY", "XY6222020000006001");
        LCBBindCardActivity bind = Robolectric.buildActivity(LCBBindCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCBBindCardActivity.class)
                        .putExtra("cardInfo", new LastBindBankCardInfoVo(card)).putExtra("JGBH", "78250000")
                        .putExtra("SHBH", "BU").putExtra("CPDM", "000709")).setup().get();
        PayWorld.click(bind, R.id.cb_agree);
        PayWorld.click(bind, R.id.btn_next_step);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
        LCBTransferInOutActivity in = PayWorld.next(bind, LCBTransferInOutActivity.class);

        waitFor(() -> PayWorld.text(in.getWindow().getDecorView()).contains("(6001)"));
        ((EditText) in.findViewById(R.id.etv_transfer_out_amount)).setText("800");
        PayWorld.click(in, R.id.btn_transfer_out);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(in).peekNextStartedActivity() != null);
        PayWorld.next(in, LCBTransferInOutResultActivity.class);
        assertEquals(80000L, FinanceActions.fin(m).lcb.balance);
    }

    @Test
    public void theCardPickerIsOpenedForItsResult() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DJSBindCardListActivity.start(caller, "BU");
        assertEquals(1, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }
}
