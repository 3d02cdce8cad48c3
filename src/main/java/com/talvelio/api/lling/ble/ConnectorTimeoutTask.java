/*
 * Runs on the connect Timer's thread and only hands the work to the connector's main-looper
 * Handler, so the listener is called on the main thread.
 */
package com.talvelio.api.lling.ble;

import java.util.TimerTask;

class ConnectorTimeoutTask extends TimerTask {
    final BleConnector connector;

    ConnectorTimeoutTask(BleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        this.connector.handler.post(new ConnectTimeoutRunnable(this));
    }
}
