package com.talvelio.api.lling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.smart.ssm.util.KeyCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.door.BleDoor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LLingDoorManagerTest {

    @Test
    public void doorOpensOverBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With the adapter disabled the manager would have nothing to scan with, so it is enabled
        // first.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        String sn = "7A0012AB34CD56";
        BleDoor door = BleDoor.start(app, sn);
        // The keys go through a JSON array and back, the same round trip the web activity makes.
        String keysJson = new Gson().toJson(new String[] {
                KeyCodec.encode("{\"SN\":\"" + sn + "\",\"MD\":" + (System.currentTimeMillis() / 1000 + 86400) + ",\"ED\":1},0")});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();

        // as MerchantWebActivity.awOpenTheDoor calls it
        String[] keys = new Gson().fromJson(keysJson, String[].class);
        LLingDoorManager.getInstance(activity).openDoor(new LLingOpenDoorConfig(2, keys), new LLingOpenDoorStateListener() {
            @Override public void onRunning() { events.add("running"); }
            @Override public void onFoundDevice(String key, String s, int code) { events.add("found " + s); }
            @Override public void onOpenSuccess(String key, String s, int code) { events.add("opened " + s); }
            @Override public void onOpenFaild(int failState, int code, String key, String s, String msg) { events.add("failed " + failState); }
        });
        // The first idle lets the manager start scanning before the door advertises; the second
        // delivers the discovery and open callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        door.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        // A failure callback would add a "failed" entry and break this exact list.
        assertEquals(Arrays.asList("running", "found " + sn, "opened " + sn), events);
        assertTrue(door.isOpened());
    }
}
