/*
 * Acts as the GATT callback for one write-then-read exchange. send splits the payload into 20-byte
 * packets and resets the counters; once the link reports connected, service discovery starts
 * unless skipDiscovery is set. After discovery the last service is taken, a write characteristic
 * is chosen and the first packet is written. Each write callback sends the next packet, and once
 * every write is acknowledged the first characteristic is read. A read result or a failed read
 * disconnects, and the disconnect callback hands the read bytes or status 7 to the listener. The
 * write and read stages re-arm one shared timeout of 4, 2 or 6 seconds.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import com.talvelio.api.lling.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GattTransfer extends BluetoothGattCallback {
    /**
     * Packets not yet written; the head is removed after each write attempt.
     */
    private List<byte[]>                packets                = null;
    private BluetoothGattService        service                = null;
    private BluetoothGattCharacteristic writeCharacteristic    = null;
    private BluetoothGattCharacteristic readCharacteristic     = null;
    private byte[]                      receivedValue          = null;
    private Timer                       timer                  = null;
    private TimerTask                   timeoutTask            = null;
    private boolean                     skipDiscovery          = false;
    private boolean                     connected              = false;
    private ConnectListener             listener               = null;
    /**
     * Writes still awaited: send sets it to the packet count and each write callback lowers it. It
     * reaches 0 only after the last packet's callback, even though packets is already empty once
     * that packet is sent.
     */
    private int                         packetCount            = 0;

    public void setSkipDiscovery(boolean skipDiscovery) {
        this.skipDiscovery = skipDiscovery;
    }

    // Splits the data into packets of at most packetSize bytes; the last one may be shorter.
    private List<byte[]> splitPackets(byte[] data, int packetSize) {
        List<byte[]> result = null;
        if (data == null || packetSize <= 0) {
            return result;
        }

        result = new ArrayList<>();
        int total = data.length;
        int writeCount = 0;
        // Example: 45 bytes with packetSize 20 give packets of 20, 20 and 5 bytes. Empty data
        // gives an empty list, while null data or a size of zero or less returns null.
        while (writeCount < total) {
            byte[] packet =
                    (writeCount + packetSize) <= total ? new byte[packetSize] : new byte[total
                            - writeCount];
            for (int pIndex = 0, pLength = packet.length; pIndex < pLength; pIndex++, writeCount++) {
                packet[pIndex] = data[writeCount];
            }

            result.add(packet);
        }

        return result;
    }

    /**
     * data must not be null, because the packet list from splitPackets is dereferenced at once.
     * This must run before the connection callbacks arrive.
     */
    public void send(byte[] data, ConnectListener listener) {
        packets = splitPackets(data, 20);
        this.listener = listener;
        packetCount = packets.size();
        receivedValue = null;
    }

    private void writeNextPacket(BluetoothGatt gatt) {
        Logger.log("writePacks");
        if (packets.size() > 0) {
            // Sleeps 50 ms on the callback thread before every write, which delays the next GATT
            // event too.
            SystemClock.sleep(50);
            List<byte[]> data = packets;
            if (writePacket(gatt, data.get(0))) {
                Logger.log("writeByteData success");
            } else {
                Logger.log("writeByteData faild");
            }

            // The packet is dropped whether or not the write was accepted. On refusal no write
            // callback follows, so only the timeout armed afterwards moves things on.
            packets.remove(0);
        }
    }

    // Disconnects the gatt if nothing happens within the given time.
    private void startReadTimeout(BluetoothGatt gatt, long duration) {
        cancelTimeout();
        timer = new Timer("TIMER_BLE_READ_TIMEOUT");
        timeoutTask = new GattTimeoutTask(this, gatt);
        timer.schedule(timeoutTask, duration);
    }

    private boolean writePacket(BluetoothGatt gatt, byte[] data) {
        Logger.log("writeByteData size:" + data.length);
        boolean result = false;
        if (writeCharacteristic != null) {
            gatt.setCharacteristicNotification(writeCharacteristic, true);
            writeCharacteristic.setValue(data);
            result = gatt.writeCharacteristic(writeCharacteristic);
        }

        return result;
    }

    // Uses the second characteristic of the service if there is one, else the first.
    private BluetoothGattCharacteristic findWriteCharacteristic() {
        BluetoothGattCharacteristic writeCharacteristic = null;
        if (service != null) {
            List<BluetoothGattCharacteristic> charas =
                    service.getCharacteristics();
            if (charas != null && charas.size() != 0) {
                for (BluetoothGattCharacteristic s : charas) {
                    Logger.log("getWriteCharacteristic s.uuid1=:"
                            + s.getUuid());
                }

                if (charas.size() > 1) {
                    writeCharacteristic = charas.get(1);
                } else {
                    writeCharacteristic = charas.get(0);
                }

                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                Logger.log("使用的写的UUID为" + writeCharacteristic.getUuid());
            }
        }

        return writeCharacteristic;
    }

    private BluetoothGattCharacteristic findReadCharacteristic() {
        BluetoothGattCharacteristic readCharacteristic = null;
        if (service != null) {
            List<BluetoothGattCharacteristic> charas =
                    service.getCharacteristics();
            if (charas != null && charas.size() != 0) {
                readCharacteristic = charas.get(0);
            }
        }

        return readCharacteristic;
    }

    /**
     * Purges and then cancels so the old timer thread ends; the task is cancelled too in case it
     * is already queued.
     */
    private void cancelTimeout() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public boolean isSkipDiscovery() {
        return skipDiscovery;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Logger.log("onCharacteristicRead");
        // Cancelled first so the pending timeout does not also disconnect.
        cancelTimeout();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // A failed read leaves receivedValue null, so the disconnect callback reports status 7
            // instead of data.
            gatt.disconnect();
            return;
        }

        receivedValue = characteristic.getValue();
        Logger.log("onCharacteristicRead.返回读出的值:" + receivedValue.length);
        byte[] values = receivedValue;
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            byte b = values[index];
            // Masking with 255 prints each byte unsigned, for example -1 logs as ff.
            Logger.log("recv:" + Integer.toHexString(b & 255));
        }

        gatt.disconnect();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Logger.log("onCharacteristicWrite.status=" + status);
        byte[] values = characteristic.getValue();
        int length = values.length;

        for (int index = 0; index < length; ++index) {
            byte b = values[index];
            Logger.log("Write:" + Integer.toHexString(b & 255));
        }

        // The write status is not checked, so every callback counts as one acknowledged packet.
        cancelTimeout();
        --packetCount;
        // Example with 3 packets: discovery writes the first (2 left, count 3). The next two
        // callbacks bring the count to 2 and 1 while sending the second and third packets. The
        // third callback then finds the list empty and the count at 0, so the read starts.
        if (packets.size() > 0) {
            writeNextPacket(gatt);
            startReadTimeout(gatt, 2000);
        } else if (packetCount == 0) {
            // All packets written, read the answer
            Logger.log("开始读");
            readCharacteristic = findReadCharacteristic();
            gatt.readCharacteristic(readCharacteristic);
            gatt.setCharacteristicNotification(readCharacteristic, true);
            startReadTimeout(gatt, 6000);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Logger.log("onConnectionStateChange.status=" + newState);
        // 2 and 0 are the platform values for the connected and disconnected states.
        if (newState == 2) {
            Logger.log("Connected to GATT server.");
            connected = true;
            // After the connect timeout has fired, skipDiscovery is true, so no exchange starts
            // here.
            if (!skipDiscovery) {
                gatt.discoverServices();
            }
        } else if (newState == 0) {
            Logger.log("Disconnected from GATT server.");
            // receivedValue is set only by a successful read and cleared by send, so data reaches
            // the listener only after a read finishes in this exchange.
            if (receivedValue != null) {
                Logger.log("开门结束：长度为" + receivedValue.length);
                listener.onData(null, receivedValue);
            } else {
                listener.onStatus(null, 7);
                cancelTimeout();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Logger.log("onServicesDiscovered");
        // Without queued packets there is nothing to send, so the link is dropped.
        if (packets != null && packets.size() != 0) {
            List<BluetoothGattService> services = gatt.getServices();
            if (services == null || services.isEmpty()) {
                gatt.disconnect();
                return;
            }
            // The last service in the list is used for both writing and reading.
            service = services.get(services.size() - 1);
            writeCharacteristic = findWriteCharacteristic();
            writeNextPacket(gatt);
            // 4000 ms covers the first write; later writes use 2000 and the read uses 6000.
            startReadTimeout(gatt, 4000);
        } else {
            gatt.disconnect();
        }
    }
}
