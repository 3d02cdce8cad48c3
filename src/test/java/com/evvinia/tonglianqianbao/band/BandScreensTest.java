package com.evvinia.tonglianqianbao.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandCommander;
import com.evvinia.tonglianqianbao.AppStart;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.LifeWorld;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.service.DeviceService;
import com.evvinia.bandresourceslibrary.weiget.ProgressLayout;
import com.evvinia.tonglianqianbao.band.ui.BandMainActivity;
import com.evvinia.tonglianqianbao.band.ui.base.widget.recycler.BaseRecyclerAdapter;
import com.evvinia.tonglianqianbao.band.ui.card.CardAppRecordActivity;
import com.evvinia.tonglianqianbao.band.ui.card.RechargeCardActivity;
import com.evvinia.tonglianqianbao.band.ui.card.UnFinishOrderActivity;
import com.evvinia.tonglianqianbao.band.ui.bind.BindUserAvtivity;
import com.evvinia.tonglianqianbao.band.ui.bind.BindingActivity;
import com.evvinia.tonglianqianbao.band.ui.table.SleepRecordActivity;
import com.evvinia.tonglianqianbao.band.ui.table.SportsRecordActivity;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import cn.band.sdk.traffic.card.model.RechargeOrder;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import stubs.band.StandInBand;
import stubs.tsm.TsmServer;
import stubs.wallet.Bank;

/** The native band screens, against the stand-in band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandScreensTest {
    private static final String ADDRESS = "C8:0F:10:21:43:65";

    private Application app;
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        for (Class<?> c : new Class<?>[] {BandCommander.class, BandManager.class, DeviceService.class, BandPreferences.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // a band that links with the code the native screens use
        band = StandInBand.start(app, ADDRESS, "BAND-4365", "888888");
    }

    @After
    public void tearDown() {
        BSBandSDKManager.getInstance().release();
        band.stop();
    }

    @Test
    public void bindingTheBandThenItsRecordsShowOnTheRecordScreens() {
        Calendar today = new GregorianCalendar();
        long morning = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 8, 0).getTimeInMillis();
        band.recordSteps(morning, 420, 180, 300);
        band.recordSteps(morning + 600000, 1300, 520, 960);
        band.recordSleep(morning - 210 * 60000, night());

        BindingActivity binding = bind(new Intent(app, BindingActivity.class));
        assertTrue(binding.isFinishing());
        assertTrue(BandPreferences.getInstance(app).getBoolean("band_is_banded", false));
        assertTrue(band.isBound());

        // the main screen reads the bound band's records; its sports tab shows today's steps
        Activity main = Robolectric.buildActivity(BandMainActivity.class).setup().get();
        await(() -> {
            ProgressLayout steps = main.findViewById(R.id.band_home_progress_sports);
            return steps != null && "1720".equals(((ProgressLayout.InfoPanel) steps.getChildAt(0)).centerText.getText().toString());
        });

        Activity sports = Robolectric.buildActivity(SportsRecordActivity.class).setup().get();
        assertEquals("1720步", text(sports, R.id.sportsrecord_text_step));
        assertEquals(View.VISIBLE, sports.findViewById(R.id.sportsrecord_chat_record).getVisibility());
        // the day's two 10-minute slots: 20 minutes of sport
        RecyclerView rows = sports.findViewById(R.id.sportsrecord_recycler_record);
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals("1260米  20分钟", ((BaseRecyclerAdapter.RowHolder) row).detail.getText().toString());

        Activity sleep = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.sleeprecord_chart_line).getVisibility());
        assertEquals("04:43", text(sleep, R.id.sleeprecord_text_gotosleep));
        assertTrue(text(sleep, R.id.sleeprecord_text_deepsleep).endsWith("分钟"));
    }

    @Test
    public void bindingFromTheMainScreenShowsTheBandsStepsOnItsSportsTab() {
        Calendar today = new GregorianCalendar();
        band.recordSteps(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 8, 0).getTimeInMillis(), 640, 250, 470);
        ActivityController<BandMainActivity> screen = Robolectric.buildActivity(BandMainActivity.class).setup();
        Activity main = screen.get();
        main.findViewById(R.id.band_main_radio_band).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.band_bind_btn_bind).performClick();
        bind(shadowOf(main).getNextStartedActivity());

        // back on the main screen, its sports tab shows the steps without leaving the band screens
        main.findViewById(R.id.band_main_radio_home).performClick();
        await(() -> {
            android.view.ViewGroup tabs = main.findViewById(R.id.band_main_content);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                ProgressLayout steps = tabs.getChildAt(i).findViewById(R.id.band_home_progress_sports);
                if (steps != null && steps.isShown()) {
                    return "640".equals(((ProgressLayout.InfoPanel) steps.getChildAt(0)).centerText.getText().toString());
                }
            }
            return false;
        });
        screen.destroy();
    }

    /** Searches, links and binds the band on the binding screen. */
    private static BindingActivity bind(Intent intent) {
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        Button action = binding.findViewById(R.id.bindding_btn_search);
        action.performClick();
        String bind = binding.getString(R.string.binding_bind);
        await(() -> action.getVisibility() == View.VISIBLE && bind.contentEquals(action.getText()));
        action.performClick();
        return binding;
    }

    @Test
    public void anSmsReceivedAlertsTheBoundBand() {
        link(BandManager.getInstance(app));

        new com.evvinia.tonglianqianbao.band.service.NoticeReceiver().onReceive(app,
                new android.content.Intent("android.provider.Telephony.SMS_RECEIVED"));
        android.content.Intent notice = shadowOf(app).getNextStartedService();
        assertEquals("msg_notice", notice.getStringExtra("notice_type"));
        Robolectric.buildService(com.evvinia.tonglianqianbao.band.service.NoticeService.class, notice).create().startCommand(0, 1);
        await(() -> band.callAlert() != null);
        // the band's vibration stops 5 s after the notice (the clock moves on a second a turn)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return band.callAlert() == null;
        });
    }

    @Test
    public void aRingingPhoneAlertsTheBoundBandWithTheCallersNameDrawn() {
        link(BandManager.getInstance(app));

        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "13800000902");
        new com.evvinia.tonglianqianbao.band.service.NoticeReceiver().onReceive(app, new android.content.Intent("android.intent.action.PHONE_STATE"));
        android.content.Intent notice = shadowOf(app).getNextStartedService();
        assertEquals("call_notice", notice.getStringExtra("notice_type"));
        Robolectric.buildService(com.evvinia.tonglianqianbao.band.service.NoticeService.class, notice).create().startCommand(0, 1);
        // the name is sent drawn in the font assets' dots
        await(() -> "dots".equals(band.callAlert()));
    }

    @Test
    public void aBirthdayLaterInTheYearGivesTheBandTheAgeReachedSoFar() {
        link(BandManager.getInstance(app));
        BindUserAvtivity screen = Robolectric.buildActivity(BindUserAvtivity.class).setup().get();
        // born 30 years ago tomorrow: 29 years old today
        Calendar born = new GregorianCalendar();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) screen.findViewById(R.id.binduser_date_picker)).updateDate(
                born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        Button next = screen.findViewById(R.id.binduser_btn_next);
        next.performClick();
        next.performClick();

        await(screen::isFinishing);
        assertEquals(29, band.userProfile()[2]);
    }

    @Test
    public void theCardRecordScreenShowsTheBandsTransitCard() throws Exception {
        TsmServer tsm = linkedBandWithCardOf("13800000901");
        // topped up with 15 yuan through the TSM
        NfcosClientManager card = BandManager.getInstance(app).getTransitCard();
        byte[] appNo = card.getAppNo(EnumCardAppType.CARD_APP_TYPE_TRANSIT);
        MainOrder topUp = card.applyRecharge(EnumCardAppType.CARD_APP_TYPE_TRANSIT, 1500, 1500, new byte[0], appNo);
        tsm.pay(new String(topUp.getMainOrder()), 1500, "wallet");
        assertTrue(card.recharge(topUp.getMainOrder(), appNo));

        Activity records = Robolectric.buildActivity(CardAppRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.transacation_recycler_recrods);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tsm.stop();
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("充值", ((BaseRecyclerAdapter.RowHolder) row).title.getText().toString());
        assertEquals("15.00元", ((BaseRecyclerAdapter.RowHolder) row).value.getText().toString());
    }

    @Test
    public void aPaidRechargeListedAsUnfinishedLoadsOntoTheCardWhenPicked() throws Exception {
        TsmServer tsm = linkedBandWithCardOf("13800000904");
        UnFinishOrderActivity screen = Robolectric.buildActivity(UnFinishOrderActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.unfinish_img_nodata).getVisibility() == View.VISIBLE);
        // a recharge paid since, listed as the card's unfinished orders
        NfcosClientManager card = BandManager.getInstance(app).getTransitCard();
        MainOrder topUp = card.applyRecharge(EnumCardAppType.CARD_APP_TYPE_TRANSIT, 1500, 1500, new byte[0], card.getAppNo(EnumCardAppType.CARD_APP_TYPE_TRANSIT));
        tsm.pay(new String(topUp.getMainOrder()), 1500, "wallet");
        screen.showUnfinishedOrders(java.util.Collections.singletonList(new RechargeOrder(new String(topUp.getMainOrder()), 1500, "20250101120000", 2)));
        RecyclerView list = screen.findViewById(R.id.unfinish_recycler_orders);
        await(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        await(() -> "充值成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1500, (int) card.getBalance(EnumCardAppType.CARD_APP_TYPE_TRANSIT));
        tsm.stop();
    }

    @Test
    @Config(application = AipApplication.class)
    public void aRechargeOnTheCardsScreenIsPaidInTheWalletAndLoadsOntoTheCard() throws Exception {
        Bank.Member m = PayWorld.member("13800000903", "钱十", 20000L, null);
        PayWorld.login(m);
        TsmServer tsm = linkedBandWithCardOf("13800000903");

        RechargeCardActivity recharge = Robolectric.buildActivity(RechargeCardActivity.class).setup().get();
        RadioButton hundred = recharge.findViewById(R.id.recharge_radio_100);
        await(hundred::isEnabled);
        hundred.performClick();
        recharge.findViewById(R.id.recharge_btn_next).performClick();
        // the TSM's recharge order, paid in the wallet from its balance
        LifeWorld.payFromWallet(recharge, "100.00");
        shadowOf(recharge).getNextStartedActivity(); // the pay screen's start, as the plain list holds it

        await(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        assertTrue(shadowOf(recharge).getNextStartedActivity().getBooleanExtra("is_recharge_succeed", false));
        assertEquals(10000L, m.accounts.get(0).optLong("balance"));
        assertEquals(10000, (int) BandManager.getInstance(app).getTransitCard().getBalance(EnumCardAppType.CARD_APP_TYPE_TRANSIT));
        tsm.stop();
    }

    /**
     * The start command's band, carrying a transit card issued to user at a TSM stand-in (-Dapp.band's fourth field),
     * who is then logged in there; the band linked. Answers the TSM.
     */
    private TsmServer linkedBandWithCardOf(String user) {
        TsmServer tsm = TsmServer.start(0);
        System.setProperty("tl.tsm.url", "http://127.0.0.1:" + tsm.port());
        band.stop();
        System.setProperty("app.band", ADDRESS + ",BAND-4365,888888," + user);
        AppStart.devices(app);
        link(BandManager.getInstance(app));
        return tsm;
    }

    private static void link(BandManager bandManager) {
        java.util.concurrent.atomic.AtomicBoolean linked = new java.util.concurrent.atomic.AtomicBoolean();
        bandManager.connect(new com.caltevan.bsbandlib.util.DeviceInfo("BAND-4365", ADDRESS), false,
                new com.caltevan.bsbandlib.callback.ConnectionCallback() {
                    @Override public void onConnectSucceed() { linked.set(true); }
                    @Override public void onFailedToConnect() { }
                    @Override public void onDisconnect() { }
                    @Override public String onReuqestVerificationCode() { return "888888"; }
                });
        await(linked::get);
    }

    /** A short night from 04:30: awake, still, restless, still, getting up (one sample per 200 s). */
    private static int[] night() {
        int[] motion = new int[35];
        int[][] runs = {{2, 600}, {4, 10}, {8, 12}, {5, 100}, {8, 14}, {5, 110}, {3, 800}};
        int at = 0;
        for (int[] run : runs) {
            for (int i = 0; i < run[0]; i++) {
                motion[at++] = run[1];
            }
        }
        return motion;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
