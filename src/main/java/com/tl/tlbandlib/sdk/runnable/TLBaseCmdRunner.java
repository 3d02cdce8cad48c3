/*
 * Base for the command runners; it holds the band SDK manager that each subclass's run() calls
 * into.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

public abstract class TLBaseCmdRunner implements Runnable {
    protected BSBandSDKManager sdk;

    protected TLBaseCmdRunner(BSBandSDKManager sdk) {
        this.sdk = sdk;
    }
}
