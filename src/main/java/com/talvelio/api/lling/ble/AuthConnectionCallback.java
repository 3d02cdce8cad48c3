/*
 * Turns the data and status events of one BLE connection made for a BleScanner into that scanner's
 * success or failure reports. Either report ends the session through stopScan.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

class AuthConnectionCallback
    implements ConnectListener
{
    private final Device descriptor;
    final BleScanner owner;

    AuthConnectionCallback(BleScanner owner, Device descriptor)
    {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    public void onData(BluetoothDevice device, byte[] data)
    {
        byte[] reply = BleCrypto.decrypt(data);
        // Success needs the decrypted reply to verify against this descriptor's serial number;
        // otherwise the result is failure state 4.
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
        // Status 3, which ConnectTimeoutTask also raises, and status 7 fail at once with state 4;
        // this path has no retry.
        case 3:
        case 7:
            Logger.error("******************statu=" + status);
            this.owner.notifyFailed(4, this.descriptor, "数据通信失败！");
            break;
        default:
            break;
        }
    }
}
