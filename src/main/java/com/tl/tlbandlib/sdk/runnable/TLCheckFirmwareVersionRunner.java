/*
 * Runnable that defers a firmware version check: run() passes the stored FirmwareCheckListener to
 * sdk.checkFirmwareVersion on whatever thread executes the runner.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.FirmwareCheckListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL check firmware version api
 */
public class TLCheckFirmwareVersionRunner extends TLBaseCmdRunner {

    private FirmwareCheckListener request;

    public TLCheckFirmwareVersionRunner(BSBandSDKManager sdk, FirmwareCheckListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.checkFirmwareVersion(request);
    }

}
