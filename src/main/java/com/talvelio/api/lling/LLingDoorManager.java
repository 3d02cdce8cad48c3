package com.talvelio.api.lling;

import android.content.Context;

import com.talvelio.api.lling.scan.ScanManager;
import com.talvelio.api.lling.util.DeviceLoader;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

import java.util.List;

/**
 * Entry of the door SDK: opens a door over Bluetooth with the keys of a config. The keys become
 * devices; the connect scanner (scan mode 1) finds one, sends it its open command and checks the
 * reply. Failure state 2 means no usable key.
 */
public class LLingDoorManager {
    private static final int SCAN_MODE_CONNECT = 1;
    private static LLingDoorManager instance;
    private final Context context;
    private final DeviceLoader deviceLoader;

    private LLingDoorManager(Context context) {
        this.context = context.getApplicationContext();
        this.deviceLoader = new DeviceLoader(this.context);
    }

    public static synchronized LLingDoorManager getInstance(Context context) {
        if (instance == null) {
            instance = new LLingDoorManager(context);
        }
        return instance;
    }

    public void openDoor(LLingOpenDoorConfig config, LLingOpenDoorStateListener listener) {
        List<Device> devices = deviceLoader.findDevices(config.getOpenKeys(), true);
        Logger.info("openDoor devices=" + devices.size());
        if (devices.isEmpty()) {
            listener.onOpenFaild(2, SCAN_MODE_CONNECT, null, null, "无有效可用的key");
            return;
        }
        listener.onRunning();
        ScanManager.getInstance(context).startScan(devices, SCAN_MODE_CONNECT, listener);
    }
}
