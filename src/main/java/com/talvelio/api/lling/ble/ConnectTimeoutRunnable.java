/*
 * Posted when the connect timeout fires, it runs on the main thread, makes the connector's
 * transfer skip service discovery and reports status 3, so transfer and listener must already be
 * set.
 */
package com.talvelio.api.lling.ble;

class ConnectTimeoutRunnable implements Runnable {
    final ConnectorTimeoutTask timeoutTask;

    ConnectTimeoutRunnable(ConnectorTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        timeoutTask.connector.transfer.setSkipDiscovery(true);
        timeoutTask.connector.listener.onStatus(timeoutTask.connector.device, 3);
    }
}
