package com.talvelio.api.lling.util;

import android.content.Context;

import com.ralrelia.device.factory.DeviceFactory;
import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.exception.LLingException;

import java.util.ArrayList;
import java.util.List;

/** Turns device keys into devices; a key that does not parse is left out. */
public class DeviceLoader {
    private final Context context;

    public DeviceLoader(Context context) {
        this.context = context;
    }

    /** The devices of the keys that are still in force. */
    public List<Device> loadDevices(String[] keys) {
        return findDevices(keys, true);
    }

    public List<Device> findDevices(String[] keys, boolean effectiveOnly) {
        List<Device> devices = new ArrayList<Device>();
        if (keys == null) {
            return devices;
        }
        for (String key : keys) {
            try {
                Device device = DeviceFactory.getInstance().createDevice(key);
                if (device != null && (!effectiveOnly || device.isEffective())) {
                    devices.add(device);
                }
            } catch (LLingException e) {
                Logger.error("findDevices: " + e.getMessage());
            }
        }
        return devices;
    }
}
