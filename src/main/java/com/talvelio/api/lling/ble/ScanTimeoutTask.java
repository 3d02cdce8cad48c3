/*
 * Fires when the scanner's timer ends and reports a null record and device through notifyResult,
 * which also stops the timer.
 */
package com.talvelio.api.lling.ble;

import com.talvelio.api.lling.util.Logger;

import java.util.TimerTask;

class ScanTimeoutTask extends TimerTask {
    final BleScanner2 scanner;

    ScanTimeoutTask(BleScanner2 scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        Logger.log("结束扫描定时器");
        scanner.notifyResult(null, null);
    }
}
