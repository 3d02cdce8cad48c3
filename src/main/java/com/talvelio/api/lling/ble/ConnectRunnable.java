/*
 * Posted by BleConnector to its handler. It loads the payload into the connector's GattTransfer
 * before calling connectGatt with that transfer as callback, so the packets are ready by the time
 * services are discovered, and stores the returned handle on the connector.
 */
package com.talvelio.api.lling.ble;

class ConnectRunnable implements Runnable {
    final BleConnector       connector;
    private final byte[]      data;
    private final ConnectListener listener;

    ConnectRunnable(BleConnector connector, byte[] data, ConnectListener listener) {
        this.connector = connector;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        connector.transfer.send(this.data, this.listener);
        connector.gatt = connector.device.connectGatt(connector.context, false, connector.transfer);
    }
}
