package com.caltevan.bsbandlib.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.caltevan.bsbandlib.ConfigKeys;
import com.caltevan.bsbandlib.callback.ConnectionCallback;
import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.util.DeviceInfo;
import com.smart.ssm.util.KeyCodec;
import com.talvelio.api.lling.LLingDoorManager;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.band.StandInBand;

/** The SDK's jobs, through BSBandSDKManager, against the stand-in band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BSBandSDKManagerTest {
    private static final String ADDRESS = "C8:0F:10:21:43:65";
    private static final String CODE = "246810";
    private static final CommandStatus OK = CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;

    private StandInBand band;
    private BSBandSDKManager sdk;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // the commander is a process-wide singleton holding its first Context: start each test afresh
        Field commander = BandCommander.class.getDeclaredField("instance");
        commander.setAccessible(true);
        commander.set(null, null);
        band = StandInBand.start(app, ADDRESS, "BAND-4365", CODE);
        BSBandSDKManager.loadConfig(ConfigKeys.WALLET_LICENSE);
        assertTrue(BSBandSDKManager.init(app, null));
        sdk = BSBandSDKManager.getInstance();
    }

    @After
    public void tearDown() {
        sdk.release();
        band.stop();
    }

    @Test
    public void scanFindsTheBand() {
        List<DeviceInfo> found = new CopyOnWriteArrayList<>();
        assertTrue(sdk.setScanCallback(found::add));
        await(() -> !found.isEmpty());
        sdk.stopScan();
        assertEquals(ADDRESS, found.get(0).getAddress());
        assertEquals("BAND-4365", found.get(0).getName());
    }

    @Test
    public void theStartCommandsSettingsBringTheirBandAndDoorIntoReach() {
        String sn = "7A0012AB34CD58";
        System.setProperty("app.band", "C8:0F:10:21:43:70,BAND-4370,135790");
        System.setProperty("app.door", sn);
        com.evvinia.tonglianqianbao.AppStart.devices(RuntimeEnvironment.getApplication());
        List<DeviceInfo> found = new CopyOnWriteArrayList<>();
        assertTrue(sdk.setScanCallback(found::add));
        await(() -> found.stream().anyMatch(d -> "BAND-4370".equals(d.getName())));
        sdk.stopScan();
        // the door advertises by itself: the door SDK (as MerchantWebActivity.awOpenTheDoor calls it) finds and opens it
        String[] keys = {KeyCodec.encode("{\"SN\":\"" + sn + "\",\"MD\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"ED\":1},0")};
        List<String> opened = new CopyOnWriteArrayList<>();
        LLingDoorManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).openDoor(new LLingOpenDoorConfig(2, keys), new LLingOpenDoorStateListener() {
            @Override public void onRunning() { }
            @Override public void onFoundDevice(String key, String s, int code) { }
            @Override public void onOpenSuccess(String key, String s, int code) { opened.add(s); }
            @Override public void onOpenFaild(int failState, int code, String key, String s, String msg) { }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList(sn), opened);
    }

    @Test
    public void connectsAndBindsWithTheBandsCode() {
        assertEquals("connected", connect(CODE));
        assertTrue(band.isBound());
        assertEquals(DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTED, sdk.getConnectState());
        assertEquals(9, sdk.getDeviceFunc().manufacturerId);
    }

    @Test
    public void aWrongCodeIsRefused() {
        assertEquals("failed", connect("135790"));
        assertFalse(band.isBound());
    }

    @Test
    public void setsAndReadsTheTime() {
        assertEquals("connected", connect(CODE));
        band.setClock(System.currentTimeMillis() - 3 * 86400000L);
        AtomicReference<Object> set = new AtomicReference<>();
        sdk.setDeviceTime(set::set);
        await(() -> set.get() != null);
        assertEquals(OK, set.get());
        assertEquals(System.currentTimeMillis(), band.clock(), 5000);

        AtomicReference<Long> read = new AtomicReference<>();
        sdk.getDeviceTime((status, time, zone) -> read.set(status == OK ? time : -1L));
        await(() -> read.get() != null);
        assertEquals(System.currentTimeMillis(), read.get(), 5000);
    }

    @Test
    public void setsAndReadsTheUserProfile() {
        assertEquals("connected", connect(CODE));
        // 192 and 219 are the framing bytes C0 and DB: they travel escaped
        AtomicReference<Object> set = new AtomicReference<>();
        sdk.setUserInfo(new UserProfile(192, 219, 34, 1, 0, 0), set::set);
        await(() -> set.get() != null);
        assertEquals(OK, set.get());
        assertArrayEquals(new int[] {192, 219, 34, 1}, band.userProfile());

        AtomicReference<UserProfile> read = new AtomicReference<>();
        sdk.getUserInfo((status, profile) -> read.set(profile));
        await(() -> read.get() != null);
        assertEquals(192, read.get().getHeight());
        assertEquals(219, read.get().getWeight());
        assertEquals(34, read.get().getAge());
    }

    @Test
    public void readsStepsAndANightsSleep() {
        long morning = new GregorianCalendar(2024, 2, 12, 8, 0, 0).getTimeInMillis();
        band.recordSteps(morning, 420, 180, 300);
        band.recordSteps(morning + 600000, 1300, 520, 960);
        band.recordSleep(new GregorianCalendar(2024, 2, 12, 4, 30, 0).getTimeInMillis(), night());
        assertEquals("connected", connect(CODE));

        AtomicReference<Object[]> data = new AtomicReference<>();
        sdk.getSportsAndSleepData((status, sports, sleep) -> data.set(new Object[] {status, sports, sleep}));
        await(() -> data.get() != null);
        assertEquals(OK, data.get()[0]);
        @SuppressWarnings("unchecked")
        List<SportsRecord> sports = (List<SportsRecord>) data.get()[1];
        assertEquals(2, sports.size());
        assertEquals(morning + 600000, sports.get(1).getTimestamp());
        assertEquals(1300, sports.get(1).getQuantity());
        SleepSummary sleep = (SleepSummary) data.get()[2];
        assertEquals(new GregorianCalendar(2024, 2, 12, 4, 43, 20).getTimeInMillis(), sleep.getSleepTime());
        assertTrue(sleep.getDeepSleepDuration() > 0 && sleep.getLightSleepDuration() > 0);
        List<SleepSegment> phases = sleep.getSegments();
        assertEquals(SleepSegment.SleepState.BSSleepStateGotoSleep, phases.get(0).getState());
        assertEquals(SleepSegment.SleepState.BSSleepStateGetUp, phases.get(phases.size() - 1).getState());
    }

    @Test
    public void aNewProtocolBandThatRefusesTheSportsListIsReportedAsFailed() {
        assertEquals("connected", connect(CODE));
        // as a band whose function table announces the new sports and sleep records: this band refuses them
        DevFuncUtil.DevFuncTable type = BandCommander.getInstance(null).devType;
        type.newProtocolSport = true;
        type.newProtocolSleep = true;
        AtomicReference<CommandStatus> read = new AtomicReference<>();
        sdk.getSportsAndSleepData((status, sports, sleep) -> read.set(status));
        await(() -> read.get() != null);
        assertNotEquals(OK, read.get());
    }

    @Test
    public void setsAndReadsTheAlarm() {
        assertEquals("connected", connect(CODE));
        boolean[] weekdays = {true, true, true, true, true, false, false};
        AtomicReference<Object> set = new AtomicReference<>();
        sdk.setSleepAlarm(new AlarmSetting2(true, 6, 45, weekdays), set::set);
        await(() -> set.get() != null);
        assertEquals(OK, set.get());
        assertArrayEquals(new int[] {6, 45, 0x1F, 1}, band.alarm());

        AtomicReference<AlarmSetting2> read = new AtomicReference<>();
        sdk.getSleepAlarm((status, alarm) -> read.set(alarm));
        await(() -> read.get() != null);
        assertEquals(6, read.get().getHour());
        assertEquals(45, read.get().getMinute());
        assertTrue(read.get().isOpen());
        assertArrayEquals(weekdays, read.get().getRepeat());
    }

    @Test
    public void anAlarmSetBeforeAnyBandIsConnectedReportsNoBand() {
        AtomicReference<Object> set = new AtomicReference<>();
        sdk.setSleepAlarm(0, new AlarmSetting2(true, 6, 45, new boolean[7]), set::set);
        await(() -> set.get() != null);
        assertEquals(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, set.get());
    }

    @Test
    public void aFlagQueryWithNoBandConnectedIsNotReportedAsDone() {
        AtomicReference<CommandStatus> read = new AtomicReference<>();
        sdk.getFlagState((status, enable) -> read.set(status));
        await(() -> read.get() != null);
        assertNotEquals(OK, read.get());
    }

    @Test
    public void setsAndReadsTheSedentaryReminder() {
        assertEquals("connected", connect(CODE));
        boolean[] days = {true, true, true, true, true, true, true};
        AtomicReference<Object> set = new AtomicReference<>();
        sdk.setSitAlarm(new SitReminder(true, 9, 18, days, 60), set::set);
        await(() -> set.get() != null);
        assertEquals(OK, set.get());
        assertArrayEquals(new int[] {9, 18, 60, 1}, band.sitReminder());

        AtomicReference<SitReminder> read = new AtomicReference<>();
        sdk.getSitAlarm((status, reminder) -> read.set(reminder));
        await(() -> read.get() != null);
        assertEquals(9, read.get().getSitStartHour());
        assertEquals(18, read.get().getSitEndHour());
        assertEquals(60, read.get().getInterval());
        assertTrue(read.get().isOpen());
    }

    @Test
    public void alertsTheBandToACall() {
        assertEquals("connected", connect(CODE));
        AtomicReference<Object> alerted = new AtomicReference<>();
        sdk.noticeCall("13800138000", alerted::set);
        await(() -> alerted.get() != null);
        assertEquals(OK, alerted.get());
        assertEquals("13800138000", band.callAlert());

        AtomicReference<Object> stopped = new AtomicReference<>();
        sdk.stopNoticeCall(stopped::set);
        await(() -> stopped.get() != null);
        assertEquals(OK, stopped.get());
        assertNull(band.callAlert());
    }

    @Test
    public void passesApdusToTheBandsSecureElement() {
        assertEquals("connected", connect(CODE));
        assertTrue(sdk.setMode(true, 5000));
        assertEquals(0x3B, sdk.readInfo(5000).get(0) & 0xFF);
        // SELECT of an application the blank card does not hold
        ArrayList<Byte> select = new ArrayList<>();
        for (byte b : new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x05, (byte) 0xA0, 0x00, 0x00, 0x00, 0x03}) {
            select.add(b);
        }
        ArrayList<Byte> answer = sdk.transceive(select, 5000);
        assertEquals(2, answer.size());
        assertEquals(0x6A82, (answer.get(0) & 0xFF) << 8 | (answer.get(1) & 0xFF));
    }

    /** A short night from 04:30: awake, still, restless, still, getting up (one sample per 200 s). */
    static int[] night() {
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

    private String connect(String code) {
        AtomicReference<String> result = new AtomicReference<>();
        assertTrue(sdk.connectDevice(ADDRESS, true, new ConnectionCallback() {
            @Override public void onConnectSucceed() { result.set("connected"); }
            @Override public void onFailedToConnect() { result.set("failed"); }
            @Override public void onDisconnect() { }
            @Override public String onReuqestVerificationCode() { return code; }
        }));
        await(() -> result.get() != null);
        return result.get();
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
