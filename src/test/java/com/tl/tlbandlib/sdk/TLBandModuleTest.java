package com.tl.tlbandlib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandCommander;
import com.tl.tlbandlib.module.download.ApiClient;
import com.tl.tlbandlib.module.download.FileDownloadCallback;
import com.tl.tlbandlib.module.error.NetworkException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.band.StandInBand;
import stubs.bandh5.BandH5Server;

/** The band module's page, through the TL SDK's bridges, against the stand-in band and H5 server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PageWebView.class)
public class TLBandModuleTest {
    private static final String ADDRESS = "C8:0F:10:21:43:65";
    private static final String CODE = "246810";

    private Application app;
    private StandInBand band;
    private BandH5Server h5;
    private ServiceController<TLBandService> service;
    private ActivityController<TLBandWebActivity> module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // process-wide singletons holding the previous test's Context
        for (Class<?> c : new Class<?>[] {BandCommander.class, TLBandSdkManager.class, TLSdkJavaScriptInterface.class,
                TLBandJavaScriptInterface.class, FMNfcosJavaScriptInterface.class, com.tl.tlbandlib.module.ancs.TLAncsManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        band = StandInBand.start(app, ADDRESS, "BAND-4365", CODE);
        h5 = BandH5Server.start(0);

        TLBandSdkManager.initWithURL(app, "http://127.0.0.1:" + h5.port() + "/download/app/band/wallet/update.json");
        // the system starts the service the manager asked for, and binds it when asked
        Intent started = awaitValue(() -> shadowOf(app).getNextStartedService());
        service = Robolectric.buildService(TLBandService.class, started).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(app, TLBandService.class), service.get().onBind(started));
        service.startCommand(0, 1);
        await(() -> TLBandJavaScriptInterface.getInstance() != null);
    }

    @After
    public void tearDown() {
        if (module != null) {
            module.pause().stop().destroy();
        }
        BSBandSDKManager.getInstance().release();
        band.stop();
        h5.stop();
    }

    @Test
    public void pageConnectsTheBandAndReadsAndSetsIt() throws Exception {
        band.recordSteps(System.currentTimeMillis() / 600000 * 600000, 1234, 560, 800);
        band.setClock(System.currentTimeMillis() - 86400000L);
        PageWebView page = Shadow.extract(openPage());
        TLBandJavaScriptInterface tlBand = connectedBand(page);

        tlBand.updateDeviceTime("onTime");
        tlBand.getDeviceBattery("onBattery");
        tlBand.getRealtimeSportsData("onSteps");
        assertEquals(0, new JSONObject(awaitValue(() -> first(page.calls("onTime")))).getInt("result"));
        assertEquals(System.currentTimeMillis(), band.clock(), 5000);
        assertEquals(80, new JSONObject(awaitValue(() -> first(page.calls("onBattery")))).getInt("battery"));
        assertEquals(1234, new JSONObject(awaitValue(() -> first(page.calls("onSteps")))).getInt("step"));

        tlBand.updateAlarmConfig(new JSONObject().put("index", 0).put("enable", 1).put("hour", 6).put("minute", 45)
                .put("dayFlag", 0x1F).toString(), "onAlarm");
        assertEquals(0, new JSONObject(awaitValue(() -> first(page.calls("onAlarm")))).getInt("result"));
        assertEquals(6, band.alarm()[0]);
        assertEquals(45, band.alarm()[1]);
        assertEquals(1, band.alarm()[3]);
    }

    @Test
    public void anIncomingSmsReachesTheBand() throws Exception {
        Robolectric.setupContentProvider(SmsBox.class, "sms");
        PageWebView page = Shadow.extract(openPage());
        TLBandJavaScriptInterface tlBand = connectedBand(page);

        // the user turns call and message alerts on
        tlBand.updateANCSStatus("{\"status\":1}", "onAncs");
        assertEquals(0, new JSONObject(awaitValue(() -> first(page.calls("onAncs")))).getInt("result"));

        // an SMS arrives: the inbox holds three unread; the band alerts (its notice carries no caller)
        SmsBox.unread = 3;
        app.getContentResolver().notifyChange(android.net.Uri.parse("content://sms/inbox"), null);
        assertEquals("dots", awaitValue(() -> band.callAlert()));
    }

    @Test
    public void aDownloadAnswersOnTheMainThread() {
        List<String> offMain = new CopyOnWriteArrayList<>();
        AtomicReference<File> done = new AtomicReference<>();
        ApiClient.getInstance().downloadFile("http://127.0.0.1:" + h5.port() + "/band-h5.zip", app.getCacheDir().getPath(), "band-h5.zip",
                new FileDownloadCallback() {
                    @Override
                    public void onStartRequest(int totalLen) {
                        if (Looper.myLooper() != Looper.getMainLooper()) offMain.add("start");
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (Looper.myLooper() != Looper.getMainLooper()) offMain.add("progress");
                    }

                    @Override
                    public void onDownloadFinish(File file) {
                        if (Looper.myLooper() != Looper.getMainLooper()) offMain.add("finish");
                        done.set(file);
                    }

                    @Override
                    public void onError(NetworkException e) {
                        throw new AssertionError(e);
                    }
                });
        assertTrue(awaitValue(done::get).length() > 0);
        assertEquals(Collections.emptyList(), offMain);
    }

    /** The phone's SMS store: an inbox with SmsBox.unread unread messages. */
    public static class SmsBox extends android.content.ContentProvider {
        static int unread;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "read"});
            for (int i = 0; i < unread; i++) {
                c.addRow(new Object[] {i, 0});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** What the page does on load, then the user picks the band found and types the code it shows. */
    private TLBandJavaScriptInterface connectedBand(PageWebView page) throws Exception {
        TLBandJavaScriptInterface tlBand = (TLBandJavaScriptInterface) page.getJavascriptInterface("TLBand");
        assertEquals(1, new JSONObject(tlBand.getBLEState()).getInt("blestate"));
        tlBand.setConnectionStateListener("onConnectionState");
        tlBand.startDiscoverDevice("onDevice");
        String device = awaitValue(() -> first(page.calls("onDevice")));
        assertEquals(ADDRESS, new JSONObject(device).getString("identifier"));

        tlBand.stopDiscoverDevice();
        tlBand.connectDevice(new JSONObject().put("identifier", ADDRESS).put("isFirstConnect", 1).put("code", CODE).toString());
        await(() -> page.calls("onConnectionState").contains("{\"state\":2}"));
        assertTrue(band.isBound());
        return tlBand;
    }

    /** Opens the module as the wallet does, waits for the H5 package and finishes loading its index page. */
    private WebView openPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TLBandSdkManager.getInstance().startViewModuleForResult(host, 2000);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        module = Robolectric.buildActivity(TLBandWebActivity.class, intent).setup();
        TLBandWebActivity activity = module.get();
        WebView web = awaitValue(() -> findWebView(activity.getWindow().getDecorView()));
        String url = awaitValue(() -> shadowOf(web).getLastLoadedUrl());
        assertTrue(url, url.startsWith("file://") && url.endsWith("/index.html"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNotNull(shadowOf(web).getLastEvaluatedJavascript());
        return web;
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String first(List<String> calls) {
        return calls.isEmpty() ? null : calls.get(0);
    }

    interface Value<T> {
        T get() throws Exception;
    }

    static <T> T awaitValue(Value<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T v = value.get();
                if (v != null) {
                    return v;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void await(BooleanSupplier done) {
        awaitValue(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }
}
