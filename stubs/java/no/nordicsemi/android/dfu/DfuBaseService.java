// Stand-in for Nordic Semiconductor's Android DFU library (no.nordicsemi.android:dfu). The real
// service drives the band's Nordic bootloader over BLE; no such bootloader is present here, so
// this plain stand-in checks the firmware package, looks for the target the way the service
// would (connecting to it) and reports to the registered listeners that it found no DFU target.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public abstract class DfuBaseService extends Service {

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_KEEP_BOND = "no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND";
    public static final String EXTRA_FILE_URI = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";

    /** The error the library reports when the target does not answer as a DFU bootloader. */
    public static final int ERROR_DEVICE_DISCONNECTED = 0x1000 | 0x02;
    public static final int ERROR_FILE_NOT_FOUND = 0x1000 | 0x01;
    public static final int ERROR_TYPE_OTHER = 0;

    /** The activity the service's notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String path = intent == null ? null : intent.getStringExtra(EXTRA_FILE_PATH);
        for (DfuProgressListener l : DfuServiceListenerHelper.LISTENERS) {
            if (path == null || !new File(path).isFile()) {
                l.onError(address, ERROR_FILE_NOT_FOUND, ERROR_TYPE_OTHER, "Firmware file not found");
                continue;
            }
            l.onDeviceConnecting(address);
            l.onError(address, ERROR_DEVICE_DISCONNECTED, ERROR_TYPE_OTHER, "DFU target not found");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
