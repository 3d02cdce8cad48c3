package com.evvinia.tonglianqianbao.activity.kpinvoice;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;

/** Invoices: a company added, shown as a QR card, used for an invoice at a merchant, found in the records. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    private static void pressDialog(int button) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null); // not the loading dialog
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void addsACompanyAndInvoicesWithIt() throws Exception {
        CustomDialog.isShowing = false; // one CustomDialog at a time, app-wide: none left over from an earlier test
        Bank.Member m = PayWorld.member("13800000606", "郑一", 0L, null);
        AipApplication app = PayWorld.login(m);
        MyKpCompanyActivity companies = Robolectric.buildActivity(MyKpCompanyActivity.class).setup().get();
        ListView list = companies.findViewById(R.id.lv_kpcompany_list);
        waitFor(() -> list.getAdapter().getCount() == 1); // only the add row
        shadowOf(list).performItemClick(0);

        AddKpCompanyActivity add = next(companies, AddKpCompanyActivity.class);
        click(add, R.id.btn_normal_type); // 普通发票: name and tax number
        ((EditText) add.findViewById(R.id.etv_comp_name)).setText("上海远航贸易有限公司");
        ((EditText) add.findViewById(R.id.etv_tax_num)).setText("91310000MA1K000001");
        click(add, R.id.btn_save_comp_info);
        pressDialog(R.id.alert_ok_btn); // 请务必确认您的发票信息正确无误
        PayWorld.settle();
        pressDialog(R.id.alert_ok_btn); // 您已成功添加该公司发票信息

        MyKpCompanyActivity mine = next(add, MyKpCompanyActivity.class);
        ListView saved = mine.findViewById(R.id.lv_kpcompany_list);
        waitFor(() -> saved.getAdapter().getCount() == 2);
        assertTrue(rows(saved).contains("上海远航贸易有限公司"));
        saved.getAdapter().getView(0, null, (ViewGroup) saved).findViewById(R.id.btn_kp_left).performClick();
        MyKpCompanyDetailActivity card = next(mine, MyKpCompanyDetailActivity.class);
        ImageView qr = card.findViewById(R.id.iv_company_qrcode);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // the merchant's invoice QR code, as the scanner keeps it
        CommonUtils.setPrefString(app, app.constants.userId + "_kpMerchantId", "M2001");
        CommonUtils.setPrefString(app, app.constants.userId + "_kpMerchantName", "悦来茶餐厅");
        saved.getAdapter().getView(0, null, (ViewGroup) saved).findViewById(R.id.btn_kp_right).performClick();
        MyKpCompanyConfirmActivity confirm = next(mine, MyKpCompanyConfirmActivity.class);
        click(confirm, R.id.btn_confirm_kp);
        pressDialog(R.id.alert_ok_btn); // 成功发起开票 请商家服务人员打印发票

        CheckKpRecordsActivity records = Robolectric.buildActivity(CheckKpRecordsActivity.class).setup().get();
        ListView logs = ((PullToRefreshListView) records.findViewById(R.id.plv_kprecord_list)).getRefreshableView();
        waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() == 2); // the header row, one record
        assertTrue(rows(logs), rows(logs).contains("悦来茶餐厅"));
    }
}
