/*
 * Handles data and status events of a connection made for a BleConnectScanner. A verified reply
 * reports success, while a failed link is retried through retryConnect until the retry count runs
 * out.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

class ConnectAuthCallback
    implements ConnectListener
{
    private final Device descriptor;
    final BleConnectScanner owner;

    ConnectAuthCallback(BleConnectScanner owner, Device descriptor)
    {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    public void onData(BluetoothDevice device, byte[] data)
    {
        byte[] reply = BleCrypto.decrypt(data);
        // The decrypted reply must verify against the serial number; otherwise the result is
        // failure state 4, with no retry.
        if (BleCrypto.verify(this.descriptor.getSerialNumber(), reply))
            this.owner.notifySuccess(this.descriptor);
        else
            this.owner.notifyFailed(4, this.descriptor, "鉴权失败");
    }

    @Override
    public void onStatus(BluetoothDevice device, int status)
    {
        switch (status)
        {
        case 3:
        case 7:
            Logger.error("******************statu=" + status);
            // Waits 2000 ms before reconnecting; failure 4 is reported only when retryConnect
            // returns false because no attempts remain.
            if (!this.owner.retryConnect(this.descriptor, this.owner.device, 2000))
                this.owner.notifyFailed(4, this.descriptor, "数据通信失败！");
            break;
        default:
            break;
        }
    }
}
