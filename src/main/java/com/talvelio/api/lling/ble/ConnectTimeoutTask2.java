/*
 * Timer task whose run posts a ConnectTimeoutRunnable to the connector's handler, so the timeout
 * work runs on that handler's thread.
 */
package com.talvelio.api.lling.ble;

import java.util.TimerTask;

class ConnectTimeoutTask2 extends TimerTask {
    final BleConnector connector;

    ConnectTimeoutTask2(BleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        this.connector.handler.post(new ConnectTimeoutRunnable(this));
    }
}
