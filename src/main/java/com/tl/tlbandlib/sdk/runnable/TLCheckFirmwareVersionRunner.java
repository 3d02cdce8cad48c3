/*
 * Defers a firmware version check: the FirmwareCheckListener given at construction is passed to
 * sdk.checkFirmwareVersion only when run() executes, with no other arguments.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.FirmwareCheckListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL check firmware version api
 */
public class TLCheckFirmwareVersionRunner extends TLBaseCmdRunner {

    private FirmwareCheckListener callback;

    public TLCheckFirmwareVersionRunner(BSBandSDKManager sdk, FirmwareCheckListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.checkFirmwareVersion(callback);
    }

}
