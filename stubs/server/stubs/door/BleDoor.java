/*
 * Stand-in for an LLing Bluetooth door (a device that can't be had here), on Robolectric's Bluetooth
 * shadows. It advertises its name to the running LE scans, accepts a GATT connection to its address
 * with one service (characteristic 0: reply, read/notify; characteristic 1: command, write), and
 * delivers every GATT callback later on the main looper, as a radio would. The open command is the
 * door's key, MD5 of its serial number; it opens on its own key and refuses any other, and puts its
 * reply in characteristic 0: one AES block under the link key, byte 0 = 1 opened / 0 refused, bytes
 * 1..6 = its address. It keeps that state (isOpened / isRefused).
 */
package stubs.door;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BleDoor {
    private static final byte[] LINK_KEY = "LLing-door-link!".getBytes(StandardCharsets.US_ASCII);
    private static final int COMMAND_LENGTH = 16;

    private final String sn;
    private final String name;
    private final byte[] address = new byte[6];
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic reply;
    private int state; // 0 nothing asked, 1 opened, 2 refused

    /** A door with this serial number (hex; its last 12 digits are its address and name). */
    public static BleDoor start(Context context, String sn) {
        return new BleDoor(context, sn);
    }

    private BleDoor(Context context, String sn) {
        this.sn = sn;
        String tail = sn.substring(sn.length() - 12).toUpperCase();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            address[i] = (byte) Integer.parseInt(tail.substring(i * 2, i * 2 + 2), 16);
            mac.append(i == 0 ? "" : ":").append(tail, i * 2, i * 2 + 2);
        }
        this.name = "LLING" + tail;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(mac.toString());
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement to every LE scan now running. */
    public void advertise() {
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, record, 2, name.length());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    public boolean isOpened() {
        return state == 1;
    }

    public boolean isRefused() {
        return state == 2;
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.nameUUIDFromBytes(sn.getBytes()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reply = new BluetoothGattCharacteristic(UUID.nameUUIDFromBytes("reply".getBytes()),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.nameUUIDFromBytes("command".getBytes()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(reply);
        service.addCharacteristic(write);
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(reply);
        link.allowCharacteristicNotification(write);
        link.setGattCallback(new Radio(link.getGattCallback()));
        command.reset();
        radio.post(() -> link.notifyConnection(device.getAddress()));
    }

    private void receive(byte[] packet) {
        command.write(packet, 0, packet.length);
        if (command.size() < COMMAND_LENGTH) {
            return;
        }
        try {
            byte[] ownKey = MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.UTF_8));
            state = Arrays.equals(command.toByteArray(), ownKey) ? 1 : 2;
            byte[] plain = new byte[16];
            plain[0] = (byte) (state == 1 ? 1 : 0);
            System.arraycopy(address, 0, plain, 1, 6);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LINK_KEY, "AES"));
            reply.setValue(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        command.reset();
    }

    /** Hands each callback to the app's GATT callback later, on the main looper. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            receive(characteristic.getValue());
            radio.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            radio.post(() -> app.onCharacteristicRead(gatt, characteristic, status));
        }
    }
}
