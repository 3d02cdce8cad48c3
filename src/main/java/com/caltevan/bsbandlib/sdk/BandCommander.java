package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.caltevan.bsbandlib.callback.ConfigStore;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.BleUtils;
import com.caltevan.bsbandlib.util.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class BandCommander {

    private static final String TAG = "BSBandCore";
    private static BandCommander instance;
    static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic sendCharacteristic;
    private BluetoothGattCharacteristic characteristic;
    private UUID serviceUuid = null; //手机链接上手环的服务UUID
    private UUID notifyUuid = null; //手机向手环发送命令的特征UUID
    private UUID recvUuid = null; //手机接收手环命令响应的特征UUID
    private UUID readUuid = null;
    private UUID characteristicUuid = null;
    private ConfigListener stateListener;
    private ConnectionListener connectionListener;
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    Handler mainHandler;
    private static final int SCAN_TIMEOUT_MS = 3000;
    private boolean scanning = false;
    private boolean hasSendChar = false;
    static final int STATUS_DISCONNECTED = 0;
    static final int STATUS_SEARCHING = 1;
    static final int STATUS_CONNECTING = 2;
    static final int STATUS_CONNECTED = 3;
    static final int STATUS_BOUND = 4;
    private int connectionState = STATUS_DISCONNECTED;
    private DeviceInfo.ConnectionState connectionState2 = DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED;
    private Integer deviceId=null;//手机发给手环的序列号
    WorkMode mode = WorkMode.MODE_NORMAL_CMD;// 默认为通信模式
    boolean bound = false;
    private int otaReadFlag = 0;
    private ArrayList<CmdItem> scanResults;

    private Thread scanThread = null;
    private ScanLoop scanLoop = null;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private ExecutorService callbackExecutor;
    private BluetoothGattCallback gattCallback;
    private ServiceCallback dataListener;
    private ArrayList<byte[]> pendingChunks;
    private boolean sendDone = false;
    private boolean sendAck = false;
    DeviceInfo currentDevice = null; //当前连接上的设备Info
    DeviceInfo activeCmd = null;
    private ReentrantLock lock;
    private byte[] lastResponse = null;
    private byte[] pendingData = null;
    private String recvLock = "LOCK_SYNC_RECV"; //同步对象
    DevFuncUtil.DevFuncTable devType = null;
    private ReentrantLock readLock, pendingWritesLock, sequenceLock;
    private int packetIndex = 0;
    private byte[] lastPayload = null;
    private ConfigStore configStore = null;
    private Context context;
    private ExecutorService cmdExecutor;
    ExecutorService executor;
    private ReentrantLock lock2;

    private BandCommander(Context context) {
        this.context = context;
        cmdExecutor = Executors.newSingleThreadExecutor();
        executor = Executors.newSingleThreadExecutor();
        lock2 = new ReentrantLock();
        // The UUIDs come from BSBandJniHelper config. UUID.fromString throws on a malformed value,
        // so construction fails if any of them is bad.
        serviceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_WECHAT_UUID));
        notifyUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_SEND_UUID));
        recvUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_RECV_UUID));
        readUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID));
        characteristicUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_WECHAT_RECV_UUID));
    }

    /**
     * The first Context passed is kept for the life of the singleton. Later calls ignore their
     * argument.
     */
    static BandCommander getInstance(Context context) {
        if (instance == null) {
            instance = new BandCommander(context);
        }
        return instance;
    }

    /**
     * The loop runs once and is used as a block that can be left early. It returns false for a
     * null listener or missing Bluetooth. The locks, lists and gattCallback are created only here,
     * so other methods depend on a successful initialize().
     */
    boolean initialize(ConnectionListener listener, ConfigListener listener1) {
        boolean ok;
        while (true) {
            if (listener == null || listener1 == null) {
                ok = false;
                break;
            }
            connectionListener = listener;
            stateListener = listener1;
            mainHandler = new Handler(Looper.getMainLooper());
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                ok = false;
                break;
            }
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                ok = false;
                break;
            }
            initGattCallback();
            scanResults = new ArrayList<CmdItem>();
            pendingChunks = new ArrayList<byte[]>();
            readLock = new ReentrantLock();
            pendingWritesLock = new ReentrantLock();
            sequenceLock = new ReentrantLock();
            lock = new ReentrantLock();
            ok = true;
            break;
        }
        return ok;
    }

    private void initGattCallback() {
        if (callbackExecutor == null)
            callbackExecutor = Executors.newSingleThreadExecutor();
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Logger.debug(TAG, "onCharacteristicRead");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BandCommander.this.gatt.setCharacteristicNotification(characteristic, true);
                    Logger.trace(TAG, Logger.formatBytes(characteristic.getValue(), "read"));
                    // The read value is kept only while otaReadFlag is 1. Reads at other times are
                    // logged and dropped.
                    if(otaReadFlag==1) {
                        lastPayload=characteristic.getValue();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
               Logger.debug(TAG, "onCharacteristicChanged");
                final byte[] value = characteristic.getValue();
                Logger.trace(TAG, Logger.formatBytes(value, "recv Ori"));
                // fd02 notifications go straight to OtaUpgrader on the Bluetooth callback thread.
                // All other data is queued on the single-thread callbackExecutor, so
                // onDataReceived sees packets one at a time, in arrival order.
                if (TextUtils.equals("0000fd02-0000-1000-8000-00805f9b34fb", characteristic.getUuid().toString())) {
                    Logger.debug(TAG, Logger.formatBytes(value, "onCharacteristicChanged UUID--->"));
                    OtaUpgrader.getInstance(context).onNotifyValueChanged(value);
                } else {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onDataReceived(value);
                        }
                    });

                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Logger.debug(TAG, "onConnectionStateChange--->" + "status=" + status + " newState=" + newState + " GATT_SUCCESS=" + BluetoothGatt.GATT_SUCCESS + " STATE_CONNECTED=" + BluetoothProfile.STATE_CONNECTED + " STATE_DISCONNECTED=" + BluetoothProfile.STATE_DISCONNECTED);
                // Connection events are acted on only for the device named in activeCmd, or when
                // the event carries no device. Events from any other device are answered by
                // disconnecting.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (gatt.getDevice()==null || matchesDevice(gatt, activeCmd)) {
                        boolean ok = BandCommander.this.gatt.discoverServices();
                        Logger.debug(TAG, "Attempting to start service discovery:" + ok);
                        // Discovery started while activeCmd was cleared, for example by
                        // disconnect(), is dropped straight away rather than left half open.
                        if (!ok || activeCmd == null) {
                            gatt.disconnect();
                        }
                    } else {
                        gatt.disconnect();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The handle is closed before any listener runs, so listeners must not use
                    // this gatt. A later connect() makes a new one.
                    gatt.close();
                    // A drop before binding is reported through onConnected(), the same call used
                    // when discovery fails and by disconnectAndNotify(). Only a drop from
                    // STATUS_BOUND reports onDisconnected(), and only for currentDevice.
                    if (connectionState == STATUS_CONNECTING || connectionState == STATUS_CONNECTED) {
                        if (gatt.getDevice() != null && matchesDevice(gatt, activeCmd) && connectionListener != null) {
                            connectionListener.onConnected();
                        }
                    } else if (connectionState == STATUS_BOUND) {
                        // Each list is cleared under its own lock, which matches how they are
                        // guarded elsewhere. The locks are taken one after another, never
                        // together.
                        readLock.lock();
                        scanResults.clear();
                        readLock.unlock();
                        pendingWritesLock.lock();
                        pendingChunks.clear();
                        pendingWritesLock.unlock();
                        bound = false;
                        if (gatt.getDevice() != null && matchesDevice(gatt, currentDevice) && connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                    }
                    setDeviceStatus(STATUS_DISCONNECTED);
                } else {
                    // Any other status or state ends the link, but connectionState is not changed
                    // on this path.
                    gatt.disconnect();
                    gatt.close();
                    if (connectionState == STATUS_CONNECTING || connectionState == STATUS_CONNECTED) {
                        if (gatt.getDevice() != null && matchesDevice(gatt, activeCmd) && connectionListener != null) {
                            connectionListener.onConnected();
                        }
                    } else if (connectionState == STATUS_BOUND) {
                        if (gatt.getDevice() != null && matchesDevice(gatt, currentDevice) && connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Logger.debug(TAG, "onServicesDiscovered--->status = " + status + " GATT_SUCCESS = " + BluetoothGatt.GATT_SUCCESS);
                // Discovery results are checked against the same device as the connection event. A
                // mismatch disconnects.
                if (gatt.getDevice()==null || matchesDevice(gatt, activeCmd)) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        boolean ok = false;
                        boolean ok2 = false;
                        for (BluetoothGattService service : gatt.getServices()) {
                            Logger.trace(TAG, "----- service uuid : " + service.getUuid().toString());
                            // ok only records that the band's service is present. It feeds bound,
                            // not whether the link is kept.
                            if (service.getUuid().equals(serviceUuid)) {
                                ok = true;
                            }
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                Logger.trace(TAG, "        chara uuid : " + characteristic.getUuid().toString());

                                if (characteristic.getUuid().equals(characteristicUuid)) {
                                    BandCommander.this.gatt.setCharacteristicNotification(characteristic, true);
                                    BandCommander.this.characteristic = characteristic;
                                    ok2 = true;
                                }
                                // The two hard-coded UUIDs go to OtaUpgrader, and the fd02 one
                                // also receives the gatt handle. Its notifications are routed
                                // there in onCharacteristicChanged.
                                if (TextUtils.equals(characteristic.getUuid().toString(), "0000fd01-0000-1000-8000-00805f9b34fb")) {
                                    Logger.debug(TAG, "---ZhuoSheng OTA CHAR--->>");

                                    OtaUpgrader.getInstance(BandCommander.this.context).dataCharacteristic = characteristic;
                                } else if (TextUtils.equals(characteristic.getUuid().toString(), "0000fd02-0000-1000-8000-00805f9b34fb")) {
                                    Logger.debug(TAG, "---ZhuoSheng OTA Notification CHAR--->>");
                                    OtaUpgrader.getInstance(BandCommander.this.context).ctrlCharacteristic = characteristic;
                                    OtaUpgrader.getInstance(BandCommander.this.context).notifyCharacteristic = characteristic;
                                    OtaUpgrader.getInstance(BandCommander.this.context).gatt = BandCommander.this.gatt;
                                }

                                // Finding the receive characteristic sets scanning, which here
                                // means "receive side subscribed", not a scan. The descriptor
                                // value is notify or indicate, depending on what the
                                // characteristic advertises.
                                if (characteristic.getUuid().equals(recvUuid)) {
                                    Logger.trace(TAG, "        RECV chara uuid : " + characteristic.getUuid().toString());
                                    BandCommander.this.gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(readUuid);
                                    String string = BleUtils.getPropertiesString(characteristic.getProperties());
                                    Logger.info(TAG, "\t\t\t--->property = " + string);

                                    if (string.contains("NOTIFY")) {
                                        Logger.info(TAG, "\t\t\t--->Bind Recv = NOTIFY");
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    } else if (string.contains("INDICATE")) {
                                        Logger.info(TAG, "\t\t\t--->Bind Recv = INDICATE");
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    }
                                    gatt.writeDescriptor(descriptor);
                                    scanning = true;
                                }

                                if (characteristic.getUuid().equals(notifyUuid)) {
                                    Logger.trace(TAG, "       SEND  chara uuid : " + characteristic.getUuid().toString());
                                    String string = BleUtils.getPropertiesString(characteristic.getProperties());
                                    Logger.info(TAG, "\t\t\t--->property = " + string);

                                    // WRITE_NO_RESPONSE is preferred when both are offered. With
                                    // neither, the characteristic keeps its current write type.
                                    if (string.contains("WRITE_NO_RESPONSE")) {
                                        Logger.info(TAG, "\t\t\t--->Bind Send = WRITE_TYPE_NO_RESPONSE");

                                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    } else if (string.contains("WRITE_WITH_RESPONSE")) {
                                        Logger.info(TAG, "\t\t\t--->Bind Send = WRITE_TYPE_DEFAULT");

                                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                    }
                                    sendCharacteristic = characteristic;
                                    hasSendChar = true;
                                }
                            }
                        }
                        // The link is kept only when both the send and the receive characteristics
                        // were found. connect() resets both flags so that a stale result from an
                        // earlier link cannot pass this check.
                        if (!hasSendChar || !scanning || sendCharacteristic == null) {
                            gatt.disconnect();
                            if (connectionState == STATUS_CONNECTING && connectionListener != null) {
                                setDeviceStatus(STATUS_DISCONNECTED);
                                connectionListener.onConnected();
                            }
                        } else {
                            Logger.trace(TAG, "----- connect ok -----");
                            setDeviceStatus(STATUS_CONNECTED);
                            // bound needs both the service UUID and characteristicUuid. A link can
                            // be STATUS_CONNECTED and reported ready while bound stays false.
                            bound = ok && ok2;
                            if (connectionListener != null) {
                                connectionListener.onReady();
                            }
                        }
                    } else {
                        gatt.disconnect();
                    }
                } else {
                    gatt.disconnect();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               Logger.debug(TAG,"onCharacteristicWrite status=" + status);
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Multi-chunk sends are chained: each successful write sends the next chunk from
                // pendingChunks, and an empty list sets sendDone. A non-success status sends
                // nothing further and leaves sendDone as it was.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendAck = true;
                    pendingWritesLock.lock();
                    if (!pendingChunks.isEmpty()) {
                        byte[] pending = pendingChunks.remove(0);
                        Logger.trace(TAG, Logger.formatBytes(pending, "send more"));
                        sendCharacteristic.setValue(pending);
                        BandCommander.this.gatt.writeCharacteristic(sendCharacteristic);
                    } else {
                        sendDone = true;
                    }
                    pendingWritesLock.unlock();
                }
            }
        };
    }

    /**
     * All state changes go through here under lock, so currentDevice, activeCmd and deviceId
     * change together with connectionState. STATUS_SEARCHING falls to default and leaves
     * connectionState2 as it was.
     */
    private void setDeviceStatus(int newState) {
        lock.lock();
        connectionState = newState;
        switch (connectionState) {
            case STATUS_CONNECTED:
                Logger.trace(TAG, "setDevStatus--->STATUS_CONNECTED");
                // The device being connected becomes currentDevice as soon as the link is usable,
                // before binding.
                currentDevice = DeviceInfo.copy(activeCmd);

                connectionState2 = DeviceInfo.ConnectionState.BLE_DEVICE_BLE_CONNECTED;
                break;
            case STATUS_BOUND:
                Logger.trace(TAG, "setDevStatus--->STATUS_BINDED");
                // Binding resets deviceId to null, so nextSequence() returns 0x0000 until
                // something else sets deviceId.
                deviceId=null;

                if (activeCmd != null) {
                    currentDevice = DeviceInfo.copy(activeCmd);
                    activeCmd = null;
                }
                connectionState2 = DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTED;
                break;
            case STATUS_CONNECTING:
                Logger.trace(TAG, "setDevStatus--->STATUS_CONNECTING");
                connectionState2 = DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTING;
                break;
            case STATUS_DISCONNECTED:
                Logger.trace(TAG, "setDevStatus--->STATUS_DISCONNECTED");
                deviceId =null;
                currentDevice =null;
                activeCmd =null;
                connectionState2 = DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED;
                break;
            default:
                break;
        }
        lock.unlock();
    }

    DeviceInfo.ConnectionState getConnectionState() {
        // connectionState2 keeps the last non-search state during a scan. getConnectionState()
        // reports searching on top of it, and stopScanning() restores from it.
        return connectionState == STATUS_SEARCHING ? DeviceInfo.ConnectionState.BLE_DEVICE_SEARCHING : connectionState2;
    }




    /**
     * This check has side effects. When the adapter is missing or off, it resets state to
     * disconnected and stops the scan loop. When the adapter is off, it also clears the scan
     * results and pending chunks and drops bound.
     */
    boolean isBluetoothReady() {
        boolean ready = false;
        while (true) {
            if (bluetoothAdapter == null) {
                if (scanLoop != null) {
                    scanLoop.running = false;
                }
                setDeviceStatus(STATUS_DISCONNECTED);
                break;
            }
            ready = bluetoothAdapter.isEnabled();
            if (!ready) {
                setDeviceStatus(STATUS_DISCONNECTED);
                readLock.lock();
                scanResults.clear();
                readLock.unlock();
                pendingWritesLock.lock();
                pendingChunks.clear();
                pendingWritesLock.unlock();
                bound = false;
                if (scanLoop != null) {
                    scanLoop.running = false;
                }
            }
            break;
        }
        return ready;
    }

    private void restartScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.stopLeScan(callback);
        bluetoothAdapter.startLeScan(callback);
    }

    private void startScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.startLeScan(callback);
    }

    private void stopScan(BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter.stopLeScan(callback);
    }

    public boolean startScanning(BluetoothAdapter.LeScanCallback callback) {
        boolean ok = true;
        while (true) {
            if (!isBluetoothReady()) {
                ok = false;
                break;
            }
            scanCallback = callback;
            // A new scan thread starts only when none is alive or the loop was told to stop. The
            // ScanLoop object is reused, and scanCallback is set first because the loop reads it.
            if (scanThread == null || !scanThread.isAlive() || !scanLoop.running) {
                if (scanLoop == null) {
                    scanLoop = new ScanLoop();
                }
                scanLoop.running = true;
                scanThread = new Thread(scanLoop);
                scanThread.start();
            }
            break;
        }
        return ok;
    }

    /**
     * 停止搜索设备
     */
    public void stopScanning() {
        // The loop thread exits within one 10 ms tick, but the scan is stopped here directly so it
        // does not wait for that.
        if (scanThread != null && scanThread.isAlive()) {
            scanLoop.running = false;
        }
        stopScan(scanCallback);
        if (connectionState == STATUS_SEARCHING) {
            int newState;
            // Stopping a search restores the state the link had before scanning, taken from
            // connectionState2. Without a connected device it returns to disconnected.
            if (getConnectedDevice() != null) {
                switch (connectionState2) {
                    case BLE_DEVICE_CONNECTED:
                        newState = STATUS_BOUND;
                        break;
                    case BLE_DEVICE_BLE_CONNECTED:
                        newState = STATUS_CONNECTED;
                        break;
                    case BLE_DEVICE_CONNECTING:
                        newState = STATUS_CONNECTING;
                        break;
                    default:
                        newState = STATUS_DISCONNECTED;
                        break;
                }
            } else {
                newState = STATUS_DISCONNECTED;
            }
            setDeviceStatus(newState);
        }
    }

    boolean connect(DeviceInfo cmdItem) {
        boolean connected = false;
        while (true) {
            // A connect is accepted only from disconnected or searching. stopScanning() may then
            // move the state out of searching, and only a disconnected result goes on to connect.
            if (!isBluetoothReady() || (connectionState != STATUS_DISCONNECTED && connectionState != STATUS_SEARCHING)) {
                break;
            }
            stopScanning();
            if (connectionState == STATUS_DISCONNECTED) {
                hasSendChar = false;
                scanning = false;
                final String address;
                address = cmdItem.getAddress();
                // A null or empty address returns false without changing state.
                if (address != null && address.length() > 0) {
                    setDeviceStatus(STATUS_CONNECTING);
                    lock.lock();
                    activeCmd = DeviceInfo.copy(cmdItem);
                    lock.unlock();
                    // connectGatt is posted to the main looper. true means the request was queued,
                    // not that the link is up. The outcome arrives through gattCallback.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                            gatt = remoteDevice.connectGatt(context, false, gattCallback);
                        }
                    });
                    connected = true;
                }
            }
            break;
        }
        return connected;
    }

    boolean disconnect() {
        boolean ok = false;
        lock.lock();
        // activeCmd is cleared first, so later connection or discovery events for the old target
        // no longer match and are disconnected.
        activeCmd = null;
        lock.unlock();
        // With no adapter or no gatt, the state is reset here and false is returned. Otherwise it
        // is reset later, when the disconnect event arrives.
        if (!isBluetoothReady() || gatt == null) {
            setDeviceStatus(STATUS_DISCONNECTED);
        } else {
            gatt.disconnect();
            ok = true;
        }
        return ok;
    }

    /**
     * The listener is told only when a disconnect was actually issued.
     */
    void disconnectAndNotify() {
        if (disconnect() && connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    // 序列号为空时使用 0x0000，否则先自增再转为两个字节
    private byte[] nextSequence() {
        byte[] sequence;
        if (deviceId == null) {
            sequence = new byte[]{0, 0};
        } else {
            deviceId = deviceId.intValue() + 1;
            sequence = intToBytes(deviceId.intValue());
        }
        return sequence;
    }

    /**
     * Big-endian, keeping only the low 16 bits. Example: 0x12345 gives {0x23, 0x45}.
     */
    static byte[] intToBytes(int value) {
        byte[] value1 = new byte[2];
        value1[1] = (byte) (value & 0xff);
        value1[0] = (byte) ((value >> 8) & 0xff);
        return value1;
    }

    private synchronized CmdItem sendCommand(byte command, byte resultHi, byte resultLo, ArrayList<Byte> payload, int timeout) throws CommandException {
        return sendCommandWithSequence(command, nextSequence(), resultHi, resultLo, payload, timeout);
    }

    synchronized CmdItem sendCommandWithSequence(byte command, byte[] sequence, byte resultHi, byte resultLo, ArrayList<Byte> payload, int timeout) throws CommandException {
        CmdItem s = null;
        CommandStatus status = getCommandStatus();
        byte commProtocol = 0;
        // Nothing is sent unless getCommandStatus() reports success. The caller then gets null,
        // the same as a failed exchange.
        if (!status.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            return s;
        }
        CmdItem item2 = new CmdItem();
        item2.setCommand(command);
        item2.setSubType((byte) 0);
        item2.setParam1(sequence[0]);
        item2.setParam2(sequence[1]);
        item2.setResultHi(resultHi);
        item2.setResultLo(resultLo);
        item2.setPayloadList(payload);
        // Without a devType, the packet is built with protocol 0.
        if (devType != null) {
            commProtocol=devType.commProtocol;
        }
        item2.buildPacket(commProtocol);
        s = sendAndRecv(item2.getPacket(), true, timeout);
        return s;
    }

    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> bytes);
    }

    /**
     * 返回字节数组的回调接口（带状态）
     */
    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> bytes);
    }

    /**
     * 参数回调接口（三个整型参数）
     */
    interface ParamCallback {
        void onProgress(CommandStatus status, int param1, int param2, int param3);
    }

    /**
     * 设备时区回调接口
     */
    interface DeviceTimeCallback {
        void onTime(CommandStatus status, long time, TimeZone timeZone);
    }

    interface ConnectionListener {
        void onConnected();

        void onReady();

        void onDisconnected();

        void onError();


        void onNotify(DevFuncUtil.DevFuncTable devFuncTable);
    }

    interface ConfigCallback {
        void onConfigResult(CommandStatus status, UserProfile userProfile);
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus status, CmdItem commandItem);
    }

    interface AckCallback {
        void onCmdFinished(CommandStatus status);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings reminderSettings);
    }

    interface ClearCallback {
        void onFinish(CommandStatus status);
    }

    interface CompletionListener {
        void onResult(CommandStatus status);
    }

    interface AckListener {
        void onResult(CommandStatus status);
    }

    interface ValueCallback2 {
        void onValue(CommandStatus status, int param1, int param2, int param3);
    }

    interface ServiceCallback {
        void onDataList(CommandStatus status, List<SportsRecord> sportsRecords, List<TimedRecord> timedRecords, SleepSummary sleepSummary);
    }

    interface ToggleCallback {
        void onResult(CommandStatus status, boolean enabled1, boolean enabled2);
    }

    interface AckCallback2 {
        void onAck(CommandStatus status);
    }

    interface ModeCallback {
        void onVibrationLevel(CommandStatus status);
    }

    interface NameWriteCallback {
        void onResult(CommandStatus status);
    }

    interface ResultCallback {
        void onResult(CommandStatus status);
    }

    interface FlagCallback {
        void onResult(CommandStatus status, boolean value1, boolean value2);
    }

    interface BasicCallback {
        void onConnect(CommandStatus status);
    }

    interface CommandCallback {
        void onResult(CommandStatus status);
    }

    interface StatusCallback {
        void onStatus(CommandStatus status);
    }

    enum WorkMode {
        MODE_NORMAL_CMD, MODE_REMOTE;

        static final byte CODE_NORMAL = (byte) 0;
        static final byte CODE_REMOTE = (byte) 1;
        static final byte CODE_RESERVED = (byte) 2;
        private byte code = CODE_NORMAL;

        /**
         * code is never reassigned in the enum, so every constant returns CODE_NORMAL.
         */
        byte getCode() {
            return code;
        }
    }

    private class ScanLoop implements Runnable {
        private final int intervalMs = 10;
        private int timeoutMs = SCAN_TIMEOUT_MS;
        private int elapsedMs = 0;
        private boolean running = true;

        ScanLoop() {
        }

        ScanLoop(int timeout) {
            // The timeout is clamped to at least one tick. For example, 0 becomes 10 ms.
            timeoutMs = Math.max(intervalMs, timeout);
        }

        @Override
        public void run() {
            restartScan(scanCallback);
            elapsedMs = 0;
            try {
                // The loop ends when running is cleared or Bluetooth is not ready.
                // isBluetoothReady() also resets state when Bluetooth is not ready.
                while (running && isBluetoothReady()) {
                    if (elapsedMs >= timeoutMs) {
                        elapsedMs = 0;
                        restartScan(scanCallback);
                        setDeviceStatus(STATUS_SEARCHING);
                    }
                    elapsedMs += intervalMs;
                    Thread.sleep(intervalMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



}
