package com.evvinia.tonglianqianbao.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandCommander;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.service.DeviceService;
import com.evvinia.tonglianqianbao.band.ui.bind.BindingActivity;
import com.evvinia.tonglianqianbao.band.ui.table.SleepRecordActivity;
import com.evvinia.tonglianqianbao.band.ui.table.SportsRecordActivity;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;
import com.evvinia.tonglianqianbao.band.util.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import stubs.band.StandInBand;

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

        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
        Button action = binding.findViewById(R.id.bindding_btn_search);
        action.performClick();
        String bind = binding.getString(R.string.binding_bind);
        await(() -> action.getVisibility() == View.VISIBLE && bind.contentEquals(action.getText()));
        action.performClick();
        assertTrue(binding.isFinishing());
        assertTrue(BandPreferences.getInstance(app).getBoolean("band_is_banded", false));
        assertTrue(band.isBound());

        DeviceService.getInstance(BandManager.getInstance(app));
        await(() -> !DataManager.getInstance().getSleepRecords().isEmpty());

        Activity sports = Robolectric.buildActivity(SportsRecordActivity.class).setup().get();
        assertEquals("1720步", text(sports, R.id.sportsrecord_text_step));
        assertEquals(View.VISIBLE, sports.findViewById(R.id.sportsrecord_chat_record).getVisibility());

        Activity sleep = Robolectric.buildActivity(SleepRecordActivity.class).setup().get();
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.sleeprecord_chart_line).getVisibility());
        assertEquals("04:43", text(sleep, R.id.sleeprecord_text_gotosleep));
        assertTrue(text(sleep, R.id.sleeprecord_text_deepsleep).endsWith("分钟"));
    }

    @Test
    public void anSmsReceivedAlertsTheBoundBand() {
        BandManager bandManager = BandManager.getInstance(app);
        BandPreferences.getInstance(app).putString("reuqest_verification_code", "888888");
        java.util.concurrent.atomic.AtomicBoolean linked = new java.util.concurrent.atomic.AtomicBoolean();
        bandManager.connect(new com.caltevan.bsbandlib.util.DeviceInfo("BAND-4365", ADDRESS), false,
                new com.caltevan.bsbandlib.callback.ConnectionCallback() {
                    @Override public void onConnectSucceed() { linked.set(true); }
                    @Override public void onFailedToConnect() { }
                    @Override public void onDisconnect() { }
                    @Override public String onReuqestVerificationCode() { return "888888"; }
                });
        await(linked::get);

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
