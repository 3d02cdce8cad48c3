// Stand-in for Nordic Semiconductor's Android DFU library (no.nordicsemi.android:dfu): collects
// the target and the firmware package and starts the DFU service with them.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DfuServiceInitiator {

    private final String deviceAddress;
    private String deviceName;
    private boolean keepBond;
    private Uri zipUri;
    private String zipPath;

    public DfuServiceInitiator(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(String name) {
        this.deviceName = name;
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        this.keepBond = keepBond;
        return this;
    }

    public DfuServiceInitiator setZip(Uri uri, String path) {
        this.zipUri = uri;
        this.zipPath = path;
        return this;
    }

    public void start(Context context, Class<? extends DfuBaseService> service) {
        Intent intent = new Intent(context, service)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
                .putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName)
                .putExtra(DfuBaseService.EXTRA_KEEP_BOND, keepBond)
                .putExtra(DfuBaseService.EXTRA_FILE_URI, zipUri)
                .putExtra(DfuBaseService.EXTRA_FILE_PATH, zipPath);
        context.startService(intent);
    }
}
