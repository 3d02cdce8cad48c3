package com.evvinia.tonglianqianbao.activity.account;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.activity.more.SetNicknameActivity;
import com.evvinia.tonglianqianbao.locationchoose.WheelView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** Profile: the nickname, a shipping address, the referrer and the phone are changed at the stand-in and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void changedNicknameShowsInTheProfile() throws Exception {
        Bank.Member m = PayWorld.member("13800000911", "吴二", 0L, null);
        PayWorld.login(m);
        ActivityController<AccountDetailActivity> profile = Robolectric.buildActivity(AccountDetailActivity.class).setup();
        PayWorld.click(profile.get(), R.id.rl_nickname);
        SetNicknameActivity set = PayWorld.next(profile.get(), SetNicknameActivity.class);
        ((EditText) set.findViewById(R.id.et_set_nickname_scanner)).setText("小吴");
        PayWorld.click(set, R.id.complete_btn);
        waitFor(set::isFinishing);
        assertEquals("小吴", m.nickName);
        profile.pause().resume();
        assertEquals("小吴", ((TextView) profile.get().findViewById(R.id.tv_nickname_edit)).getText().toString());
    }

    @Test
    public void addedAddressShowsInTheList() throws Exception {
        Bank.Member m = PayWorld.member("13800000912", "郑三", 0L, null);
        PayWorld.login(m);
        ActivityController<PersonDataMyAddrListActivity> list = Robolectric.buildActivity(PersonDataMyAddrListActivity.class).setup();
        PayWorld.click(list.get(), R.id.btn_new_addr);
        PersonDataAddAddressActivity add = PayWorld.next(list.get(), PersonDataAddAddressActivity.class);
        PayWorld.click(add, R.id.etv_account_region);
        WheelView areas = PayWorld.popup().getContentView().findViewById(R.id.districtView);
        waitFor(() -> areas.getViewAdapter() != null && areas.getViewAdapter().getItemsCount() > 0);
        PayWorld.popup().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        ((EditText) add.findViewById(R.id.etv_send_to)).setText("郑三");
        ((EditText) add.findViewById(R.id.etv_contact_phone)).setText("13800000912");
        ((EditText) add.findViewById(R.id.etv_detailed_addr)).setText("示例路100号2楼");
        PayWorld.click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.rlv_addrs);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        String text = PayWorld.text(row.itemView);
        assertTrue(text, text.contains("郑三") && text.contains("上海市") && text.contains("示例路100号2楼"));
    }

    /** The province wheel passes 北京 on its way to 广东, and 北京's cities answer last: the picker keeps 广东's. */
    @Test
    public void lateCitiesOfAPassedProvinceAreDropped() throws Exception {
        WalletServer server = PayWorld.server();
        WalletServer.Action regions = PayWorld.action("productWallet", "1008_0001_05");
        boolean[] lateSent = new boolean[1];
        server.on("productWallet", "1008_0001_05", c -> {
            if (!"110000".equals(c.body.optString("provinceId"))) return regions.handle(c);
            Thread.sleep(1000);
            lateSent[0] = true;
            return regions.handle(c);
        });
        try {
            PayWorld.login(PayWorld.member("13800000916", "冯五", 0L, null));
            PersonDataAddAddressActivity add = Robolectric.buildActivity(PersonDataAddAddressActivity.class).setup().get();
            PayWorld.click(add, R.id.etv_account_region);
            View picker = PayWorld.popup().getContentView();
            WheelView areas = picker.findViewById(R.id.districtView), provinces = picker.findViewById(R.id.provinceView);
            waitFor(() -> areas.getViewAdapter() != null && areas.getViewAdapter().getItemsCount() > 0);
            provinces.setCurrentItem(1); // 北京市
            provinces.setCurrentItem(2); // 广东省
            waitFor(() -> lateSent[0]);
            PayWorld.settle();
            picker.findViewById(R.id.btn_myinfo_sure).performClick();
            assertEquals("广东省-广州市-越秀区", ((EditText) add.findViewById(R.id.etv_account_region)).getText().toString());
        } finally {
            server.on("productWallet", "1008_0001_05", regions);
        }
    }

    @Test
    public void namedReferrerSeesTheInvitation() throws Exception {
        Bank.Member a = PayWorld.member("13800000923", "钱四", 0L, null), b = PayWorld.member("13800000924", "孙五", 0L, null);
        PayWorld.login(b);
        MyRecommenderActivity set = Robolectric.buildActivity(MyRecommenderActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.ed_phoneno)).setText(a.phone);
        PayWorld.click(set, R.id.btn_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        waitFor(() -> PayWorld.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("保存成功"));
        PayWorld.login(a);
        InviteFriendRecordsActivity records = Robolectric.buildActivity(InviteFriendRecordsActivity.class).setup().get();
        TextView bonus = records.findViewById(R.id.tv_total_bonus);
        waitFor(() -> "100".equals(bonus.getText().toString()));
        String rows = PayWorld.rows(((PullToRefreshListView) records.findViewById(R.id.lv_invite_bonus)).getRefreshableView());
        assertTrue(rows, rows.contains("138****0924"));
    }

    @Test
    public void changedPhoneLogsIn() throws Exception {
        Bank.Member m = PayWorld.member("13800000913", "王四", 0L, null);
        PayWorld.login(m);
        AccountDetailActivity profile = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        PayWorld.click(profile, R.id.cloud_setting_005);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        PayPasswordActivity password = PayWorld.next(profile, PayPasswordActivity.class);
        int[] boxes = {R.id.password_001, R.id.password_002, R.id.password_003, R.id.password_004, R.id.password_005, R.id.password_006};
        for (int i = 0; i < 6; i++) ((EditText) password.findViewById(boxes[i])).setText(PayWorld.PAY_PASSWORD.substring(i, i + 1));
        PayWorld.click(password, R.id.pay_password_btn);
        waitFor(password::isFinishing);

        NewPhoneActivity change = PayWorld.next(password, NewPhoneActivity.class);
        ((EditText) change.findViewById(R.id.et_phoneno)).setText("13800000914");
        PayWorld.click(change, R.id.btn_next);
        waitFor(() -> change.findViewById(R.id.et_sms_code) != null);
        ((EditText) change.findViewById(R.id.et_sms_code)).setText(PayWorld.server().bank.lastSms("13800000914"));
        PayWorld.click(change, R.id.btn_next);
        waitFor(() -> change.findViewById(R.id.tv_succ_phoneno_hint) != null);
        assertEquals(m, PayWorld.server().bank.members.get("13800000914"));
        assertNull(PayWorld.server().bank.members.get("13800000913"));
        PayWorld.login(m);
    }
}
