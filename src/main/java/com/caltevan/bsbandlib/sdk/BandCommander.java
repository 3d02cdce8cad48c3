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
import com.caltevan.bsbandlib.callback.ConfigListener;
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
import android.os.SystemClock;
import java.util.Arrays;
import android.text.format.Time;
import com.caltevan.bsbandlib.util.TimeCodec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.caltevan.bsbandlib.callback.ActivityDataListener;
import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.callback.SportsListListener;
import com.caltevan.bsbandlib.callback.SportsRecordListener;
import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.callback.ByteArrayListener;
import com.caltevan.bsbandlib.callback.SwitchPairListener;
import com.caltevan.bsbandlib.support.DotMatrixFont;
import com.caltevan.bsbandlib.callback.ActivityListener;
import com.caltevan.bsbandlib.callback.EventListener;
import com.caltevan.bsbandlib.callback.OperationListener;
import com.caltevan.bsbandlib.callback.SwitchResultListener;
import com.caltevan.bsbandlib.callback.SwitchSettingListener;
import com.caltevan.bsbandlib.callback.DeviceStatusListener;
import com.caltevan.bsbandlib.callback.NotifyListener;
import com.caltevan.bsbandlib.callback.ReplyListener;
import com.caltevan.bsbandlib.callback.RequestListener;
import com.caltevan.bsbandlib.callback.ResultListener;
import com.caltevan.bsbandlib.callback.SleepSettingsListener;
import com.caltevan.bsbandlib.util.HexUtils;
import com.caltevan.bsbandlib.callback.ActionListener;
import com.caltevan.bsbandlib.callback.BooleanIntListener;
import com.caltevan.bsbandlib.callback.BooleanSetListener;
import com.caltevan.bsbandlib.callback.ConfirmListener;
import com.caltevan.bsbandlib.callback.DeviceObjectListener;
import com.caltevan.bsbandlib.callback.StatusListener;
import java.nio.charset.Charset;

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
    private UUID sendUuid = null; //手机向手环发送命令的特征UUID
    private UUID recvUuid = null; //手机接收手环命令响应的特征UUID
    private UUID recvDescriptorUuid = null;
    private UUID characteristicUuid = null;
    private BSBandCache prefsCache;
    private ConnectionListener connectionListener;
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    Handler mainHandler;
    private static final int SCAN_TIMEOUT_MS = 3000;
    private boolean hasRecvChar = false;
    private boolean hasSendChar = false;
    static final int STATUS_DISCONNECTED = 0;
    static final int STATUS_SEARCHING = 1;
    static final int STATUS_CONNECTING = 2;
    static final int STATUS_CONNECTED = 3;
    static final int STATUS_BOUND = 4;
    private int connectionState = STATUS_DISCONNECTED;
    private DeviceInfo.ConnectionState deviceConnectionState = DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED;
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
    private volatile boolean sendDone = false;
    private volatile boolean sendAck = false;
    DeviceInfo currentDevice = null; //当前连接上的设备Info
    DeviceInfo targetDevice = null;
    private ReentrantLock lock;
    private byte[] lastResponse = null;
    private byte[] pendingData = null;
    private String recvLock = "LOCK_SYNC_RECV"; //同步对象
    DevFuncUtil.DevFuncTable devType = null;
    private ReentrantLock readLock, pendingWritesLock, sequenceLock;
    private int packetIndex = 0;
    private byte[] lastPayload = null;
    private ConfigListener remoteEventListener = null;
    private Context context;
    private ExecutorService cmdExecutor;
    ExecutorService executor;
    private ReentrantLock modeLock;

    private BandCommander(Context context) {
        this.context = context;
        cmdExecutor = Executors.newSingleThreadExecutor();
        executor = Executors.newSingleThreadExecutor();
        modeLock = new ReentrantLock();
        // The UUIDs come from BSBandJniHelper config. UUID.fromString throws on a malformed value,
        // so construction fails if any of them is bad.
        serviceUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_WECHAT_UUID));
        sendUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_SEND_UUID));
        recvUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_RECV_UUID));
        recvDescriptorUuid = UUID.fromString(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID));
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
    boolean initialize(ConnectionListener listener, BSBandCache cache) {
        boolean ok;
        while (true) {
            if (listener == null || cache == null) {
                ok = false;
                break;
            }
            connectionListener = listener;
            prefsCache = cache;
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
                // Connection events are acted on only for the device named in targetDevice, or when
                // the event carries no device. Events from any other device are answered by
                // disconnecting.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (gatt.getDevice()==null || matchesDevice(gatt, targetDevice)) {
                        boolean ok = BandCommander.this.gatt.discoverServices();
                        Logger.debug(TAG, "Attempting to start service discovery:" + ok);
                        // Discovery started while targetDevice was cleared, for example by
                        // disconnect(), is dropped straight away rather than left half open.
                        if (!ok || targetDevice == null) {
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
                        if (gatt.getDevice() != null && matchesDevice(gatt, targetDevice) && connectionListener != null) {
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
                        if (gatt.getDevice() != null && matchesDevice(gatt, targetDevice) && connectionListener != null) {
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
                if (gatt.getDevice()==null || matchesDevice(gatt, targetDevice)) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        boolean serviceFound = false;
                        boolean characteristicFound = false;
                        for (BluetoothGattService service : gatt.getServices()) {
                            Logger.trace(TAG, "----- service uuid : " + service.getUuid().toString());
                            // serviceFound only records that the band's service is present. It feeds bound,
                            // not whether the link is kept.
                            if (service.getUuid().equals(serviceUuid)) {
                                serviceFound = true;
                            }
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                Logger.trace(TAG, "        chara uuid : " + characteristic.getUuid().toString());

                                if (characteristic.getUuid().equals(characteristicUuid)) {
                                    BandCommander.this.gatt.setCharacteristicNotification(characteristic, true);
                                    BandCommander.this.characteristic = characteristic;
                                    characteristicFound = true;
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

                                // Finding the receive characteristic sets hasRecvChar. The
                                // descriptor value is notify or indicate, depending on what the
                                // characteristic advertises.
                                if (characteristic.getUuid().equals(recvUuid)) {
                                    Logger.trace(TAG, "        RECV chara uuid : " + characteristic.getUuid().toString());
                                    BandCommander.this.gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(recvDescriptorUuid);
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
                                    hasRecvChar = true;
                                }

                                if (characteristic.getUuid().equals(sendUuid)) {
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
                        if (!hasSendChar || !hasRecvChar || sendCharacteristic == null) {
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
                            bound = serviceFound && characteristicFound;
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
     * All state changes go through here under lock, so currentDevice, targetDevice and deviceId
     * change together with connectionState. STATUS_SEARCHING falls to default and leaves
     * deviceConnectionState as it was.
     */
    private void setDeviceStatus(int newState) {
        lock.lock();
        connectionState = newState;
        switch (connectionState) {
            case STATUS_CONNECTED:
                Logger.trace(TAG, "setDevStatus--->STATUS_CONNECTED");
                // The device being connected becomes currentDevice as soon as the link is usable,
                // before binding.
                currentDevice = DeviceInfo.copy(targetDevice);

                deviceConnectionState = DeviceInfo.ConnectionState.BLE_DEVICE_BLE_CONNECTED;
                break;
            case STATUS_BOUND:
                Logger.trace(TAG, "setDevStatus--->STATUS_BINDED");
                // Binding resets deviceId to null, so nextSequence() returns 0x0000 until
                // something else sets deviceId.
                deviceId=null;

                if (targetDevice != null) {
                    currentDevice = DeviceInfo.copy(targetDevice);
                    targetDevice = null;
                }
                deviceConnectionState = DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTED;
                break;
            case STATUS_CONNECTING:
                Logger.trace(TAG, "setDevStatus--->STATUS_CONNECTING");
                deviceConnectionState = DeviceInfo.ConnectionState.BLE_DEVICE_CONNECTING;
                break;
            case STATUS_DISCONNECTED:
                Logger.trace(TAG, "setDevStatus--->STATUS_DISCONNECTED");
                deviceId =null;
                currentDevice =null;
                targetDevice =null;
                deviceConnectionState = DeviceInfo.ConnectionState.BLE_DEVICE_DISCONNECTED;
                break;
            default:
                break;
        }
        lock.unlock();
    }

    DeviceInfo.ConnectionState getConnectionState() {
        // deviceConnectionState keeps the last non-search state during a scan. getConnectionState()
        // reports searching on top of it, and stopScanning() restores from it.
        return connectionState == STATUS_SEARCHING ? DeviceInfo.ConnectionState.BLE_DEVICE_SEARCHING : deviceConnectionState;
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
            // deviceConnectionState. Without a connected device it returns to disconnected.
            if (getConnectedDevice() != null) {
                switch (deviceConnectionState) {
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

    boolean connect(DeviceInfo device) {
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
                hasRecvChar = false;
                final String address;
                address = device.getAddress();
                // A null or empty address returns false without changing state.
                if (address != null && address.length() > 0) {
                    setDeviceStatus(STATUS_CONNECTING);
                    lock.lock();
                    targetDevice = DeviceInfo.copy(device);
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
        // targetDevice is cleared first, so later connection or discovery events for the old target
        // no longer match and are disconnected.
        targetDevice = null;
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
        CommandStatus status = getCommandStatus();
        byte commProtocol = 0;
        // Nothing is sent unless getCommandStatus() reports success. The caller then gets null,
        // the same as a failed exchange.
        if (!status.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            return null;
        }
        CmdItem request = new CmdItem();
        request.setCommand(command);
        request.setSubType((byte) 0);
        request.setParam1(sequence[0]);
        request.setParam2(sequence[1]);
        request.setResultHi(resultHi);
        request.setResultLo(resultLo);
        request.setPayloadList(payload);
        // Without a devType, the packet is built with protocol 0.
        if (devType != null) {
            commProtocol=devType.commProtocol;
        }
        request.buildPacket(commProtocol);
        return sendAndRecv(request.getPacket(), true, timeout);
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
        void onResult(CommandStatus status, boolean enabled, int param1, int param2, byte flag);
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


    final static byte[] AUTH_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    final static int COMMAND_CODE = 4;


    interface CompleteCallback {
        void onComplete(CommandStatus status);
    }


    interface DeviceUuidCallback {
        void onResult(CommandStatus status, boolean isSupportBlock, int driverLevel, int screenOffHr, byte batteryLevel, UUID uuid);
    }


    interface BoolCallback {
        void onBool(CommandStatus status, boolean value);
    }


    /**
     * setMode's call with 1, 1, subs sends resultHi 1 and resultLo subs.
     */
    private synchronized CmdItem sendCommandAndWait(byte command, byte resultHi, byte resultLo, byte[] data, int timeoutMillis) throws CommandException {
        // A fresh sequence is taken for every command, and sendPacket reads its first two bytes as
        // param1 and param2.
        byte[] sequence = nextSequence();
        return sendPacket(command, sequence, resultHi, resultLo, data, timeoutMillis);
    }


    /**
     * Returns null without sending unless the command status is CMD_EXECUTE_SUCCEED. header must
     * hold at least two bytes. The packet is always framed by escapeFrame before writing.
     */
    synchronized CmdItem sendPacket(byte cmdType, byte[] header, byte resultHi, byte resultLo, byte[] payload, int timeout) throws CommandException {
        if (!getCommandStatus().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
            return null;
        CmdItem cmdSend = new CmdItem();
        cmdSend.setCommand(cmdType);
        cmdSend.setSubType((byte) 0);
        cmdSend.setParam1(header[0]);
        cmdSend.setParam2(header[1]);
        cmdSend.setResultHi(resultHi);
        cmdSend.setResultLo(resultLo);
        cmdSend.setPayload(payload);
        // The separator stays 0 until checkDeviceType has stored a device table; after that the
        // table's commProtocol is used.
        byte sep = 0;
        if (devType != null)
            sep = devType.commProtocol;
        cmdSend.buildPacket(sep);
        return sendAndRecv(cmdSend.getPacket(), true, timeout);
    }


    /**
     * Runs on cmdExecutor. Timeout and parameter errors are reported on this worker thread even
     * when useMainThread is set, and other exception types produce no callback. A null response is
     * reported as DEVICE_NOT_CONNECTED.
     */
    private void sendAsync(final byte command, final byte resultHi, final byte resultLo, final ArrayList<Byte> dataPayload, final int timeout, final ResponseCallback callback, boolean useMainThread) {
        cmdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CmdItem response = null;
                try {
                    response = sendCommand(command, resultHi, resultLo, dataPayload, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            if (callback != null)
                                callback.onResponse(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            if (callback != null)
                                callback.onResponse(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                final CmdItem cmd = response;
                Logger.log("BSBandCore", "cmd == null " + (cmd == null));
                if (useMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cmd == null)
                                callback.onResponse(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            else
                                callback.onResponse(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, cmd);
                        }
                    });
                } else {
                    if (cmd == null)
                        callback.onResponse(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    else
                        callback.onResponse(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, cmd);
                }
            }
        });
    }


    private boolean sendRaw(byte[] payload, boolean appendKey) throws CommandException {
        return writeBytes(payload, appendKey, sendCharacteristic);
    }


    /**
     * Returns false without writing unless a GATT exists, the send characteristic flag is set, the
     * given characteristic is non-null and connectionState is 3 or 4. A null or empty payload
     * throws a parameter error instead. Blocks the calling thread until the write completes or
     * times out.
     */
    public boolean writeBytes(byte[] payload, boolean appendKey, BluetoothGattCharacteristic characteristic) throws CommandException {
        if (gatt == null || !hasSendChar || characteristic == null)
            return false;
        if (!(connectionState == STATUS_CONNECTED || connectionState == STATUS_BOUND))
            return false;
        Logger.log("BSBandCore", "sendBytes");
        if (payload == null || payload.length == 0)
            throw new CommandException(CommandException.ExceptionType.EXCEPTION_TYPE_PARAMS_ERROR);

        if (appendKey)
            payload = escapeFrame(payload);

        Logger.log("BSBandCore", Logger.toHex(payload, "Send"));

        int payloadLength = payload.length;
        // Writes go out in 20-byte chunks. For example, 45 bytes gives ceil(2.25) = 3 chunks
        // covering bytes 0-20, 20-40 and 40-45; exactly 20 bytes gives one chunk.
        int chunkCount = (int) Math.ceil(payloadLength / 20.0f);

        // Both flags are cleared before the first write so the wait below reacts only to this
        // payload.
        sendAck = false;
        sendDone = false;
        final byte[] frameBytes = payload;
        long startTime;

        if (chunkCount > 1) {
            byte[] firstChunk = null;

            // the first 20-byte chunk is written now, the rest are queued
            for (int chunkIdx = 0; chunkIdx < chunkCount; chunkIdx++) {
                int end = Math.min(payloadLength - chunkIdx * 20, 20) + chunkIdx * 20;
                byte[] slice = Arrays.copyOfRange(frameBytes, chunkIdx * 20, end);

                if (chunkIdx == 0) {
                    firstChunk = Arrays.copyOf(slice, slice.length);
                } else {
                    pendingWritesLock.lock();
                    pendingChunks.add(slice);
                    pendingWritesLock.unlock();
                }
            }

            startTime = SystemClock.elapsedRealtime();
            Logger.log("BSBandCore", Logger.toHex(firstChunk, "send detail"));
            characteristic.setValue(firstChunk);
            gatt.writeCharacteristic(characteristic);
        } else {
            byte[] singleChunk = Arrays.copyOf(frameBytes, payloadLength);
            startTime = SystemClock.elapsedRealtime();
            Logger.log("BSBandCore", Logger.toHex(singleChunk, "send detail"));
            characteristic.setValue(singleChunk);
            gatt.writeCharacteristic(characteristic);
        }

        // wait for the write to complete; each acknowledged chunk restarts the timer
        while (!sendDone && SystemClock.elapsedRealtime() - startTime < 3000L) {
            if (sendAck) {
                sendAck = false;
                startTime = SystemClock.elapsedRealtime();
            }
        }

        // A 3000 ms gap with neither an acknowledgement nor completion ends in a timeout
        // exception. pendingChunks is emptied first in that case.
        if (!sendDone) {
            pendingWritesLock.lock();
            pendingChunks.clear();
            pendingWritesLock.unlock();
            throw new CommandException("Send data timeout. ", CommandException.ExceptionType.EXCEPTION_TYPE_TIMEOUT);
        }

        return true;
    }


    private CmdItem sendAndRecv(byte[] payload, boolean wrapFrame, int timeout) throws CommandException {
        if (!sendRaw(payload, wrapFrame))
            return null;
        return recvPacket(timeout);
    }


    /**
     * Waits only when gatt exists, hasRecvChar is true and connectionState is 3 or 4; otherwise
     * returns null. The spin ends on a response, on timeout, or on leaving states 3 and 4, and the
     * last case returns null rather than throwing.
     */
    private CmdItem recvPacket(int timeout) throws CommandException {
        if (gatt == null || !hasRecvChar || !(connectionState == STATUS_CONNECTED || connectionState == STATUS_BOUND))
            return null;

        long startTime = SystemClock.elapsedRealtime();

        while (SystemClock.elapsedRealtime() - startTime < timeout && (connectionState == STATUS_CONNECTED || connectionState == STATUS_BOUND) && lastResponse == null) {
        }

        if (connectionState == STATUS_CONNECTED || connectionState == STATUS_BOUND) {
            synchronized (recvLock) {
                if (lastResponse == null)
                    throw new CommandException("Recv data timeout. ", CommandException.ExceptionType.EXCEPTION_TYPE_TIMEOUT);

                byte[] frameCopy = Arrays.copyOf(lastResponse, lastResponse.length);
                Logger.log("BSBandCore", "recvBytes--->" + Logger.toHex(frameCopy, "Recv"));

                // Both buffers are cleared under recvLock so the next frame is assembled from
                // empty and cannot be mixed with this one.
                lastResponse = null;
                pendingData = null;

                return CmdItem.parseResponse(frameCopy);
            }
        } else
            return null;
    }


    /**
     * Reassembles notification chunks into one frame. A chunk that starts with 192 and has more
     * than one byte starts a new frame and discards any partial one. Other chunks are appended
     * only while a frame is in progress and are dropped otherwise, so a lone 192 chunk can only
     * close a frame.
     */
    private void onDataReceived(byte[] rawData) {
        if (rawData == null || rawData.length == 0)
            return;

        synchronized (recvLock) {
            if (rawData[0] == (byte) 192 && rawData.length > 1) {
                pendingData = rawData;
            } else if (pendingData != null) {
                int existingLen = pendingData.length;
                int newLen = rawData.length;
                byte[] buffered = new byte[existingLen + newLen];
                System.arraycopy(pendingData, 0, buffered, 0, existingLen);
                System.arraycopy(rawData, 0, buffered, existingLen, newLen);
                pendingData = buffered;
            } else {
                return;
            }

            // A frame is handled only once it has at least 9 bytes and its last byte is 192; until
            // then chunks just accumulate.
            if (pendingData.length < 9)
                return;

            if (pendingData[pendingData.length - 1] == (byte) 192) {
                // In remote mode, frames never reach lastResponse, so a waiting recvPacket sees
                // nothing. A click is raised only for frames whose payload starts 67, 3 with event
                // byte 0 or 1, and it is posted to the main thread.
                if (WorkMode.MODE_REMOTE.equals(getMode())) {
                    byte[] stripped = unescapeFrame(pendingData);

                    // Anything shorter than 12 bytes after unescaping is ignored.
                    if (stripped == null || stripped.length < 12)
                        return;

                    final CmdItem parsedCmd = CmdItem.parseResponse(stripped);

                    if (parsedCmd.isSuccess()) {
                        byte hdr1 = (byte) (parsedCmd.getPayloadList().get(0) & 255);
                        byte hdr2 = (byte) (parsedCmd.getPayloadList().get(1) & 255);
                        final byte evtCode = (byte) (parsedCmd.getPayloadList().get(2) & 255);

                        if (hdr1 == 67 && hdr2 == 3) {
                            if (remoteEventListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (evtCode) {
                                            case 0:
                                            case 1:
                                                remoteEventListener.onConfig(RemoteControlTypes.RemoteEvent.REMOTE_EVENT_CLICK);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // pendingData is not cleared here. It is replaced by the next chunk starting
                    // with 192 or cleared by recvPacket, so a chunk that does not start with 192
                    // and arrives first is appended to the finished frame.
                    lastResponse = unescapeFrame(pendingData);
                }
            }
        }
    }


    /**
     * Frames each outgoing packet. Every 192 byte becomes 219 220, every 219 byte becomes 219 221,
     * and one 192 is added at each end. For example 01 C0 DB becomes C0 01 DB DC DB DD C0, so 192
     * shows up only as a frame delimiter.
     */
    private byte[] escapeFrame(byte[] data) {
        int dataLen = data.length;
        ArrayList<Byte> outputArray = new ArrayList<>();

        for (int idx = 0; idx < dataLen; idx++) {
            if (data[idx] == (byte) 192) {
                outputArray.add((byte) 219);
                outputArray.add((byte) 220);
                continue;
            }

            if (data[idx] == (byte) 219) {
                outputArray.add((byte) 219);
                outputArray.add((byte) 221);
                continue;
            }

            outputArray.add(data[idx]);
        }

        outputArray.add(0, (byte) 192);
        outputArray.add((byte) 192);

        int resultLen = outputArray.size();
        byte[] resultArray = new byte[resultLen];

        for (int ix = 0; ix < resultLen; ix++) {
            resultArray[ix] = outputArray.get(ix);
        }

        return resultArray;
    }


    /**
     * Reverses escapeFrame. Every 192 byte is dropped wherever it appears, 219 220 yields 192, and
     * 219 221 yields 219. A 219 followed by any other byte is dropped on its own and the next byte
     * is read normally. A 219 in the last position is kept as is.
     */
    private byte[] unescapeFrame(byte[] data) {
        int dataLen = data.length;
        ArrayList<Byte> tempList = new ArrayList<>();

        for (int idx = 0; idx < dataLen; idx++) {
            if (data[idx] == (byte) 192)
                continue;

            if (data[idx] == (byte) 219 && idx < dataLen - 1) {
                if (data[idx + 1] == (byte) 220) {
                    tempList.add((byte) 192);
                    idx++;
                } else if (data[idx + 1] == (byte) 221) {
                    tempList.add((byte) 219);
                    idx++;
                }
                continue;
            }

            tempList.add(data[idx]);
        }

        int listSize = tempList.size();
        byte[] output = new byte[listSize];
        for (int k = 0; k < listSize; k++) {
            output[k] = tempList.get(k);
        }

        return output;
    }


    /**
     * devType is cleared first so packets built during the probe use separator 0. Every path ends
     * in exactly one onNotify call on the executor thread, with null on any failure.
     */
    void checkDeviceType() {
        devType = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CmdItem response = null;
                try {
                    response = sendCommandAndWait((byte) 172, (byte) 32, (byte) 1, null, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    connectionListener.onNotify(null);
                    return;
                }

                if (response != null && response.checkResponse((byte) 172)) {
                    // The payload length is big-endian across two bytes; for example, hi 0x01 and
                    // lo 0x2C give 300.
                    int payloadLen = (response.getLengthHi() << 8 & 65280) | (response.getLengthLo() & 255);
                    DevFuncUtil.DevFuncTable dev = DevFuncUtil.parseDevFuncTable(response.getPayload(), payloadLen);
                    if (dev != null && dev.isCompleteCmd) {
                        Logger.log("BSBandCore", "onCheckDevType--->" + dev.toDetailString());
                        devType = dev;
                        connectionListener.onNotify(dev);
                        return;
                    }
                }

                connectionListener.onNotify(null);
            }
        });
    }


    /**
     * Prepends byte 2 to the message and waits up to 25 s for the reply. The device match is
     * checked before and after the exchange, and a mismatch only disconnects, with no listener
     * call.
     */
    void sendPayload(final byte[] message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!matchesDevice(gatt, targetDevice)) {
                    disconnect();
                    return;
                }

                ArrayList<Byte> extraList = new ArrayList<Byte>();
                extraList.add((byte) 2);
                for (byte b : message) {
                    extraList.add(b);
                }

                CmdItem response = null;
                try {
                    response = sendCommand((byte) 1, (byte) 0, (byte) 5, extraList, 25000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    if (!matchesDevice(gatt, targetDevice)) {
                        disconnect();
                        return;
                    }
                    setDeviceStatus(STATUS_DISCONNECTED);
                    connectionListener.onConnected();
                    disconnect();
                    return;
                }

                if (!matchesDevice(gatt, targetDevice)) {
                    disconnect();
                    return;
                }

                // Success sets state 4 and calls onError. Failure sets state 0, disconnects and
                // calls onConnected, while the exception path above calls onConnected before
                // disconnect.
                if (response != null && response.isSuccess()) {
                    setDeviceStatus(STATUS_BOUND);
                    connectionListener.onError();
                } else {
                    setDeviceStatus(STATUS_DISCONNECTED);
                    disconnect();
                    connectionListener.onConnected();
                }
            }
        });
    }


    /**
     * Allowed only in MODE_NORMAL_CMD. Sub-code 2 is sent when isNotify is true and 1 otherwise. A
     * notify reply must carry exactly two bytes, and any failure leaves deviceId unchanged.
     */
    synchronized boolean setMode(boolean isNotify, int timeoutMillis) {
        if(!WorkMode.MODE_NORMAL_CMD.equals(getMode()))
            return false;
        int subs = (byte)(isNotify ? 0x02 : 0x01);
        CmdItem res;
        try {
            res = sendCommandAndWait((byte) 1, (byte) 1, (byte)subs, null, timeoutMillis);
        } catch (CommandException e) {
            e.printStackTrace();
            return false;
        }
        if (res == null || !res.isSuccess())
            return false;
        if(isNotify) {
            if(res.getPayload() == null || res.getPayload().length != 2)
                return false;
            // The id is big-endian; for example, 0x12 0x34 gives 0x1234 = 4660.
            deviceId = ((byte)res.getPayloadList().get(0) & 0xFF) << 8 | ((byte)res.getPayloadList().get(1) & 0xFF);
        }
        else
            deviceId = null;
        return true;
    }


    /**
     * Same exchange as setMode, but every outcome is posted to the main thread and a null callback
     * is skipped. Exception types other than timeout and parameter error give no callback.
     */
    synchronized void setModeAsync(final boolean isNotify, final int timeoutMillis, final BoolCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onBool(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false);
                        }
                    });
                    return;
                }

                int subs = (byte)(isNotify ? 0x02 : 0x01);
                CmdItem res;
                try {
                    res = sendCommandAndWait((byte) 1, (byte) 1, (byte)subs, null, timeoutMillis);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null)
                                        callback.onBool(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null)
                                        callback.onBool(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if (res == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onBool(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
                        }
                    });
                    return;
                }
                try {
                    if (res.isSuccess()) {
                        if (isNotify) {
                            if (res.getPayload() == null || res.getPayload().length != 2) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null)
                                            callback.onBool(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, isNotify);
                                    }
                                });
                                return;
                            }
                            deviceId = ((byte) res.getPayloadList().get(0) & 0xFF) << 8 | ((byte) res.getPayloadList().get(1) & 0xFF);
                        } else
                            deviceId = null;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null)
                                    callback.onBool(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isNotify);
                            }
                        });
                        return;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onBool(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                        }
                    });
                    return;
                }
                // A reply that is not a success ends here with RECV_INFO_INCORRECT.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null)
                            callback.onBool(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                    }
                });
            }
        });
    }


    /**
     * Uses sub-code 3. Null is returned alike for remote mode, exceptions, no connection and a
     * failed reply.
     */
    synchronized ArrayList<Byte> readInfo (int timeoutMillis) {
        if(!WorkMode.MODE_NORMAL_CMD.equals(getMode()))
            return null;
        CmdItem res;
        try {
            res = sendCommandAndWait((byte) 1, (byte) 1, (byte)0x03, null, timeoutMillis);
        } catch (CommandException e) {
            e.printStackTrace();
            return null;
        }
        if (res == null || !res.isSuccess())
            return null;
        return res.getPayloadList();
    }


    /**
     * Async form of readInfo. Results are posted to the main thread, and exception types other
     * than timeout and parameter error produce no callback.
     */
    synchronized void readInfoAsync(final int timeout, final RawBytesCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                CmdItem res;
                try {
                    res = sendCommandAndWait((byte) 1, (byte) 1, (byte)0x03, null, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return;
                }
                final CmdItem response = res;
                if (response == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                        }
                    });
                }
                else if (response.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, response.getPayloadList());
                        }
                    });
                }
                else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                }
            }
        });
    }


    // ========== Constants ==========
    static final int RETRY_LIMIT = 3;


    // ========== Generic Callback Interfaces ==========
    private interface CmdResultCallback {
        void onCmdResult(CommandStatus status, CmdItem item);
    }


    /**
     * Send command synchronously (blocking, waits for response)
     * Returns response data as ArrayList<Byte> or null on failure
     */
    synchronized ArrayList<Byte> transceive(ArrayList<Byte> payload, int timeoutMs) {
        // This is the blocking variant. The object's lock is held for the whole sendCommand round
        // trip, so other synchronized methods here wait until it returns. Every failure collapses
        // to null, including remote mode, an empty payload and any exception, so callers cannot
        // tell the causes apart.
        if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
            return null;
        }

        if (payload == null || payload.isEmpty()) {
            return null;
        }

        CmdItem result = null;
        try {
            // The caller's payload is sent as given. Unlike the fixed frames below, no checksum is
            // appended here.
            result = sendCommand((byte)1, (byte)1, (byte)0x04, payload, timeoutMs);
        } catch (CommandException e) {
            // Any exception type, not only a timeout, ends in null.
            e.printStackTrace();
            return null;
        }

        // A response marked unsuccessful is treated the same as no response.
        if (result != null && result.isSuccess()) {
            return result.getPayloadList();
        }
        return null;
    }


    /**
     * Send command asynchronously (non-blocking, uses callback)
     * Returns response data via ByteListCallback
     */
    synchronized void sendCommandAsync(final ArrayList<Byte> payload, final int timeoutMs, final ByteListCallback callback) {
        // The synchronized modifier only covers queuing the task. The task body runs later on the
        // executor and does not hold this object's lock.
        executor.execute(new Runnable() {
            public void run() {
                // The payload is checked before the mode. An empty or null payload therefore
                // reports SEND_INFO_INCORRECT even in remote mode.
                if (payload == null || payload.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onBytes(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                            }
                        }
                    });
                    return;
                }

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onBytes(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }

                CmdItem cmdItem;
                try {
                    cmdItem = sendCommand((byte)1, (byte)1, (byte)0x04, payload, timeoutMs);
                } catch (CommandException e) {
                    e.printStackTrace();
                    // Only timeout and parameter errors are reported. Any other exception type
                    // returns without invoking the callback, and the methods below follow the same
                    // pattern.
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onBytes(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onBytes(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                // A null result with no exception is reported as the device not being connected.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onBytes(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }

                if (cmdItem.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onBytes(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, cmdItem.getPayloadList());
                            }
                        }
                    });
                } else {
                    // A completed but unsuccessful exchange is reported as a receive error, not a
                    // send error.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onBytes(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Builds a packet for the given payload
     */
    synchronized void sendPacket(ArrayList<Byte> payload) {
        // If this precondition fails, the payload is dropped silently: there is no callback,
        // exception or return value to signal it.
        if (!isBluetoothReady() || connectionState != STATUS_BOUND) {
            return;
        }

        if (payload == null) {
            return;
        }

        CmdItem cmdItem = new CmdItem();
        cmdItem.setCommand((byte)0x01);
        cmdItem.setSubType((byte)0);

        // Each packet takes fresh sequence bytes. The first goes to param1 and the second to
        // param2.
        byte[] seqBytes = nextSequence();
        cmdItem.setParam1(seqBytes[0]);
        cmdItem.setParam2(seqBytes[1]);
        cmdItem.setResultHi((byte)0x00);
        cmdItem.setResultLo((byte)0x04);  // Type code 4
        cmdItem.setPayloadList(payload);
        // When no device feature table is known, protocol 0 is used.
        cmdItem.buildPacket(devType != null ? devType.commProtocol : 0);
    }


    /**
     * Query band version information
     * Command: { AA 02 00, checksum }
     * Response: { AA 82 03, major, minor, build }
     * The three values are passed to ParamCallback(status, major, minor, build)
     */
    private void queryVersion(final ParamCallback callback) {
        // Results come back only through ParamCallback. Failures carry three -1 values.
        executor.execute(new Runnable() {
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                // Build command: { AA 02 00, checksum }
                ArrayList<Byte> cmdPayload = new ArrayList<Byte>();
                cmdPayload.add((byte)0xAA);
                cmdPayload.add((byte)0x02);
                cmdPayload.add((byte)0x00);
                // This must come after the three header bytes, because the checksum is added to
                // the end of the same list that is sent.
                com.caltevan.bsbandlib.sdk.CmdItem.appendChecksum(cmdPayload);

                CmdItem cmdItem = null;
                try {
                    // This uses a fixed 3000 ms timeout, whereas transceive takes the caller's
                    // timeout.
                    cmdItem = sendCommand((byte)1, (byte)0, (byte)0x04, cmdPayload, 3000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(CommandStatus.CMD_STATUS_CMD_TIMEOUT, -1, -1, -1);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, -1, -1);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                Logger.d("BSBandCore", "onCmdRes--->" + (cmdItem == null ? "" : Logger.bytesToString(cmdItem.getPayloadList(), "version")));
                // Parse response: { AA 82 03, major, minor, build }
                try {
                    if (cmdItem.isSuccess()) {
                        // Masking with 0xFF turns the signed byte into 0..255 so it can be
                        // compared with hex constants. Unmasked, a received 0x82 reads as -126 and
                        // would never equal 0x82, which is 130.
                        int header1 = cmdItem.getPayloadList().get(0) & 0xFF;
                        int header2 = cmdItem.getPayloadList().get(1) & 0xFF;
                        int header3 = cmdItem.getPayloadList().get(2) & 0xFF;

                        // The reply echoes 0xAA, then the command code with the high bit set (0x02
                        // | 0x80 = 0x82), then 0x03, which matches the three value bytes that
                        // follow.
                        if (header1 == 0xAA && header2 == 0x82 && header3 == 0x03) {
                            // A reply with the right header but fewer than six bytes throws
                            // IndexOutOfBoundsException, which is reported as RECV_INFO_INCORRECT.
                            int major = cmdItem.getPayloadList().get(3) & 0xFF;
                            int minor = cmdItem.getPayloadList().get(4) & 0xFF;
                            int build = cmdItem.getPayloadList().get(5) & 0xFF;

                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onProgress(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, major, minor, build);
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onProgress(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, -1, -1);
                            }
                        }
                    });
                    return;
                }

                // Response parsing failed
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, -1, -1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Send the user profile frame to the band
     * Response: { AA 85 0E }
     */
    synchronized void sendSettings(final UserProfile profile, final AckCallback callback) {
        // Unlike sendConfig, the null argument is checked before the mode. A null profile
        // therefore reports ILLEGAL_ARGUMENTS even in remote mode.
        executor.execute(new Runnable() {
            public void run() {
                if (profile == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onCmdFinished(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                            }
                        }
                    });
                    return;
                }

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onCmdFinished(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> cmdPayload = profile.buildFrame();
                // The checksum goes onto the end of the list returned by buildFrame, and that same
                // list is what gets sent.
                CmdItem.appendChecksum(cmdPayload);

                CmdItem cmdItem = null;
                try {
                    // The profile frame uses the same fixed 3000 ms timeout as the other fixed
                    // commands.
                    cmdItem = sendCommand((byte)1, (byte)0, (byte)0x04, cmdPayload, 3000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onCmdFinished(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onCmdFinished(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onCmdFinished(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }

                // Response: { AA 85 0E }
                try {
                    if (cmdItem.isSuccess()) {
                        int h1 = cmdItem.getPayloadList().get(0) & 0xFF;
                        int h2 = cmdItem.getPayloadList().get(1) & 0xFF;
                        int h3 = cmdItem.getPayloadList().get(2) & 0xFF;

                        // Success needs only the three-byte acknowledgement header. Any further
                        // bytes are ignored.
                        if (h1 == 0xAA && h2 == 0x85 && h3 == 0x0E) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onCmdFinished(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onCmdFinished(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                    return;
                }

                // This is reached when the exchange was unsuccessful or the acknowledgement header
                // did not match.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onCmdFinished(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                });
            }
        });
    }


    /**
     * Send the reminder settings frame to the band
     * callbackOnMain: whether the callback is posted to the main handler or called directly
     * Response: { AA 86 0D }
     */
    synchronized void sendConfig(final ReminderSettings config, final boolean callbackOnMain, final ClearCallback callback) {
        // With callbackOnMain false, every outcome calls back directly on the executor thread, so
        // the callback must cope with running off the main thread. Each branch repeats the
        // posted-or-direct choice, and a new branch must do the same.
        executor.execute(new Runnable() {
            public void run() {
                // The mode is checked before the null config. In remote mode a null config reports
                // IN_REMOTE_MODE, not ILLEGAL_ARGUMENTS.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    if (callbackOnMain) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onFinish(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                    }
                    return;
                }

                if (config == null) {
                    if (callbackOnMain) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onFinish(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }

                ArrayList<Byte> cmdPayload = config.toBytes();
                // The checksum goes onto the end of the list returned by toBytes, and that same
                // list is what gets sent.
                CmdItem.appendChecksum(cmdPayload);

                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte)1, (byte)0, (byte)0x04, cmdPayload, 3000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            if (callbackOnMain) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFinish(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                            } else if (callback != null) {
                                callback.onFinish(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                            }
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            if (callbackOnMain) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFinish(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                            } else if (callback != null) {
                                callback.onFinish(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                            }
                            break;
                    }
                    return;
                }

                if (cmdItem == null) {
                    if (callbackOnMain) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onFinish(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    }
                    return;
                }

                // Response: { AA 86 0D }
                try {
                    if (cmdItem.isSuccess()) {
                        int h1 = cmdItem.getPayloadList().get(0) & 0xFF;
                        int h2 = cmdItem.getPayloadList().get(1) & 0xFF;
                        int h3 = cmdItem.getPayloadList().get(2) & 0xFF;

                        // Success needs only this acknowledgement header. Any further bytes are
                        // ignored.
                        if (h1 == 0xAA && h2 == 0x86 && h3 == 0x0D) {
                            if (callbackOnMain) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFinish(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                        }
                                    }
                                });
                            } else if (callback != null) {
                                callback.onFinish(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    if (callbackOnMain) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onFinish(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.onFinish(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                    return;
                }

                // This is reached when the exchange was unsuccessful or the header did not match.
                if (callbackOnMain) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onFinish(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onFinish(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                }
            }
        });
    }


    /**
     * Query the user profile frame from the band
     * Command: { AA 07 00, checksum }
     * Response: { AA 87 0E, b0..b13 }
     */
    synchronized void queryConfig(final ConfigCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onConfigResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }

                // Build command: { AA 07 00, checksum }
                ArrayList<Byte> cmdPayload = new ArrayList<Byte>();
                cmdPayload.add((byte)0xAA);
                cmdPayload.add((byte)0x07);
                cmdPayload.add((byte)0x00);
                // The checksum must follow the three header bytes, because it is added to the end
                // of the same list that is sent.
                CmdItem.appendChecksum(cmdPayload);

                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte)1, (byte)0, (byte)0x04, cmdPayload, 3000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onConfigResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onConfigResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onConfigResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                    return;
                }

                // Response: { AA 87 0E, b0..b13 }
                try {
                    if (cmdItem.isSuccess()) {
                        int h1 = cmdItem.getPayloadList().get(0) & 0xFF;
                        int h2 = cmdItem.getPayloadList().get(1) & 0xFF;
                        int h3 = cmdItem.getPayloadList().get(2) & 0xFF;

                        // A matching header is not enough on its own; parseFrame makes the final
                        // decision. A false return falls through to RECV_INFO_INCORRECT with a
                        // null profile.
                        if (h1 == 0xAA && h2 == 0x87 && h3 == 0x0E) {
                            final UserProfile reminders = new UserProfile();
                            if (reminders.parseFrame(cmdItem.getPayloadList())) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (callback != null) {
                                            callback.onConfigResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, reminders);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // A reply cut short before the three header bytes, or one that makes
                    // parseFrame index past its end, lands here.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onConfigResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                    return;
                }

                // This is reached when the exchange was unsuccessful, the header did not match, or
                // parseFrame returned false.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onConfigResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * This is the only command here that lets the caller choose the thread. With notifyOnMain
     * false, the callback runs on the executor thread. Otherwise it is posted to mainHandler. On
     * success, settings is non-null; on every other status it is null.
     */
    synchronized void queryDeviceInfo(final boolean notifyOnMain, final InfoCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Outside MODE_NORMAL_CMD nothing is sent. The callback gets IN_REMOTE_MODE
                // straight away.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    if (notifyOnMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback may be null. The command is still sent and the
                                // result is dropped.
                                if (callback != null) {
                                    callback.onInfo(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onInfo(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    }
                } else {
                    ArrayList<Byte> content2 = new ArrayList<>();
                    content2.add((byte) 0xAA);
                    content2.add((byte) 0x08);
                    content2.add((byte) 0x00);
                    // The checksum goes after the three header bytes, so it must be appended last.
                    CmdItem.appendChecksum(content2);
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content2, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        // Only timeout and parameter errors reach the callback. Any other error
                        // type returns without calling it, so the caller gets no result.
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                if (notifyOnMain) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                if (notifyOnMain) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // sendCommand returning null, as opposed to throwing, is reported as
                    // DEVICE_NOT_CONNECTED.
                    if (item == null) {
                        if (notifyOnMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onInfo(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    } else {
                        try {
                            if (item.isSuccess()) {
                                // The header is read only after isSuccess(). A payload shorter
                                // than three bytes throws IndexOutOfBoundsException, which is
                                // reported as RECV_INFO_INCORRECT rather than escaping the
                                // executor task.
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // Every reply header shown in this class is the request header
                                // with the top bit set on the second byte: 0x08 becomes 0x88, 0x0a
                                // becomes 0x8a, 0x0b becomes 0x8b.
                                if (header0 == 0xAA && header1 == 0x88 && header2 == 0x0d) {
                                    final ReminderSettings settings = new ReminderSettings();
                                    // parseBytes gets the whole payload with the three header
                                    // bytes still in front. If it returns false, control falls
                                    // through to RECV_INFO_INCORRECT.
                                    if (settings.parseBytes(item.getPayloadList())) {
                                        // success here
                                        if (notifyOnMain) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        callback.onInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, settings);
                                                    }
                                                }
                                            });
                                        } else {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, settings);
                                            }
                                        }
                                        return;
                                    }
                                }
                            }

                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            if (notifyOnMain) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                }
                            }
                            return;
                        }

                        // reach here if item.isSuccess() is false, the header mismatches or the payload does not parse
                        if (notifyOnMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * The lock covers only handing the task to the executor. The exchange with the band runs later
     * on an executor thread, outside this lock. The result is always posted to mainHandler.
     */
    synchronized void syncBandTime(final CompleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // In remote mode no time is written and the callback gets IN_REMOTE_MODE.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    Time time = new Time(Time.getCurrentTimezone());
                    time.setToNow();
                    // Only the last two digits of the year are sent, so 2024 becomes 24.
                    // getBandTime adds 2000 back on read.
                    int year = time.year % 100;
                    int month = time.month + 1;
                    int day = time.monthDay;
                    // Time.weekDay counts Sunday as 0. After subtracting one, Monday is 0 and
                    // Saturday is 5, and the check below moves Sunday from -1 to 6.
                    int week = time.weekDay - 1;
                    if (week == -1) {
                        week = 6;
                    }
                    int hour = time.hour;
                    int minute = time.minute;
                    int second = time.second;
                    Logger.info("BSBandCore", "setBandTime--->" + year + " " + month + " " + day + " " + hour + " " + minute + " " + second + " " + week);

                    ArrayList<Byte> content = new ArrayList<>();
                    content.add((byte) 0xaa);
                    content.add((byte) 0x0a);
                    content.add((byte) 0x07);
                    // each value is sent as BCD: its decimal digits are read as hex
                    content.add(Byte.parseByte(Integer.toString(year), 16));
                    content.add(Byte.parseByte(Integer.toString(month), 16));
                    content.add(Byte.parseByte(Integer.toString(day), 16));
                    content.add(Byte.parseByte(Integer.toString(hour), 16));
                    content.add(Byte.parseByte(Integer.toString(minute), 16));
                    content.add(Byte.parseByte(Integer.toString(second), 16));
                    content.add(Byte.parseByte(Integer.toString(week), 16));
                    // The checksum is appended after all seven BCD bytes, so nothing may be added
                    // to content after this call.
                    CmdItem.appendChecksum(content);
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {
                        try {
                            if (item.isSuccess()) {
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // Only an AA 8A 07 reply counts as success. A successful reply
                                // with any other header is reported as RECV_INFO_INCORRECT.
                                if (header0 == 0xAA && header1 == 0x8a && header2 == 0x07) {
                                    // success here
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onComplete(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onComplete(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        }

                        // reach here if item.isSuccess() is false or bandtime header mismatch
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * The result is always posted to mainHandler. On every status except success the timestamp is
     * 0 and the zone is null.
     */
    synchronized void getBandTime(final DeviceTimeCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTime(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, 0, null);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> cmdContent = new ArrayList<>();
                    cmdContent.add((byte) 0xaa);
                    cmdContent.add((byte) 0x0b);
                    cmdContent.add((byte) 0x00);
                    CmdItem.appendChecksum(cmdContent);

                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, cmdContent, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onTime(CommandStatus.CMD_STATUS_CMD_TIMEOUT, 0, null);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onTime(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, 0, null);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTime(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, 0, null);
                                }
                            }
                        });
                    } else {
                        try {
                            if (item.isSuccess()) {
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // The reply must start with AA 8B 07. Anything else after
                                // isSuccess() falls through to RECV_INFO_INCORRECT.
                                if (header0 == 0xAA && header1 == 0x8b && header2 == 0x07) {
                                    // success here
                                    final SimpleDateFormat format = new SimpleDateFormat("y-M-d H:m:s");
                                    // Reply bytes 3 to 8 hold BCD year, month, day, hour, minute
                                    // and second. A payload shorter than 9 bytes throws and is
                                    // caught below as RECV_INFO_INCORRECT.
                                    int y = TimeCodec.bcdToInt(((byte) ((item.getPayloadList().get(3) & 0xFF))));
                                    final int year = 2000 + y;
                                    final int month = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(4) & 0xFF)));
                                    final int day = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(5) & 0xFF)));
                                    final int hour = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(6) & 0xFF)));
                                    final int minute = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(7) & 0xFF)));
                                    final int second = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(8) & 0xFF)));
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The band's clock is read as wall time in the
                                                // phone's default zone. The resulting millis and
                                                // TimeZone.getDefault() are passed on together.
                                                Date date = format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                                                if (callback != null) {
                                                    callback.onTime(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, date.getTime(), TimeZone.getDefault());
                                                }
                                            } catch (ParseException pe) {
                                                pe.printStackTrace();
                                                if (callback != null) {
                                                    callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                                }
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                    }
                                }
                            });
                            return;
                        }

                        // reach here if item.isSuccess() is false or bandtime header mismatch
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                }
                            }
                        });

                    }
                }
            }
        });
    }


    /**
     * This path sends epoch seconds plus a signed zone offset in seconds. A rejected reply falls
     * back to syncBandTime, and a timeout or send error does not.
     */
    synchronized void syncDeviceTime(final CompleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    // The offset comes from the short display name when it is a GMT offset.
                    // Any zone whose short name does not start with "GMT" keeps the default below.
                    String zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                    // The zone's raw offset in seconds. This value is sent only when the short
                    // zone name does not start with "GMT".
                    int offsetS = TimeZone.getDefault().getRawOffset() / 1000;
                    if (!TextUtils.isEmpty(zone) && zone.startsWith("GMT")) {
                        // a bare "GMT" carries no offset
                        offsetS = 0;
                        if (zone.length() > 3) {
                            boolean negativeOffset = zone.charAt(3) == '-';
                            int splitPoint = zone.lastIndexOf(":");
                            // For "GMT+05:30" the colon is at index 6, so hourPart is "05" and
                            // minutePart is "30", giving 5*3600 + 30*60 = 19800 seconds. The sign
                            // is read from index 3 and applied only after both parts are summed,
                            // so "GMT-03:30" gives -(10800 + 1800) = -12600.
                            String hourPart = zone.substring(4, splitPoint);
                            String minutePart = zone.substring(splitPoint + 1, zone.length());
                            offsetS = Integer.parseInt(hourPart) * 60 * 60;
                            offsetS += Integer.parseInt(minutePart) * 60;
                            if (negativeOffset) {
                                offsetS = 0 - offsetS;
                            }
                        }
                    }
                    // The value is truncated to int seconds before being split into bytes.
                    int curTime = (int) (System.currentTimeMillis() / 1000);
                    Logger.debug("BSBandCore", "setDeviceTime2--->[time]:" + curTime + " [zone]:" + zone + " [zoneS]:" + offsetS);
                    ArrayList<Byte> content = new ArrayList<>();
                    content.add((byte) 50);
                    content.add((byte) 1);
                    // Seconds since the epoch are sent as four bytes, most significant first.
                    content.add((byte) ((curTime >> 24) & 0xFF));
                    content.add((byte) ((curTime >> 16) & 0xFF));
                    content.add((byte) ((curTime >> 8) & 0xFF));
                    content.add((byte) ((curTime >> 0) & 0xFF));
                    // These shifts keep the sign, and the byte cast keeps the low eight bits. A
                    // negative offset therefore goes out in two's complement, big-endian: -10800
                    // becomes FF FF D5 D0.
                    content.add((byte) (offsetS >> 24));
                    content.add((byte) (offsetS >> 16));
                    content.add((byte) (offsetS >> 8));
                    content.add((byte) (offsetS >> 0));
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {
                        // Any reply with isSuccess() counts as done. The payload header is not
                        // checked on this path.
                        if (item.isSuccess()) {
                            // success here
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onComplete(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                        } else {
                            // otherwise fall back to setting the band time
                            syncBandTime(callback);
                        }
                    }
                }
            }
        });
    }


    private interface CmdItemCallback {
        void onItem(CommandStatus status, CmdItem item);
    }


    interface UuidResultCallback {
        void onResult(CommandStatus status, boolean flag, int value, int extra, byte kind, UUID uuid);
    }


    interface DataCallback {
        void onData(CommandStatus status, ArrayList<Byte> data);
    }


    /**
     * The synchronized modifier only guards queueing the task. The Runnable runs later on the
     * executor, after the lock has been released.
     */
    synchronized void getDeviceTime(final DeviceTimeCallback callback) {
        this.executor.execute(new Runnable() {
            public void run() {
                // Every command checks the work mode on the executor thread before sending. In
                // MODE_REMOTE it reports CMD_STATUS_IN_REMOTE_MODE and sends nothing to the band.
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onTime(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, 0, null);
                            }
                        }
                    });
                    return;
                }
                ArrayList<Byte> sends = new ArrayList<>();
                sends.add(Byte.valueOf((byte) 50));
                sends.add(Byte.valueOf((byte) -127));
                CmdItem cmdItem = null;
                try {
                    // The reply is read only after it has passed the null and success checks
                    // below. Timeouts and parameter errors arrive as CommandException.
                    cmdItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, sends, 3000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            BandCommander.this.mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onTime(CommandStatus.CMD_STATUS_CMD_TIMEOUT, 0, null);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            BandCommander.this.mainHandler.post(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onTime(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, 0, null);
                                    }
                                }
                            });
                            return;
                        // Exception types other than timeout and parameter error return without
                        // invoking the callback, so the caller hears nothing for them.
                        default:
                            return;
                    }
                }
                // A null reply from sendCommand is reported as "device not connected".
                if (cmdItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTime(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, 0, null);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (cmdItem.isSuccess()) {
                        // seconds, big-endian in bytes 2..5
                        int seconds = ((cmdItem.getPayload()[2] << 24) & (-16777216)) + ((cmdItem.getPayload()[3] << 16) & 16711680) + ((cmdItem.getPayload()[4] << 8) & 65280) + (cmdItem.getPayload()[5] & 255);
                        // The 1000L literal widens the product to long before multiplying, so it
                        // cannot wrap around in int. For example, 86400 s becomes 86,400,000 ms.
                        final long time = seconds * 1000L;
                        // zone offset in seconds, big-endian in bytes 6..9
                        int zone = ((cmdItem.getPayload()[6] & 255) << 24) | ((cmdItem.getPayload()[7] & 255) << 16) | ((cmdItem.getPayload()[8] & 255) << 8) | (cmdItem.getPayload()[9] & 255);
                        final TimeZone tz = TimeZone.getDefault();
                        // setRawOffset takes milliseconds. Even a 14-hour offset (50,400,000 ms)
                        // fits in an int.
                        tz.setRawOffset(zone * 1000);
                        Logger.d("BSBandCore", "getDeviceTime2--->[time]:" + seconds + " [zone]:" + tz.getDisplayName(false, 0) + " [zoneS]:" + zone);
                        BandCommander.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onTime(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, time, tz);
                                }
                            }
                        });
                        return;
                    }
                    // When the device reports failure, the same callback is handed to getBandTime.
                    // That method then decides what status the caller sees, so nothing is posted
                    // from here.
                    BandCommander.this.getBandTime(callback);
                } catch (IndexOutOfBoundsException e2) {
                    e2.printStackTrace();
                    // A reply too short for the ten bytes read above takes the same getBandTime
                    // route as a failed reply.
                    BandCommander.this.getBandTime(callback);
                }
            }
        });
    }


    /**
     * When isSynchronous is true, every result is posted to mainHandler. When false, the listener
     * is called directly on the executor thread, so it must not touch UI state.
     */
    synchronized void getAlarm(final boolean isSynchronous, final SportsListListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
            //子线程执行
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    if (isSynchronous) {
                        BandCommander.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onSportsList(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else if (listener != null) {
                        listener.onSportsList(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                    }
                } else {
                    try {
                        // Record type 1 must match the SportsData cast below, because queryRecord
                        // builds the parser class from the type.
                        PacketParser parser = BandCommander.this.queryRecord(1);
                        // Only offset 0 (byte 5 of the reply) is handled. Any other offset is
                        // reported as CMD_STATUS_FUNCTION_UNSUPPORTED without reading further.
                        switch (parser.getOffset()) {
                            case 0:
                                // The cast is sound only while queryRecord(1) keeps building a
                                // SportsData.
                                final SportsData seg = (SportsData) BandCommander.this.handleLongResponse(parser);//运动记录列表
                                // A null result from handleLongResponse means the long reply could
                                // not be assembled. It is reported as
                                // CMD_STATUS_RECV_INFO_INCORRECT.
                                if (seg == null) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onSportsList(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {//回调获取运动列表
                                        listener.onSportsList(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (!seg.getSource().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onSportsList(seg.getSource(), null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {
                                        listener.onSportsList(seg.getSource(), null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsList(seg.getSource(), seg.getRecords());
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsList(seg.getSource(), seg.getRecords());
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsList(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsList(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                    return;
                                } else {
                                    return;
                                }
                        }
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsList(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsList(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    return;
                                } else {
                                    return;
                                }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsList(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsList(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                }
            }
        });
    }


    synchronized void getCurrentInfo(final boolean isSynchronous, final SportsRecordListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
            	//子线程执行
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    if (isSynchronous) {
                        BandCommander.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onSportsRecords(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null, null);
                                }
                            }
                        });
                    } else if (listener != null) {
                        listener.onSportsRecords(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null, null);
                    }
                } else {
                    try {
                        // Record type 2 must stay paired with the SleepData cast below.
                        PacketParser data = BandCommander.this.queryRecord(2);
                        switch (data.getOffset()) {
                            case 0:
                                final SleepData seg = (SleepData) BandCommander.this.handleLongResponse(data);//睡眠记录
                                // A null result means the long reply could not be assembled, and
                                // it is reported as receive-info-incorrect.
                                if (seg == null) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onSportsRecords(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null, null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {
                                        listener.onSportsRecords(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null, null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (!seg.getSource().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onSportsRecords(seg.getSource(), null, null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {
                                        listener.onSportsRecords(seg.getSource(), null, null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsRecords(seg.getSource(), seg.getSummary(), seg.getSamples());
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsRecords(seg.getSource(), seg.getSummary(), seg.getSamples());
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsRecords(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsRecords(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                                    return;
                                } else {
                                    return;
                                }
                        }
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsRecords(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsRecords(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null, null);
                                    return;
                                } else {
                                    return;
                                }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onSportsRecords(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onSportsRecords(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null, null);
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                }
            }
        });
    }


    /**
     * This parses the given strings locally: no command is sent and the work mode is not checked.
     * The status is always CMD_STATUS_CMD_EXECUTE_SUCCEED, whatever parseFile found.
     */
    synchronized void writeStrings(final List<String> data, final SportsRecordListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final SleepData seg = new SleepData(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                seg.parseFile(data);
                BandCommander.this.mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onSportsRecords(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, seg.getSummary(), seg.getSamples());
                        }
                    }
                });
            }
        });
    }


    /**
     * This is local parsing only, like writeStrings. It always reports success and never talks to
     * the band.
     */
    synchronized void queryStrings(final List<String> data, final ActivityDataListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final SportSleepParser parser = new SportSleepParser();
                parser.parseFile(data);
                BandCommander.this.mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onActivityData(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, parser.getSleepResult(), parser.getSleepRecords());
                        }
                    }
                });
            }
        });
    }


    synchronized void getHealthData(final boolean isSynchronous, final HealthDataListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    if (isSynchronous) {
                        BandCommander.this.mainHandler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onGetHealthData(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else if (listener != null) {
                        listener.onGetHealthData(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                    }
                } else {
                    try {
                        // Record type 3 must stay paired with the HealthPacketParser cast below.
                        PacketParser parser = BandCommander.this.queryRecord(3);
                        switch (parser.getOffset()) {
                            case 0:
                                final HealthPacketParser healthPacketParser = (HealthPacketParser) BandCommander.this.handleLongResponse(parser);
                                if (healthPacketParser == null) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onGetHealthData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {
                                        listener.onGetHealthData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (!healthPacketParser.getSource().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                    if (isSynchronous) {
                                        BandCommander.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onGetHealthData(healthPacketParser.getSource(), null);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (listener != null) {
                                        listener.onGetHealthData(healthPacketParser.getSource(), null);
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (isSynchronous) {
                                    // On this path the HealthDataSplitter is built inside the
                                    // posted Runnable, so the split runs on the main thread. On
                                    // the direct path it runs on the executor thread.
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onGetHealthData(healthPacketParser.getSource(), new HealthDataSplitter(healthPacketParser.getRecords()));
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onGetHealthData(healthPacketParser.getSource(), new HealthDataSplitter(healthPacketParser.getRecords()));//健康数据
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onGetHealthData(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onGetHealthData(CommandStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                    return;
                                } else {
                                    return;
                                }
                        }
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onGetHealthData(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onGetHealthData(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    return;
                                } else {
                                    return;
                                }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                if (isSynchronous) {
                                    BandCommander.this.mainHandler.post(new Runnable() {
                                        public void run() {
                                            if (listener != null) {
                                                listener.onGetHealthData(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                            }
                                        }
                                    });
                                    return;
                                } else if (listener != null) {
                                    listener.onGetHealthData(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    return;
                                } else {
                                    return;
                                }
                            default:
                                return;
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends a three-byte query: 81, 1, then the record type. Types 1, 2 and 3 map to SportsData,
     * SleepData and HealthPacketParser. The status carried by the returned parser tells callers
     * whether the query worked. Timeouts and parameter errors reach them as CommandException
     * instead.
     */
    private synchronized PacketParser queryRecord(int type) throws CommandException {
        PacketParser ret = null;
        ArrayList<Byte> sends = new ArrayList<>();
        sends.add(Byte.valueOf((byte) 81));
        sends.add((byte) 1);
        // Masking keeps only the low 8 bits, so only the low byte of type is sent.
        sends.add(Byte.valueOf((byte) (type & 255)));//type 为1或2或3
        CmdItem cmdItem = sendCommand((byte) 1, (byte) 0, (byte) 4, sends, 5000);
        // For types 1 to 3, a null reply returns a parser holding CMD_STATUS_DEVICE_NOT_CONNECTED
        // before any payload is read.
        if (cmdItem == null) {
            switch (type) {
                case 1:
                    return new SportsData(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 2:
                    return new SleepData(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 3:
                    return new HealthPacketParser(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                default:
                    break;
            }
        }
        // For types 1 to 3, a reply flagged as unsuccessful returns a parser holding
        // CMD_STATUS_RECV_INFO_INCORRECT. The payload is not read.
        if (!cmdItem.isSuccess()) {
            switch (type) {
                case 1:
                    return new SportsData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new SleepData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 3:
                    return new HealthPacketParser(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    break;
            }
        }
        switch (type) {
            case 1:
                ret = new SportsData(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
            case 2:
                ret = new SleepData(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
            case 3:
                ret = new HealthPacketParser(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                break;
        }
        // Payload bytes 3 and 4 hold the expected total length, big-endian. For example, 01 2C
        // gives 256 + 44 = 300. The reply must hold at least six bytes for this and the next line.
        ret.setExpectedLength(((cmdItem.getPayloadList().get(3).byteValue() << 8) & 65280) + (cmdItem.getPayloadList().get(4).byteValue() & 255));
        // Byte 5 is read as an unsigned value from 0 to 255. Callers treat only 0 as a usable
        // start.
        ret.setOffset(cmdItem.getPayloadList().get(5).byteValue() & 255);//当前偏移量
        return ret;
    }


    /**
     * 处理新协议长数据回复
     */
    private synchronized PacketParser handleLongResponse(PacketParser packetParser) throws CommandException {
        if (packetParser == null) {
            return null;
        }

        // Only a successful header that announces data starts a transfer. Any other parser comes
        // back unchanged and keeps its own status.
        if (!packetParser.getSource().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) ||
                packetParser.getExpectedLength() == 0) {
            return packetParser;
        }

        ArrayList<Byte> payload = new ArrayList<>();
        payload.add((byte) 0x51);
        payload.add((byte) 0x02);
        // The header length picks the data-type byte. For any other length no type byte is added
        // and the request is one byte shorter.
        switch (packetParser.getHeaderLength()) {
            case 1:
                payload.add((byte) 0x01);
                break;
            case 2:
                payload.add((byte) 0x02);
                break;
            case 3:
                payload.add((byte) 0x03);
                break;
            default:
                break;
        }
        int curSize = packetParser.getDataLength();
        Logger.d("BSBandCore", "getDataWithNewProtocol--->[curSize]:" + curSize);

        // The offset goes out big-endian in two bytes, e.g. curSize 300 gives 0x01, 0x2C. Only the
        // low 16 bits are sent.
        payload.add((byte) ((curSize >> 8) & 0xff));
        payload.add((byte) (curSize & 0xff));

        CmdItem rsp = sendCommand((byte) 1, (byte) 0,
                (byte) COMMAND_CODE, payload, 5000);
        if (rsp == null) {
            // A missing reply discards everything collected so far and returns a fresh parser of
            // the same type that carries only the status.
            switch (packetParser.getHeaderLength()) {
                case 1:
                    return new SportsData(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 2:
                    return new SleepData(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                case 3:
                    return new HealthPacketParser(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                default:
                    break;
            }
        }

        if (!rsp.isSuccess()) {
            switch (packetParser.getHeaderLength()) {
                case 1:
                    return new SportsData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 2:
                    return new SleepData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                case 3:
                    return new HealthPacketParser(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    break;
            }
        }

        // The reply starts with a 7-byte header. Bytes 3-4 and 5-6 are big-endian 16-bit fields,
        // e.g. 0x00, 0x40 in bytes 5-6 gives a chunk size of 64.
        int itemSize = 7;
        byte[] rspPayload = rsp.getPayload();
        if (rspPayload == null || rspPayload.length < itemSize) {
            return incorrectResponse(packetParser);
        }
        byte[] headerItems = new byte[itemSize];
        System.arraycopy(rspPayload, 0, headerItems, 0,
                headerItems.length);
        int curIndexInFile = ((headerItems[3] << 8) & 0xff00) +
                (headerItems[4] & 0xff);
        int singleSize = ((headerItems[5] << 8) & 0xff00) +
                (headerItems[6] & 0xff);

        // The announced chunk must fit in the bytes after the header, or the whole transfer is
        // reported as incorrect.
        if (singleSize > rspPayload.length - itemSize) {
            return incorrectResponse(packetParser);
        }

        byte[] rspList = new byte[singleSize];
        System.arraycopy(rspPayload, itemSize,
                rspList, 0, rspList.length);

        packetParser.appendData(rspList);

        // A non-empty chunk means there may be more, so ask again at the new offset. Only an empty
        // chunk stops the loop.
        if (singleSize > 0) {
            packetParser = handleLongResponse(packetParser);
        } else {
            // Each data type is parsed with its own argument. If parsing fails, the data is kept
            // but the status becomes CMD_STATUS_RECV_INFO_INCORRECT.
            switch (packetParser.getHeaderLength()) {
                case 1:
                    SportsData sportsData = (SportsData) packetParser;
                    packetParser = sportsData;
                    if (!sportsData.parseRecords(16)) {
                        packetParser = sportsData.setSource(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                    break;
                case 2:
                    SleepData sleepData = (SleepData) packetParser;
                    packetParser = sleepData;
                    if (!sleepData.parseRecords(2)) {
                        packetParser = sleepData.setSource(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                    break;
                case 3:
                    HealthPacketParser healthData = (HealthPacketParser) packetParser;
                    packetParser = healthData;
                    if (!healthData.parseRecords(8)) {
                        packetParser = healthData.setSource(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                    break;
                default:
                    break;
            }
        }

        return packetParser;
    }


    /**
     * Known types (header length 1-3) get an empty parser marked CMD_STATUS_RECV_INFO_INCORRECT.
     * Any other length gets the same parser back with its status untouched.
     */
    private PacketParser incorrectResponse(PacketParser packetParser) {
        switch (packetParser.getHeaderLength()) {
            case 1:
                return new SportsData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
            case 2:
                return new SleepData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
            case 3:
                return new HealthPacketParser(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
            default:
                return packetParser;
        }
    }


    /**
     * Only the low 8 bits of dataType are sent. The listener is called once on the main thread,
     * except for a CommandException of a type other than timeout or parameter error, which ends
     * the task without a callback.
     */
    synchronized void clearData(final int dataType, final ClearDataListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearData(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                try {
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x51);
                    payload.add((byte) 0x03);
                    payload.add((byte) (dataType & 0xff));

                    CmdItem response = sendCommand((byte) 1, (byte) 0,
                            (byte) COMMAND_CODE, payload, 5000 /* 5s */);

                    if (null == response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearData(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                        return;
                    }

                    if (response.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearData(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                        return;
                    }
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearData(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onClearData(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                // Reached when the band answered but did not report success.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClearData(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    }
                });
            }
        });
    }


    /**
     * The listener is also stored in dataListener. Some paths report through that field, which is
     * read only when the posted Runnable runs, so a later call can replace it first. Other paths
     * report through the listener captured here.
     */
    synchronized void getSportsAndSleepData(final ServiceCallback listener) {
        dataListener = listener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDataList(CommandStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        null, null, null);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<>();
                payload.add((byte) 0xaa);
                payload.add((byte) 0x0c);
                payload.add((byte) 0x00);
                CmdItem.appendChecksum(payload);

                try {
                    CmdItem response = sendCommand((byte) 1,
                            (byte) 0, (byte) COMMAND_CODE, payload,
                            5000 /* 5s */);

                    if (null == response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataListener != null) {
                                    dataListener.onDataList(
                                            CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                            null, null, null);
                                }
                            }
                        });
                        return;
                    }

                    // The expected reply is 0xaa, 0x8c, type 3, then the frame size in byte 3 and
                    // the frame count big-endian in bytes 4-5, e.g. 0x00, 0x0A means 10 frames. A
                    // successful reply with any other prefix falls through to
                    // CMD_STATUS_RECV_INFO_INCORRECT.
                    if (response.isSuccess()) {
                        int firstByte = 0xff & (response.getPayloadList().get(0));
                        int secondByte = 0xff & (response.getPayloadList().get(1));
                        int type = 0xff & (response.getPayloadList().get(2));

                        if (firstByte == 0xaa && secondByte == 0x8c && type == 3) {
                            int maxSeqNum = 0xffff & (((0xff &
                                    response.getPayloadList().get(4)) << 8)
                                    | (0xff & response.getPayloadList().get(5)));
                            int singleSize = 0xff & (response.getPayloadList().get(3));
                            final SportSleepParser sleepParser = new SportSleepParser(
                                    maxSeqNum, singleSize);

                            // sendDataChunk builds its request from packetIndex, so it must start
                            // at 0 here. It is advanced only after a frame is accepted, which
                            // means frames are requested strictly in order 0, 1, 2 and so on.
                            packetIndex = 0;
                            // With a frame count of 0 nothing is requested and parseOriData is not
                            // called. Success is still reported, with whatever records the new
                            // parser holds.
                            if (maxSeqNum > 0) {
                                while (sleepParser.getRemainingFrames() > 0) {
                                    // The first status that is not success aborts the loop. That
                                    // status goes to the listener and the frames already collected
                                    // are dropped.
                                    final CommandStatus ret = sendDataChunk(sleepParser);
                                    if (!CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED.equals(ret)) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onDataList(ret, null, null, null);
                                                }
                                            }
                                        });
                                        return;
                                    }

                                    packetIndex++;
                                }

                                sleepParser.parseOriData();
                            }

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDataList(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                sleepParser.getSportRecords(), sleepParser.getSleepRecords(),
                                                sleepParser.getSleepResult());
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDataList(CommandStatus.CMD_STATUS_CMD_TIMEOUT,
                                                null, null, null);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDataList(
                                                CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                null, null, null);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataListener != null) {
                            dataListener.onDataList(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                    null, null, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Requests the frame numbered packetIndex and hands it to the parser. A CommandException from
     * sendCommand is not caught here and reaches the caller. A null parser yields
     * CMD_STATUS_ILLEGAL_ARGUMENTS without sending anything.
     */
    private CommandStatus sendDataChunk(SportSleepParser sleepParser)
            throws CommandException {
        if (sleepParser == null) {
            return CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS;
        }

        ArrayList<Byte> payload = new ArrayList<>();
        payload.add((byte) 0xaa);
        payload.add((byte) 0x11);
        payload.add((byte) 0x02);

        // The index is sent big-endian in two bytes, e.g. 258 gives 0x01, 0x02. Only the low 16
        // bits are sent.
        byte lowByte = (byte) (packetIndex & 0xff);
        byte highByte = (byte) ((packetIndex >> 8) & 0xff);

        payload.add(highByte);
        payload.add(lowByte);

        CmdItem.appendChecksum(payload);
        CmdItem response = sendCommand((byte) 1, (byte) 0,
                (byte) COMMAND_CODE, payload, 5000 /* 5s */);

        if (null == response) {
            return CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }

        try {
            if (response.isSuccess()) {
                int firstByte = 0xff & response.getPayloadList().get(0);
                int secondByte = 0xff & response.getPayloadList().get(1);
                int length = 0xff & response.getPayloadList().get(2);

                // A frame is taken only when the reply is 0xaa, 0x91 and its length byte equals
                // the parser's frame length. The frame bytes start at payload offset 3.
                if (firstByte == 0xaa && secondByte == 0x91 &&
                        length == sleepParser.getSingleFrameLength()) {
                    byte[] singlePayload = new byte[length];
                    System.arraycopy(response.getPayload(), 3, singlePayload,
                            0, singlePayload.length);

                    // Success also depends on the parser accepting the frame. A rejected frame
                    // counts as an incorrect reply.
                    if (sleepParser.addOriFrame(singlePayload)) {
                        return CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT;
        }

        return CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT;
    }


    /**
     * Sends 0x50, 0x01 plus checksum. A valid reply echoes 0x50, 0x01, then holds little-endian
     * 32-bit steps in bytes 2-5 and calories in bytes 6-9. Distance in bytes 10-13 is read only
     * when the reply is exactly 14 bytes long.
     */
    synchronized void requestSportData(final ValueCallback2 callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onValue(
                                        CommandStatus.CMD_STATUS_IN_REMOTE_MODE,
                                        0xffffffff, 0xffffffff, 0xffffffff);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<>();
                payload.add((byte) 0x50);
                payload.add((byte) 0x01);
                CmdItem.appendChecksum(payload);

                CmdItem response = null;
                try {
                    response = sendCommand((byte) 1,
                            (byte) 0, (byte) COMMAND_CODE,
                            payload, 5000 /* 5s */);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onValue(CommandStatus.CMD_STATUS_CMD_TIMEOUT,
                                                0xffffffff, 0xffffffff, 0xffffffff);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onValue(
                                                CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT,
                                                0xffffffff, 0xffffffff, 0xffffffff);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                final CmdItem finalResponse = response;
                if (null == finalResponse) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onValue(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,
                                        0xffffffff, 0xffffffff, 0xffffffff);
                            }
                        }
                    });
                } else {
                    try {
                        if (finalResponse.isSuccess()) {
                            int type = 0xff & finalResponse.getPayloadList().get(0);
                            int length = 0xff & finalResponse.getPayloadList().get(1);

                            if (type == 0x50 && length == 0x01) {
                                // Little-endian assembly, e.g. bytes 0x10, 0x27, 0x00, 0x00 give
                                // 10000. Values with the top bit set come out negative as an int.
                                int rowStepsBytes = ((0xff & finalResponse.getPayloadList().get(2))) |
                                        (0xff00 & ((0xff & finalResponse.getPayloadList().get(3)) << 8)) |
                                        (0xff0000 & (0xff & finalResponse.getPayloadList().get(4)) << 16) |
                                        (0xff000000 & (0xff & finalResponse.getPayloadList().get(5)) << 24);
                                int calorieBytes = ((0xff & finalResponse.getPayloadList().get(6))) |
                                        (0xff00 & (0xff & finalResponse.getPayloadList().get(7)) << 8) |
                                        (0xff0000 & (0xff & finalResponse.getPayloadList().get(8)) << 16) |
                                        (0xff000000 & (0xff & finalResponse.getPayloadList().get(9)) << 24);

                                Logger.log("BSBandCore", "doGetShowingSportData--->info len=" + finalResponse.getPayloadList().size());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This size check runs on the main thread after the worker
                                        // has returned. A reply of any length other than 14
                                        // reports distance as 0xffffffff while steps and calories
                                        // are still reported as valid.
                                        if (finalResponse.getPayloadList().size() == 14) {
                                            int distanceBytes = ((0xff & finalResponse.getPayloadList().get(10))) |
                                                    (0xff00 & (0xff & finalResponse.getPayloadList().get(11)) << 8) |
                                                    (0xff0000 & (0xff & finalResponse.getPayloadList().get(12)) << 16) |
                                                    (0xff000000 & (0xff & finalResponse.getPayloadList().get(13)) << 24);

                                            if (callback != null) {
                                                callback.onValue(
                                                        CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        rowStepsBytes, calorieBytes, distanceBytes);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onValue(
                                                        CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                                        rowStepsBytes, calorieBytes, 0xffffffff);
                                            }
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onValue(
                                            CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                            0xffffffff, 0xffffffff, 0xffffffff);
                                }
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onValue(
                                        CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT,
                                        0xffffffff, 0xffffffff, 0xffffffff);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends 0xaa, 0x14, 0x00 plus checksum. Success needs a reply starting 0xaa, 0x94 with a third
     * byte of 0. Any other code, or any other prefix, is reported as
     * CMD_STATUS_RECV_INFO_INCORRECT.
     */
    synchronized void requestAck(final AckListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<>();
                payload.add((byte) 0xaa);
                payload.add((byte) 0x14);
                payload.add((byte) 0x00);
                CmdItem.appendChecksum(payload);

                CmdItem response = null;
                try {
                    response = sendCommand((byte) 1,
                            (byte) 0, (byte) COMMAND_CODE,
                            payload, 5000 /* 5s */);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(
                                                CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }

                final CmdItem finalResponse = response;
                if (null == finalResponse) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    try {
                        if (finalResponse.isSuccess()) {
                            int firstByte = 0xff & finalResponse.getPayloadList().get(0);
                            int secondByte = 0xff & finalResponse.getPayloadList().get(1);
                            int errCode = 0xff & finalResponse.getPayloadList().get(2);

                            if (firstByte == 0xaa && secondByte == 0x94 && errCode == 0x00) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    private interface ReplyListener {
        void onReply(CommandStatus status, CmdItem reply);
    }


    /**
     * Queues an info query and returns at once. The callback gets exactly one status from the
     * paths below, posted on mainHandler.
     */
    synchronized void queryInfo(CompletionListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // equals is called on the constant, so a null mode counts as not normal. In that
                // case CMD_STATUS_IN_REMOTE_MODE is reported and nothing is sent.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Results are posted rather than delivered directly, so listeners
                            // never run on the executor thread that blocks in sendCommand.
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                final ArrayList<Byte> payload = new ArrayList<>();
                final byte dataContentType = 0x50;
                payload.add(dataContentType);
                final byte commandType = 0x02;
                payload.add(commandType);
                // This is called only after both content bytes are in the payload. The other
                // commands in this class send their payload without calling it.
                CmdItem.appendChecksum(payload);
                CmdItem reply;
                try {
                    // This call blocks the executor thread until sendCommand returns or throws. A
                    // null reply is reported as DEVICE_NOT_CONNECTED. A CommandException of type
                    // timeout or params error becomes CMD_TIMEOUT or SEND_INFO_INCORRECT
                    // respectively.
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, payload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }
                // A null reply with no exception is treated as no connection. Success and failure
                // are both decided by reply.isSuccess(); the reply content is not read.
                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (reply.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                        return;
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Queues a read of the sleep and monitor flags. Every non-success path reports both flags as
     * false.
     */
    synchronized void queryStatus(ToggleCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }
                // The command byte 0x3A is shared with setFlags. Only the type byte separates the
                // query (0x87) from the write (0x07).
                int queryCmd = 0x3A;
                byte testTypeAll = (byte) 0x87;
                ArrayList<Byte> queryPayload = new ArrayList<>();
                queryPayload.add((byte) queryCmd);
                queryPayload.add(testTypeAll);

                CmdItem reply;
                try {
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, queryPayload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (reply.isSuccess()) {
                        // Masking with 0xFF turns each byte into 0..255, so 0x87 compares as 135
                        // instead of the signed -121 and can match the literal above. A reply
                        // payload shorter than three bytes throws IndexOutOfBoundsException, which
                        // is handled below as RECV_INFO_INCORRECT.
                        int byte0 = reply.getPayloadList().get(0) & 0xFF;
                        int byte1 = reply.getPayloadList().get(1) & 0xFF;
                        int byte2 = reply.getPayloadList().get(2) & 0xFF;

                        // The reply must echo command byte 0x3A and query type 0x87 before its
                        // third byte is used. A reply that succeeds but echoes anything else falls
                        // through to the RECV_INFO_INCORRECT post at the end of this method.
                        if (byte0 == 0x3A && byte1 == 0x87) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The third reply byte encodes both flags
                                    switch (byte2) {
                                        // These are the same codes setFlags writes: 0x00 is both
                                        // off, 0x01 both on, 0x02 sleep only and 0x03 monitor
                                        // only. The callback's second argument is sleepOn and the
                                        // third is monitorOn.
                                        case 0x00:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                            }
                                            break;
                                        case 0x01:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                            }
                                            break;
                                        case 0x02:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                            }
                                            break;
                                        case 0x03:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // The reply's payload was shorter than the three bytes read above. This is
                    // reported like any other unusable reply.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }
                // This is reached when reply.isSuccess() is false, or when the reply succeeded but
                // did not echo 3A 87.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                        }
                    }
                });
            }
        });
    }


    /**
     * Queues a write of the sleep and monitor flags. On success, the callback receives the flags
     * decoded from the device's reply.
     */
    synchronized void setFlags(boolean sleepOn, boolean monitorOn, FlagCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }
                int querySetCmd = 0x3A;
                // The set type 0x07 differs from the query type 0x87 used in queryStatus only in
                // the top bit (0x87 = 0x07 | 0x80). The reply check below expects 0x07 echoed
                // back.
                byte testTypeSetAll = 0x07;
                ArrayList<Byte> operationPayload = new ArrayList<>();
                operationPayload.add((byte) querySetCmd);
                operationPayload.add(testTypeSetAll);

                // The third byte uses the codes that queryStatus and the reply check below decode.
                // Change both places together. For example, setFlags(true, false, cb) sends 3A 07
                // 02.
                if (sleepOn && monitorOn) {
                    operationPayload.add((byte) 0x01);
                } else if (sleepOn) {
                    operationPayload.add((byte) 0x02);
                } else if (monitorOn) {
                    operationPayload.add((byte) 0x03);
                } else {
                    operationPayload.add((byte) 0x00);
                }

                CmdItem reply;
                try {
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, operationPayload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                    return;
                }
                try {
                    if (reply.isSuccess()) {
                        int byte0 = reply.getPayloadList().get(0) & 0xFF;
                        int byte1 = reply.getPayloadList().get(1) & 0xFF;
                        int byte2 = reply.getPayloadList().get(2) & 0xFF;

                        // The device must echo 3A 07. The flags handed to the callback are decoded
                        // from the reply, not copied from the arguments, so the callback reports
                        // what the device sent back.
                        if (byte0 == 0x3A && byte1 == 0x07) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The third reply byte encodes both flags
                                    switch (byte2) {
                                        case 0x00:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                            }
                                            break;
                                        case 0x01:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                            }
                                            break;
                                        case 0x02:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                            }
                                            break;
                                        case 0x03:
                                            if (callback != null) {
                                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // The reply's payload was shorter than the three bytes read above.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }
                // This is reached when reply.isSuccess() is false, or when the reply succeeded but
                // did not echo 3A 07.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                        }
                    }
                });
            }
        });
    }


    /**
     * deviceName must not be null. Both branches call length() on it, so a null name throws on the
     * executor thread before anything is sent, and the callback is never invoked.
     */
    synchronized void setName(String deviceName, NameWriteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                // Header bytes BB 00 00 01 00 come first, followed by a kind byte (4 for rendered
                // text, 1 for raw characters), a length byte, and then the data. For example, the
                // name "12" is sent as BB 00 00 01 00 01 02 31 32.
                int testCmd = 0xBB;
                int testTypeDisplay = 0x00;
                byte testOn = 0x00;
                byte testOff = 0x01;
                byte flag = 0x00;
                ArrayList<Byte> payload = new ArrayList<>();
                payload.add((byte) testCmd);
                payload.add((byte) testTypeDisplay);
                payload.add(testOn);
                payload.add(testOff);
                payload.add(flag);

                // Any name that TimeCodec.isNumeric rejects is rendered through
                // buildDotMatrixData. A name it accepts is sent character by character.
                if (!TimeCodec.isNumeric(deviceName)) {
                    int byteCount = 4;
                    payload.add((byte) byteCount);

                    // Text is cut to at most six characters and sent as rendered data
                    String str;
                    // Only the first six characters are rendered. For example, "Bandname" becomes
                    // "Bandna". A name of six or fewer characters is passed through unchanged.
                    if (deviceName.length() > 6) {
                        str = deviceName.substring(0, 6);
                    } else str = deviceName;

                    ArrayList<Byte> outputBuffer = buildDotMatrixData(str);
                    // The length byte holds size() cast to byte. Sizes of 128..255 are stored as
                    // negative bytes that read back as the same value unsigned; for example, 200
                    // becomes 0xC8. A size above 255 keeps only its low 8 bits.
                    payload.add(Byte.valueOf((byte) outputBuffer.size()));
                    // Inserting at payload.size() appends the rendered data after the length byte.
                    payload.addAll(payload.size(), outputBuffer);
                } else {
                    int byteCount = 1;
                    payload.add((byte) byteCount);

                    int nameLength = deviceName.length();
                    // The length is cast the same way, so a name longer than 255 characters stores
                    // only the low 8 bits of its length, while the loop still appends every
                    // character.
                    payload.add(Byte.valueOf((byte) nameLength));
                    for (int m = 0; m < nameLength; m++) {
                        // Each char keeps only its low 8 bits. The digits '0'..'9' become
                        // 0x30..0x39.
                        payload.add(Byte.valueOf((byte) deviceName.charAt(m)));
                    }
                }

                CmdItem reply;
                try {
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, payload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                // Only reply.isSuccess() decides between success and RECV_INFO_INCORRECT. The
                // reply payload is not read.
                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (reply.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a device reset. The callback's onConnect receives the status from the same mapping
     * the other commands use.
     */
    synchronized void stopNoticeCall(BasicCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnect(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                int testCmd = 0xBB;
                int testTypeReset = 0x02;
                byte testOn = 0x00;
                byte testOff = 0x01;
                ArrayList<Byte> payload = new ArrayList<>();
                payload.add((byte) testCmd);
                payload.add((byte) testTypeReset);
                payload.add(testOn);
                payload.add(testOff);
                // This payload is BB 02 00 01 00. It is the setName header with the second byte
                // changed to 0x02.
                payload.add((byte) 0x00);

                CmdItem reply;
                try {
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, payload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onConnect(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onConnect(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                // A null reply with no exception is reported as DEVICE_NOT_CONNECTED.
                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnect(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (reply.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnect(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onConnect(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a level write. The payload's first three bytes match resetDevice; the fourth byte is
     * 0x02 instead of 0x01, and the fifth carries the level.
     */
    synchronized void setLevel(int level, AckCallback2 callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAck(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                int testCmd = 0xBB;
                int testTypeReset = 0x02;
                byte testOn = 0x00;
                byte testOff = 0x02;
                // Only the low 8 bits of level are sent. For example, 300 is sent as 44 (0x2C),
                // and -1 as 0xFF.
                byte targetLevel = (byte) level;
                ArrayList<Byte> setupPayload = new ArrayList<>();
                setupPayload.add((byte) testCmd);
                setupPayload.add((byte) testTypeReset);
                setupPayload.add(testOn);
                setupPayload.add(testOff);
                setupPayload.add(targetLevel);

                CmdItem reply;
                try {
                    reply = sendCommand((byte) 1, (byte) 0,
                            (byte) 4, setupPayload, 5000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAck(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAck(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            break;
                    }
                    return;
                }

                // A null reply with no exception is reported as DEVICE_NOT_CONNECTED. Otherwise
                // reply.isSuccess() alone decides the status.
                if (reply == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAck(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (reply.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAck(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAck(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * The synchronized modifier only serializes queuing the task. The command itself runs on the
     * executor, and the callback runs on mainHandler's thread.
     */
    synchronized void setScreenLevel(final int level, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Commands are refused unless the band is in MODE_NORMAL_CMD. The caller then gets
                // IN_REMOTE_MODE and nothing is sent.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                params.add((byte) 0xbb);
                params.add((byte) 0x00);
                params.add((byte) 0x00);
                params.add((byte) 0x04);
                // Negative levels are clamped to 0. The byte cast keeps only the low 8 bits, so
                // 300 is sent as 0x2C.
                params.add((byte) Math.max(0, level));
                CmdItem cmdItem = null;
                try {
                    // The reply is awaited for up to 5 s. A timeout shows up as
                    // EXCEPTION_TYPE_TIMEOUT, not as a null result.
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5 * 1000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    // Only the parameter-error and timeout types post a result. Any other
                    // exception type returns without calling back.
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            break;
                    }
                    return;
                }
                // A null reply is reported as not connected, and a reply that fails isSuccess as
                // incorrect received data. Only a valid reply reports success.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                } else if (!cmdItem.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
            }
        });
    }


    /**
     * The level is written with the same command bytes as the screen level. Only the second
     * parameter byte differs, 0x02 instead of 0x00.
     */
    synchronized void setVibrationLevel(final int level, final ModeCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVibrationLevel(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                params.add((byte) 0xbb);
                params.add((byte) 0x02);
                params.add((byte) 0x00);
                params.add((byte) 0x04);
                // Negative levels are clamped to 0. The byte cast keeps only the low 8 bits, so
                // 300 is sent as 0x2C.
                params.add((byte) Math.max(0, level));
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5 * 1000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    // Only the parameter-error and timeout types post a result. Any other
                    // exception type returns without calling back.
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onVibrationLevel(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onVibrationLevel(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            break;
                    }
                    return;
                }
                // A null reply is reported as not connected, and a reply that fails isSuccess as
                // incorrect received data. Only a valid reply reports success.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVibrationLevel(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                } else if (!cmdItem.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVibrationLevel(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVibrationLevel(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
            }
        });
    }


    /**
     * Converts text to the band's column-packed dot-matrix layout. If row 0 has no columns,
     * nothing is padded and the list comes back empty.
     */
    private ArrayList<Byte> buildDotMatrixData(String src) {
        int length = src.length();
        ArrayList<Byte> data = new ArrayList<>();
        Logger.log("BSBandCore", "getDianZhen--->" + src);

        DotMatrixFont dotMatrixFont = new DotMatrixFont(context);
        byte[][] bytes = dotMatrixFont.renderText(src);
        // Rendered rows are padded on the right with zero columns up to the next multiple of 16.
        // For example, 20 columns get 12 blank ones, giving 32. The loops assume renderText
        // returns at least 16 rows, all the width of row 0.
        if (bytes[0].length % 16 != 0) {
            byte[][] bytes_ext = new byte[16][16 - (bytes[0].length % 16)];
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 16 - (bytes[0].length % 16); j++) {
                    bytes_ext[i][j] = (byte) 0;
                }
            }
            byte[][] bytes_new = new byte[16][bytes[0].length + 16 - (bytes[0].length % 16)];
            for (int i = 0; i < 16; i++) {
                System.arraycopy(bytes[i], 0, bytes_new[i], 0, bytes[i].length);
                System.arraycopy(bytes_ext[i], 0, bytes_new[i], bytes[i].length, bytes_ext[i].length);
            }
            bytes = bytes_new;
        }
        // Each column becomes two bytes. All low bytes, from rows 0 to 7, come first, then all
        // high bytes, from rows 8 to 15. A 32-column render therefore yields 64 bytes, with the
        // high half starting at index 32.
        int cols = bytes[0].length;
        //rank Low
        for (int i = 0; i < cols; i++) {
            byte v = 0;
            // Row j is shifted into bit j of the low byte, so row 0 is the least significant bit.
            // The mask keeps the shifted value within one byte before it is added.
            for (int j = 7; j >= 0; j--) {
                v += (bytes[j][i] << j) & 0xff;
            }
            data.add(v);
        }
        //rank High
        for (int i = 0; i < cols; i++) {
            byte v = 0;
            // Rows 8 to 15 map to bits 0 to 7 of the high byte, because they are shifted by j - 8.
            for (int j = 15; j >= 8; j--) {
                v += (bytes[j][i] << (j - 8)) & 0xff;
            }
            data.add(v);
        }
        Logger.log("BSBandCore", "getDianZhen--->" + bytes.length + " " + bytes[0].length + " " + data.size());
        return data;
    }


    /**
     * The nine parameter bytes are sent unchanged. A CommandException is handled the same way as a
     * null reply.
     */
    synchronized void requestDeviceInfo(final DeviceInfoCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onDeviceInfo(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                params.add((byte) 0xDF);
                params.add((byte) 0xB6);
                params.add((byte) 0xDA);
                params.add((byte) 0x7E);
                params.add((byte) 0x12);
                params.add((byte) 0x11);
                params.add((byte) 0xE5);
                params.add((byte) 0x8B);
                params.add((byte) 0xCF);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5 * 1000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    cmdItem = null;
                }
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onDeviceInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                } else if (cmdItem.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onDeviceInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onDeviceInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
            }
        });
    }


    synchronized void readWeChatAddress(final ByteArrayListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only an explicit false in devType blocks the request. A null devType lets it
                // continue to the connection and mode checks.
                if (devType != null && !devType.wechatSportEnabled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onBytes(null);
                        }
                    });
                    return;
                }
                // The checks run in a fixed order: feature support, then connection, then work
                // mode, then GATT handles. The first check that fails ends the request with null.
                CommandStatus status = getCommandStatus();
                if (!status.equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBytes(null);
                        }
                    });
                    return;
                }
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onBytes(null);
                        }
                    });
                    return;
                }
                if (gatt == null || characteristic == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBytes(null);
                        }
                    });
                    return;
                }
                long readStart = SystemClock.elapsedRealtime();
                boolean flag;
                // lastPayload is cleared before the read is issued. The wait loop below then stops
                // only on data that arrived after this point, not on a value left from an earlier
                // read.
                lastPayload = null;
                // otaReadFlag stays at 1 while this read is pending. It goes back to 0 once the
                // wait ends, whether or not data arrived.
                otaReadFlag = 1;
                flag = gatt.readCharacteristic(characteristic);
                Logger.log("BSBandCore", "read WeChat Addr--->" + flag);
                // The callback fires only when a payload arrives within the 3 s window. If the
                // read fails to start or the window runs out, nothing is posted.
                if (flag) {
                    // wait up to 3 s for the read result to arrive
                    while (SystemClock.elapsedRealtime() - readStart < 3 * 1000 && lastPayload == null) {
                    }
                    otaReadFlag = 0;
                    if (lastPayload != null) {
                        Logger.log("BSBandCore", "--->Read WeChat " + Logger.bytesToString(lastPayload, "WeChat Address"));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBytes(lastPayload);
                            }
                        });
                    }
                }
            }
        });
    }


    synchronized void setSwitchState(final boolean enable, final SwitchPairListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only an explicit false in devType blocks the change. A null devType lets it
                // proceed.
                if (devType != null && !devType.wechatSportEnabled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSecondSwitch(false, false);
                        }
                    });
                    return;
                }
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSecondSwitch(false, false);
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                params.add((byte) 0x3f);
                params.add((byte) 0x05);
                // The third byte is 1 to enable and 0 to disable.
                params.add((byte) (enable ? 1 : 0));
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5 * 1000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSecondSwitch(false, false);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSecondSwitch(false, false);
                                }
                            });
                            break;
                    }
                    return;
                }
                try {
                    // On a missing or invalid reply, the listener gets false plus the requested
                    // state. The early exits above pass false, false instead.
                    if (cmdItem == null || !cmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSecondSwitch(false, enable);
                            }
                        });
                    } else {
                        // The reply must echo 0x3f 0x05 in its first two bytes, and the third byte
                        // carries the state the band reports. A reply shorter than three bytes
                        // throws the exception caught below, which is treated as a failure.
                        final int f1 = cmdItem.getPayloadList().get(0) & 0xff;
                        final int f2 = cmdItem.getPayloadList().get(1) & 0xff;
                        final int flag = cmdItem.getPayloadList().get(2) & 0xff;
                        if (f1 != 0x3f || f2 != 0x05) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSecondSwitch(false, enable);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success means the state the band reports equals the
                                    // requested one. The second argument is always the reported
                                    // state, 1 meaning on.
                                    listener.onSecondSwitch((flag == 1) == enable, (flag == 1));
                                }
                            });
                        }

                    }
                } catch (IndexOutOfBoundsException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSecondSwitch(false, enable);
                        }
                    });
                }
            }
        });
    }


    synchronized void querySwitchState(final SwitchPairListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only an explicit false in devType blocks the query. A null devType lets it
                // proceed.
                if (instance.devType != null && !instance.devType.wechatSportEnabled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFirstSwitch(false, false);
                        }
                    });
                    return;
                }
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFirstSwitch(false, false);
                        }
                    });
                    return;
                }
                ArrayList<Byte> params = new ArrayList<>();
                params.add((byte) 0x3f);
                params.add((byte) 0x85);
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5 * 1000);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onFirstSwitch(false, false);
                                }
                            });
                            break;
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onFirstSwitch(false, false);
                                }
                            });
                            break;
                    }
                    return;
                }
                try {
                    // A null or invalid reply is reported as failure, with the state off.
                    if (cmdItem == null || !cmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFirstSwitch(false, false);
                            }
                        });
                    } else {
                        // The query reply must echo 0x3f 0x85, and its third byte holds the
                        // current state. In this method only a matching echo reports success.
                        final int f1 = cmdItem.getPayloadList().get(0) & 0xff;
                        final int f2 = cmdItem.getPayloadList().get(1) & 0xff;
                        final int flag = cmdItem.getPayloadList().get(2) & 0xff;
                        if (f1 != 0x3f || f2 != 0x85) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFirstSwitch(false, false);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A well-formed reply always counts as success. The state is
                                    // on only when the flag byte equals 1.
                                    listener.onFirstSwitch(true, (flag == 1));
                                }
                            });
                        }

                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFirstSwitch(false, false);
                        }
                    });
                }
            }
        });
    }


    /**
     * Bluetooth readiness is checked first, so a radio that is off reports BLE_NOT_OPEN even if
     * connectionState still holds an old connected value.
     */
    CommandStatus getCommandStatus() {
        if (!isBluetoothReady())
            return CommandStatus.CMD_STATUS_BLE_NOT_OPEN;
        // Only connection states 3 and 4 count as connected. Any other value, including the
        // initial 0, reports not connected.
        if (connectionState == STATUS_BOUND || connectionState == STATUS_CONNECTED)
            return CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
        return CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
    }


    /**
     * The device is found by matching currentDevice's address among GATT-connected devices. The
     * result is null when gatt, the manager or currentDevice is null, or when no address matches.
     */
    BluetoothDevice getConnectedDevice() {
        if (gatt == null || bluetoothManager == null) {
            return null;
        }
        BluetoothDevice device = null;
        Logger.log("BSBandCore", "getConnectedDevice--->" + "111111");
        if (currentDevice != null) {
            List<BluetoothDevice> list = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice dev : list) {
                Logger.log("BSBandCore", "getConnectedDevice--->" + "dev.getAddress()=" + dev.getAddress() + " mCurDevice.getmAddress()=" + currentDevice.getAddress());
                if (dev.getAddress().equals(currentDevice.getAddress())) {
                    device = dev;
                    break;
                }
            }
        }
        return device;
    }


    interface DeviceInfoCallback {
        void onDeviceInfo(CommandStatus status);
    }


    /**
     * The address is compared while holding lock. The result is false if the GATT handle, its
     * device or the given DeviceInfo is null.
     */
    private boolean matchesDevice(BluetoothGatt gatt, DeviceInfo device) {
        boolean result = false;
        lock.lock();
        if (gatt != null && gatt.getDevice() != null && device != null)
            result = gatt.getDevice().getAddress().equals(device.getAddress());
        lock.unlock();
        return result;
    }


    private interface CommandResultCallback {
        void onResult(CommandStatus status, CmdItem item);
    }


    interface UuidSettingCallback {
        void onSetting(CommandStatus status, boolean enabled, int first, int second, byte flag, UUID uuid);
    }


    interface SettingCallback {
        void onSetting(CommandStatus status, boolean enabled, int first, int second, byte flag);
    }


    interface ValuesCallback {
        void onValues(CommandStatus status, int first, int second, int third);
    }


    interface CompletionCallback {
        void onComplete(CommandStatus status);
    }


    interface ValueResultCallback {
        void onValueResult(CommandStatus status, int first, int second, int third);
    }


    interface RawDataCallback {
        void onRawData(CommandStatus status, ArrayList<Byte> data);
    }


    interface RawReplyCallback {
        void onRawReply(CommandStatus status, ArrayList<Byte> data);
    }

    /**
     * Wraps a RawFrame in the common 'C' header and sends it. This is refused while the band is in
     * remote mode, so raw frames only go out in normal command mode.
     */
    synchronized void sendCommand(final RawFrame command, final OperationListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (WorkMode.MODE_REMOTE.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onOperation(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                
                // A null frame is reported as ILLEGAL_ARGUMENTS, and nothing is sent.
                if (command == null) {
                    if (listener != null) {
                        listener.onOperation(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }
                
                // three header bytes followed by the frame's payload
                byte[] payload = new byte[3 + ((command.getPayload() == null) ? 0 : command.getPayload().length)];
                // 'C' is 67, the same leading byte every command in this class starts with.
                // Example: kind 0x1A with a 2-byte payload gives {67, 5, 0x1A, p0, p1}. A null
                // payload gives only the three header bytes.
                payload[0] = (byte)'C';
                payload[1] = 5;
                payload[2] = (byte)(command.getKind() & 0xFF);
                if (command.getPayload() != null){
                    System.arraycopy(command.getPayload(), 0, payload, 3 , command.getPayload().length);
                }
                
                CmdItem result = null;
                try {
                    // Every command here uses the arguments 1, 0x00, COMMAND_CODE and the same
                    // 5000 timeout value.
                    result = sendCommandAndWait((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payload, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onOperation(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onOperation(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    // Exception types other than timeout and parameter error end the task without
                    // any callback.
                    default:
                        return;
                    }
                }
                
                // A null result is reported as the device not being connected.
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onOperation(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }
                
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOperation(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                    return;
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOperation(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    return;
                }
            }
        });
    }

    
    /**
     * Returns a snapshot taken under modeLock. Callers act on that snapshot, and a concurrent setMode
     * may change the mode right after.
     */
    WorkMode getMode() {
        modeLock.lock();
        WorkMode mode = this.mode;
        modeLock.unlock();
        return mode;
    }

    
    /**
     * Writes the mode and its code under one modeLock hold, so getMode never sees one updated without
     * the other.
     */
    private void setMode(WorkMode mode, byte modeCode) {
        modeLock.lock();
        this.mode = mode;
        this.mode.code = modeCode;
        modeLock.unlock();
    }

    
    /**
     * Asks the band to enter a remote mode. A null mode, listener or remoteEventListener returns at once
     * with no callback. remoteEventListener is kept before the task runs, whatever the outcome turns out
     * to be.
     */
    synchronized void startRemoteMode(final RemoteControlTypes.RemoteMode mode, final ActivityListener listener, final ConfigListener remoteEventListener) {
        if (mode == null) {
            return;
        }
        
        if (listener == null) {
            return;
        }
        
        if (remoteEventListener == null) {
            return;
        }
        
        this.remoteEventListener = remoteEventListener;
        
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (WorkMode.MODE_REMOTE.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onActivity(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, mode);
                            }
                        }
                    });
                    return;
                }
                
                if (mode == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onActivity(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, null);
                            }
                        }
                    });
                    return;
                }
                
                // Payload {67, 2, 1, mode}. The third byte 1 means start; exitRemoteMode sends 0
                // in that position.
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)2));
                payloadList.add(Byte.valueOf((byte)1));
                payloadList.add(mode.getValue());
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                listener.onActivity(CommandStatus.CMD_STATUS_CMD_TIMEOUT, mode);
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                listener.onActivity(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, mode);
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onActivity(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, mode);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        // The reply must echo 67 and 2. A reply shorter than two bytes throws
                        // IndexOutOfBoundsException, which is caught below and reported as
                        // RECV_INFO_INCORRECT.
                        int receiveKey1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int receiveKey2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        if ((receiveKey1 == 67) && (receiveKey2 == 2)) {
                            // Only the photo mode switches local state to MODE_REMOTE. That state
                            // then blocks sendCommand, setAlarmConfig and queryAlarmConfig. Any
                            // other mode is reported as a success but leaves normal command mode
                            // in place.
                            switch (mode) {
                            case REMOTE_MODE_PHOTO:
                                setMode(WorkMode.MODE_REMOTE, WorkMode.CODE_REMOTE);
                                break;
                            default:
                                setMode(WorkMode.MODE_NORMAL_CMD, WorkMode.CODE_NORMAL);
                                break;
                            }
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onActivity(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, mode);
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onActivity(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                        }
                    });
                    return;
                }
                
                // Reached when the band reports failure or the echoed bytes do not match.
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onActivity(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                    }
                });
            }
        });
    }

    
    /**
     * Leaves remote mode. This is a no-op success when the local state is already normal. Without
     * a successful getCommandStatus, it reports DEVICE_NOT_CONNECTED and sends nothing.
     */
    synchronized void exitRemoteMode(final EventListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                if (!getCommandStatus().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEvent(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    
                    return;
                } else if (WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEvent(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)2));
                payloadList.add(Byte.valueOf((byte)0));
                // The current code must be read before setMode overwrites it. For example, after
                // the photo mode this sends {67, 2, 0, 0x01}.
                payloadList.add(getMode().code);
                // Local state is reset before sending. A timeout, a missing result or a bad reply
                // therefore still leaves the commander in normal command mode.
                setMode(WorkMode.MODE_NORMAL_CMD, WorkMode.CODE_NORMAL);
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onEvent(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onEvent(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }
                
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                    return;
                } else {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    
                    return;
                }
            }
        });
    }

    
    /**
     * Turns the disconnect alarm on or off with the mode's timeout. The callback carries the state
     * the band echoes back, not the requested one.
     */
    synchronized void setAlarmConfig(final boolean on, final DisconnectAlarmMode mode, final SwitchSettingListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                // Any mode other than normal command mode blocks this call and is reported as
                // IN_REMOTE_MODE.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSetting(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                if (mode == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSetting(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)4));
                payloadList.add(Byte.valueOf((byte) (on ? 0x01 : 0x00)));
                // The cast keeps only the low 8 bits of the timeout. For example, 30 is sent as
                // 30, while 300 is sent as 44.
                payloadList.add((byte)mode.getTimeoutSeconds());
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }                                
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }                                
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchSetting(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        int receiveKey1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int receiveKey2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        if ((receiveKey1 == 67) && (receiveKey2 == 4)) {
                            // Only an exact 0x01 in the reply counts as on; any other value is
                            // reported as off.
                            final boolean on = (result.getPayloadList().get(2).byteValue() & 0xff) == 0x01;
                            
                            // read to check the reply length; the reported mode is always the default one
                            final int valueInSeconds = result.getPayloadList().get(3).byteValue() & 0xff;
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, DisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchSetting(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                    return;
                }
                
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onSwitchSetting(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                    }
                });
            }
        });
    }

    
    /**
     * Reads the disconnect alarm state from the band. As with setting it, this only runs in normal
     * command mode.
     */
    synchronized void queryAlarmConfig(final SwitchResultListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte) 67);
                // 132 does not fit a signed byte and is stored as -124. The reply check masks with
                // 0xff, so it compares against 132 as sent.
                payloadList.add((byte)132);
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        int keyCode1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int keyCode2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        // 'C' is 67, the same first byte the request carries.
                        if ((keyCode1 == 'C') && (keyCode2 == 132)) {
                            final boolean on = (result.getPayloadList().get(2).byteValue() & 0xff) == 0x01;
                            // read to check the reply length; the reported mode is always the default one
                            final int value = result.getPayloadList().get(3).byteValue() & 0xff;
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, DisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
                                }
                            });
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                    return;
                }
                
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onSwitchResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                    }
                });
            }
        });
    }


    interface IntResultCallback {
        void onResult(CommandStatus status, int leftTime, AlarmSetting2 setting);
    }


    /**
     * Writes the beacon settings and reports the values the band echoes back. The reply is read at
     * the same offsets as the request: flag at 2, two 16-bit values at 3..6, interval at 7.
     */
    synchronized void setBeaconParams(boolean open, int triggerRssi, int invalidRssi, byte resetInterval, StatusCallback callback) {
        // The synchronized lock only covers queuing the task. The blocking sendCommand runs later
        // on executor, so two calls can still overlap unless executor runs tasks one at a time.
        // The parameters are used inside anonymous classes, so they must stay effectively final.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This is checked when the task runs, not when it is queued, so a mode change in
                // between still blocks the send.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0, 0, (byte) 0);
                        }
                    });
                } else {
                    CmdItem cmdResponse;
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x43);
                    payload.add((byte) 0x01);
                    payload.add((byte) (open ? 0x01 : 0x00));
                    // both values are clamped to 1..100, the interval to 1..9
                    int rssi1 = Math.min(100, Math.max(triggerRssi, 1));
                    int rssi2 = Math.min(100, Math.max(invalidRssi, 1));
                    // For example, resetInterval 0 or any negative byte becomes 1, and 12 becomes
                    // 9.
                    byte range = (byte) (Math.min(9, Math.max(resetInterval, 1)) & 0xff);
                    // After clamping, both values are at most 100, so the high byte is always
                    // 0x00. For example, triggerRssi 150 is sent as 0x00, 0x64.
                    payload.add((byte) ((rssi1 >> 8) & 0xff));
                    payload.add((byte) (rssi1 & 0xff));
                    payload.add((byte) ((rssi2 >> 8) & 0xff));
                    payload.add((byte) (rssi2 & 0xff));
                    payload.add(range);
                    try {
                        // The call blocks this executor thread until a reply arrives or the 5000
                        // wait limit passed here runs out.
                        cmdResponse = sendCommand((byte) 0x01, (byte) 0x00, (byte) COMMAND_CODE, payload, 5000);
                    } catch (CommandException e) {
                        e.printStackTrace();
                        // Only timeout and parameter errors produce a callback. Any other error
                        // type falls through to the return below, and the caller hears nothing.
                        switch (e.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte) 0);
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte) 0);
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                        // Every catch path must return: cmdResponse is only assigned inside the
                        // try, and it is read after the catch.
                        return;
                    }
                    // A null reply from sendCommand is reported as the band not being connected.
                    if (cmdResponse == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte) 0);
                            }
                        });
                        return;
                    }
                    try {
                        // Only isSuccess is checked here. The first two reply bytes are not
                        // compared with 0x43, 0x01 as the alarm and profile commands compare
                        // theirs. A reply shorter than 8 entries is reported as
                        // CMD_STATUS_RECV_INFO_INCORRECT by the catch below.
                        if (cmdResponse.isSuccess()) {
                            boolean isOpen = (cmdResponse.getPayloadList().get(2) & 0xff) == 0x01;
                            int triggerRssi = cmdResponse.getPayloadList().get(3) << 8 | (cmdResponse.getPayloadList().get(4));
                            int invalidRssi = cmdResponse.getPayloadList().get(5) << 8 | (cmdResponse.getPayloadList().get(6));
                            byte interval = (byte) (cmdResponse.getPayloadList().get(7) & 0xff);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOpen, triggerRssi, invalidRssi, interval);
                                }
                            });
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte) 0);
                            }
                        });
                        return;
                    }
                    // Reached when the band answers without success.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte) 0);
                        }
                    });
                }
            }
        });
    }


    /**
     * Reads the beacon settings plus a 9-byte device id and turns that id into a UUID.
     */
    synchronized void getDeviceUuid(DeviceUuidCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Remote mode reports -1 for the numbers, while the failure paths below report 0.
                // Callers telling the cases apart must use the status, not the values.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, -1, -1, (byte) -1, null);
                        }
                    });
                } else {
                    CmdItem cmdResponse;
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x43);
                    // This is the read form of the 0x43 operation. It differs from the write
                    // subcode 0x01 only in the top bit, just as 0x8c and 0x0c do for alarms.
                    payload.add((byte) 0x81);
                    try {
                        cmdResponse = sendCommand((byte) 0x01, (byte) 0x00, (byte) COMMAND_CODE, payload, 5000);
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte) 0, null);
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte) 0, null);
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (cmdResponse == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte) 0, null);
                            }
                        });
                        return;
                    }
                    try {
                        // A successful reply needs at least 17 payload entries, because indexes
                        // 8..16 are read. Anything shorter lands in the IndexOutOfBoundsException
                        // handler.
                        if (cmdResponse.isSuccess()) {
                            boolean isOpen = (cmdResponse.getPayloadList().get(2) & 0xff) == 0x01;
                            int triggerRssi = cmdResponse.getPayloadList().get(3) << 8 | (cmdResponse.getPayloadList().get(4));
                            int invalidRssi = cmdResponse.getPayloadList().get(5) << 8 | (cmdResponse.getPayloadList().get(6));
                            byte interval = (byte) (cmdResponse.getPayloadList().get(7) & 0xff);
                            StringBuffer idBuilder = new StringBuffer();
                            // bytes 8..16 of the payload form the device id
                            byte[] uidBytes = new byte[9];
                            for (int i = 8; i < 17; i++) {
                                idBuilder.append(String.format("%02x", (byte) (cmdResponse.getPayloadList().get(i) & 0xff)));
                                uidBytes[i - 8] = (byte) (cmdResponse.getPayloadList().get(i) & 0xff);
                            }
                            // nameUUIDFromBytes hashes the 9 id bytes into a name-based UUID. The
                            // same band id always gives the same UUID, but the id bytes cannot be
                            // read back out of it.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, isOpen, triggerRssi, invalidRssi, interval, UUID.nameUUIDFromBytes(uidBytes));
                                }
                            });
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte) 0, null);
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte) 0, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Writes alarm slot index. The reply must echo 0x3f, 0x0c in its first two bytes to count as
     * success.
     */
    synchronized void setDeviceSettings(int index, AlarmSetting2 setting, CommandCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                } else {
                    CmdItem cmdResponse;
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x3f);
                    payload.add((byte) 0x0c);
                    // Only the low 8 bits of index are sent. For example, index 256 is sent as
                    // slot 0 and index -1 as 0xff.
                    payload.add((byte) (index & 0xff));
                    // Hour and minute go through TimeCodec.intToBcd here and come back through
                    // bcdToInt in getDeviceConfig, so both directions must keep using the same
                    // pair.
                    payload.add(TimeCodec.intToBcd(setting.getHour()));
                    payload.add(TimeCodec.intToBcd(setting.getMinute()));
                    // repeat days in the low bits, on/off flag in the top bit
                    byte selector = 0x00;
                    selector |= TimeCodec.bitsToByte(setting.getRepeat());
                    // For example, an enabled alarm whose repeat bits come out as 0x05 is sent as
                    // 0x85. getDeviceConfig reads bit 7 back as the on/off flag. This only works
                    // if bitsToByte leaves bit 7 clear.
                    selector |= (setting.isOpen() ? 0x80 : 0x00);
                    payload.add(selector);
                    try {
                        cmdResponse = sendCommand((byte) 0x01, (byte) 0x00, (byte) COMMAND_CODE, payload, 5000);
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (cmdResponse == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        });
                        return;
                    }
                    try {
                        // The echoed header ties the reply to this request. A successful reply for
                        // another operation still ends in CMD_STATUS_RECV_INFO_INCORRECT.
                        if (cmdResponse.isSuccess() && (cmdResponse.getPayloadList().get(0) & 0xff) == 0x3f
                                && (cmdResponse.getPayloadList().get(1) & 0xff) == 0x0c) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            });
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }


    /**
     * Reads alarm slot index. It returns byte 2 of the reply as an int and rebuilds an
     * AlarmSetting2 from bytes 3..5. The reply needs at least 6 payload entries.
     */
    synchronized void getDeviceConfig(int index, IntResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, -1, null);
                        }
                    });
                } else {
                    CmdItem cmdResponse;
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x3f);
                    payload.add((byte) 0x8c);
                    payload.add((byte) (index & 0xff));
                    try {
                        cmdResponse = sendCommand((byte) 0x01, (byte) 0x00, (byte) COMMAND_CODE, payload, 5000);
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, -1, null);
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, -1, null);
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (cmdResponse == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, -1, null);
                            }
                        });
                        return;
                    }
                    try {
                        if (cmdResponse.isSuccess() && (cmdResponse.getPayloadList().get(0) & 0xff) == 0x3f
                                && (cmdResponse.getPayloadList().get(1) & 0xff) == 0x8c) {
                            // Masked with 0xff, so the value is always 0..255 on success. The -1
                            // passed on every failure path cannot collide with it.
                            final int status = cmdResponse.getPayloadList().get(2) & 0xff;
                            final int hour = TimeCodec.bcdToInt((byte) (cmdResponse.getPayloadList().get(3) & 0xff));
                            final int minute = TimeCodec.bcdToInt((byte) (cmdResponse.getPayloadList().get(4) & 0xff));
                            // Bit 7 of this byte becomes the on/off flag, mirroring the selector
                            // built in setDeviceSettings. The whole byte, bit 7 included, is
                            // handed to toBitArray.
                            byte days = (byte) (cmdResponse.getPayloadList().get(5) & 0xff);
                            boolean[] repeatPeriod = TimeCodec.toBitArray(days);
                            final AlarmSetting2 setting = new AlarmSetting2((days & 0x80) == 0x80, hour, minute, repeatPeriod);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, status, setting);
                                }
                            });
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, -1, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Writes an on/off flag and a start and end time, each hour and minute BCD-encoded through
     * TimeCodec. The reply must echo 0x3f, 0x0b to count as success.
     */
    synchronized void setTimeRange(TimeRange range, com.caltevan.bsbandlib.callback.AckListener callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onAck(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                } else if (range == null) {
                    // A null range is rejected before any bytes are built or sent. It is reported
                    // as CMD_STATUS_ILLEGAL_ARGUMENTS rather than surfacing as a
                    // NullPointerException on the executor thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onAck(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    });
                } else {
                    CmdItem cmdResponse;
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x3f);
                    payload.add((byte) 0x0b);
                    // The payload is seven bytes: two header bytes, the flag, then start hour,
                    // start minute, end hour and end minute in that order.
                    payload.add((byte) (range.isOpen() ? 0x01 : 0x00));
                    payload.add(TimeCodec.intToBcd(range.getStartHour()));
                    payload.add(TimeCodec.intToBcd(range.getStartMinute()));
                    payload.add(TimeCodec.intToBcd(range.getEndHour()));
                    payload.add(TimeCodec.intToBcd(range.getEndMinute()));
                    try {
                        cmdResponse = sendCommand((byte) 0x01, (byte) 0x00, (byte) COMMAND_CODE, payload, 5000);
                    } catch (CommandException e) {
                        e.printStackTrace();
                        switch (e.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onAck(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                });
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onAck(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                });
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (cmdResponse == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onAck(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        });
                        return;
                    }
                    try {
                        if (cmdResponse.isSuccess() && (cmdResponse.getPayloadList().get(0) & 0xff) == 0x3f
                                && (cmdResponse.getPayloadList().get(1) & 0xff) == 0x0b) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null)
                                        callback.onAck(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            });
                            return;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onAck(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onAck(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }

    static final int CMD_TYPE_THREE = 3;

    static final int CMD_TYPE_FOUR = 4;

    private int currentState = 0;


    interface StateCallback {
        void onState(CommandStatus status, boolean first, boolean second);
    }


    interface SwitchCallback {
        void onSwitch(CommandStatus status, boolean first, boolean second);
    }


    interface ServiceInfoCallback {
        void onServiceInfo(CommandStatus status, boolean flag, int first, int second, byte value, UUID uuid);
    }


    interface ValueCallback {
        void onValue(CommandStatus status, boolean flag, int first, int second, byte value);
    }


    interface FinishCallback {
        void onFinish(CommandStatus status);
    }


    interface DoneCallback {
        void onDone(CommandStatus status);
    }


    /**
     * Queues a read of the 0x3F 0x8B setting and reports a TimeRange, or null together with a
     * failure status. Only the queuing runs under this object's lock; the exchange with the band
     * runs later on the executor thread. The listener may be null: every callback is posted to
     * mainHandler and skipped there when the listener is null.
     */
    synchronized void readStatus(final DeviceStatusListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onDeviceStatus(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                final int timeout = 5000;
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte) 0x3F);
                types.add((byte) 0x8B);

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onDeviceStatus(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onDeviceStatus(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }
                // sendCommand returned without throwing but gave no reply; this is reported as
                // CMD_STATUS_DEVICE_NOT_CONNECTED.
                if (response == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onDeviceStatus(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                        }
                    });
                    return;
                }
                else {
                    try {
                        if (response.isSuccess()) {
                            // A successful reply counts only if its first two payload bytes echo
                            // the request header 0x3F 0x8B. Anything else falls through to
                            // CMD_STATUS_RECV_INFO_INCORRECT below.
                            if ((response.getPayloadList().get(0) & 0xff) == 0x3F
                                    && (response.getPayloadList().get(1) & 0xff) == 0x8B) {
                                // Bytes 3 to 6 go through TimeCodec.bcdToInt. Byte 2 becomes the
                                // boolean, which is true only when it equals 0x01. The payload
                                // needs at least seven bytes; fewer throws
                                // IndexOutOfBoundsException, which is reported as
                                // CMD_STATUS_RECV_INFO_INCORRECT.
                                final TimeRange range = new TimeRange(TimeCodec.bcdToInt((byte)(response.getPayloadList().get(3)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayloadList().get(4)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayloadList().get(5)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayloadList().get(6)&0xff)),
                                        ((response.getPayloadList().get(2) & 0xff) == 0x01));

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onDeviceStatus(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, range);
                                    }
                                });
                                return;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // A payload shorter than the fields read lands here and is reported the
                        // same way as a mismatched header.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onDeviceStatus(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        });
                        return;
                    }

                    // Reached when isSuccess is false or when the echoed header does not match.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onDeviceStatus(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a write of the display selection. The outcome is reported through listener.onRequest
     * on mainHandler; the reply carries no data beyond the echoed header.
     */
    synchronized void setSchedule(final DisplaySelection selection, final RequestListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onRequest(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }

                // A null selection or a null item array is rejected before any bytes are built or
                // sent.
                if (selection == null || selection.getItems() == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onRequest(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    });
                    return;
                }

                final int timeout = 5000;
                final DisplaySelection.DisplayItem[] items = selection.getItems();
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte) 0x3F);
                types.add((byte) 0x0D);

                long selectedBits = DisplaySelection.combineBits(items);
                long combinedBits = DisplaySelection.combineEnabledBits(items);
                // Request layout after the two header bytes: one type byte, then selectedBits and
                // combinedBits as eight bytes each, most significant first. That makes 19 bytes in
                // all. Only the low byte of getDisplayMode() is sent.
                types.add((byte)(selection.getDisplayMode() & 0xff));
                // Shifting by 56, 48 and so on down to 0, then masking with 0xff, splits the long
                // big-endian. For example, 0x0102030405060708 goes out as 01 02 03 04 05 06 07 08.
                types.add((byte)(0xff & (selectedBits >> 56)));
                types.add((byte)(0xff & (selectedBits >> 48)));
                types.add((byte)(0xff & (selectedBits >> 40)));
                types.add((byte)(0xff & (selectedBits >> 32)));
                types.add((byte)(0xff & (selectedBits >> 24)));
                types.add((byte)(0xff & (selectedBits >> 16)));
                types.add((byte)(0xff & (selectedBits >> 8)));
                types.add((byte)(0xff & (selectedBits)));
                types.add((byte)(0xff & (combinedBits >> 56)));
                types.add((byte)(0xff & (combinedBits >> 48)));
                types.add((byte)(0xff & (combinedBits >> 40)));
                types.add((byte)(0xff & (combinedBits >> 32)));
                types.add((byte)(0xff & (combinedBits >> 24)));
                types.add((byte)(0xff & (combinedBits >> 16)));
                types.add((byte)(0xff & (combinedBits >> 8)));
                types.add((byte)(0xff & (combinedBits)));

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onRequest(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onRequest(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }
                if (response == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onRequest(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }
                else {
                    try {
                        if (response.isSuccess()) {
                            // The reply must echo the request header 0x3F 0x0D; otherwise it is
                            // reported as CMD_STATUS_RECV_INFO_INCORRECT.
                            if ((response.getPayloadList().get(0) & 0xff) == 0x3F
                                    && (response.getPayloadList().get(1) & 0xff) == 0x0D) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onRequest(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                });
                                return;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onRequest(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onRequest(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a read of the 0x3F 0x8D setting and reports it as a DisplaySelection, or null
     * together with a failure status.
     */
    synchronized void readSleepSettings(final SleepSettingsListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSleepSettings(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                final int timeout = 5000;
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte) 0x3F);
                types.add((byte) 0x8D);

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSleepSettings(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSleepSettings(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }
                if (response == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSleepSettings(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                        }
                    });
                    return;
                } else {
                    try {
                        if (response.isSuccess()) {
                            // The reply must echo the request header 0x3F 0x8D before any field is
                            // decoded.
                            if ((response.getPayloadList().get(0) & 0xff) == 0x3F
                                    && (response.getPayloadList().get(1) & 0xff) == 0x8D) {
                                // Payload bytes 3 to 10 form one big-endian long, with byte 3 most
                                // significant. For example, bytes 01 02 03 04 05 06 07 08 give
                                // 0x0102030405060708. Each byte is masked with 0xff before
                                // widening, so a negative byte does not sign-extend into the
                                // higher bits.
                                long customEnableBits = (((long)(response.getPayloadList().get(3) & 0xff)) << 56) & 0xff00000000000000L
                                        | (((long)(response.getPayloadList().get(4) & 0xff)) << 48) & 0x00ff000000000000L
                                        | (((long)(response.getPayloadList().get(5) & 0xff)) << 40) & 0x0000ff0000000000L
                                        | (((long)(response.getPayloadList().get(6) & 0xff)) << 32) & 0x000000ff00000000L
                                        | (((long)(response.getPayloadList().get(7) & 0xff)) << 24) & 0x00000000ff000000L
                                        | (((long)(response.getPayloadList().get(8) & 0xff)) << 16) & 0x0000000000ff0000L
                                        | (((long)(response.getPayloadList().get(9) & 0xff)) << 8) & 0x000000000000ff00L
                                        | (((long)(response.getPayloadList().get(10) & 0xff))) & 0x00000000000000ffL;

                                // Bytes 11 to 18 are packed the same way. The reply therefore
                                // needs at least 19 payload bytes; a shorter one ends in the
                                // IndexOutOfBoundsException branch below.
                                long customConfigBits = (((long)(response.getPayloadList().get(11) & 0xff)) << 56) & 0xff00000000000000L
                                        | (((long)(response.getPayloadList().get(12) & 0xff)) << 48) & 0x00ff000000000000L
                                        | (((long)(response.getPayloadList().get(13) & 0xff)) << 40) & 0x0000ff0000000000L
                                        | (((long)(response.getPayloadList().get(14) & 0xff)) << 32) & 0x000000ff00000000L
                                        | (((long)(response.getPayloadList().get(15) & 0xff)) << 24) & 0x00000000ff000000L
                                        | (((long)(response.getPayloadList().get(16) & 0xff)) << 16) & 0x0000000000ff0000L
                                        | (((long)(response.getPayloadList().get(17) & 0xff)) << 8) & 0x000000000000ff00L
                                        | (((long)(response.getPayloadList().get(18) & 0xff))) & 0x00000000000000ffL;

                                // The reply uses the layout setSchedule sends: byte 2 is the type,
                                // then two 64-bit masks in bytes 3 to 10 and 11 to 18.
                                final DisplaySelection setting = new DisplaySelection(response.getPayloadList().get(2) & 0xff, DisplaySelection.parseDisplaySelection(customEnableBits, customConfigBits));
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onSleepSettings(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, setting);
                                    }
                                });
                                return;
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSleepSettings(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSleepSettings(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a 0xDA request carrying the six address bytes in reverse order, followed by a
     * checksum. Exceptions from sendCommand are only logged here.
     */
    synchronized void setMacAddress(final byte[] MacAddr, final NotifyListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onNotify(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }

                // Only a six-byte address is accepted; null or any other length is rejected before
                // anything is sent.
                if (MacAddr == null || MacAddr.length != 6) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onNotify(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    });
                    return;
                }

                final int timeout = 3000;
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte) 0xDA);
                // each byte is inserted right after the header, so the order ends up reversed
                for (byte b: MacAddr) {
                    // Worked example: address {0x11, 0x22, 0x33, 0x44, 0x55, 0x66} is sent as
                    // [0xDA, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11].
                    types.add(1, (byte) (b&0xff));
                }

                // The checksum is appended only after the header and all six address bytes are in
                // the list, so it is the last byte sent.
                CmdItem.appendChecksum(types);

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                }

                if (response == null || response.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onNotify(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
                else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onNotify(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues the two-byte request 0x32 0x02, which carries no arguments. Exceptions from
     * sendCommand are only logged, and the reply payload is never inspected.
     */
    synchronized void resetDevice(final ResultListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }

                final int timeout = 3000;
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte) 0x32);
                types.add((byte) 0x02);

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                }

                if (response == null || response.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
                else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                }
            }
        });
    }


    /**
     * Queues a write of an AlarmSetting as an enabled flag followed by start and end times. The
     * outcome is reported through listener.onReply on mainHandler.
     */
    synchronized void setUserProfile(final AlarmSetting setting, final com.caltevan.bsbandlib.callback.ReplyListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //remote mode do not send command and return directly
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onReply(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                        }
                    });
                    return;
                }

                // A null setting is rejected before the request is built, because every field
                // after the header is read from it.
                if (setting == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onReply(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                        }
                    });
                    return;
                }

                final int timeout = 3000;
                final ArrayList<Byte> types = new ArrayList<>();
                types.add((byte)0x3F);
                types.add((byte)0x30);
                // Byte 2 is 0x01 when enabled and 0x00 otherwise, the same convention readStatus
                // uses when decoding byte 2 of its reply.
                types.add((byte)(setting.isEnabled() ? 0x01 : 0x00));
                // Wire order is start hour, start minute, end hour, end minute, each through
                // HexUtils.intToBcdByte. These are the same positions, bytes 3 to 6, that
                // readStatus decodes with bcdToInt.
                types.add(HexUtils.intToBcdByte(setting.getStartHour()));
                types.add(HexUtils.intToBcdByte(setting.getStartMin()));
                types.add(HexUtils.intToBcdByte(setting.getStopHour()));
                types.add(HexUtils.intToBcdByte(setting.getStopMin()));

                CmdItem response = null;
                try {
                    response = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, types, timeout);
                } catch (CommandException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onReply(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onReply(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            });
                            return;
                    }
                }

                // If sendCommand threw an exception type other than timeout or params error,
                // response is still null here, so the caller gets CMD_STATUS_DEVICE_NOT_CONNECTED.
                if (response == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onReply(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                } else {
                    // Only isSuccess is checked here; unlike the read handlers, the reply payload
                    // is not compared against the request header.
                    if (!response.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onReply(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onReply(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                }
            }
        });
    }


    /**
     * Reads the alarm window back into an AlarmSetting. The listener is called exactly once with a
     * status, and the object is non-null only on CMD_STATUS_CMD_EXECUTE_SUCCEED.
     */
    synchronized void queryDeviceSettings(DeviceObjectListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any mode other than MODE_NORMAL_CMD rejects the request before anything is sent.
                // The mode is read when the task runs, not when it is queued.
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDeviceObject(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                            }
                        }
                    });
                    return;
                }

                // A fresh list per task, so requests waiting in the executor never share or
                // overwrite each other's bytes.
                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 63);
                data.add((byte) -80);

                CmdItem responseItem = null;
                try {
                    // Every request in this class passes the same leading arguments and the 3000
                    // value; only the data list differs between them.
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    // Only these two exception types return early. Any other type leaves
                    // responseItem null and is reported below as CMD_STATUS_DEVICE_NOT_CONNECTED.
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDeviceObject(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDeviceObject(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                            });
                            return;
                    }
                }

                // A null result with no exception is also reported as not connected.
                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDeviceObject(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDeviceObject(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    });
                } else {
                    // Decoding assumes the payload holds at least seven bytes, indexes 0 to 6. A
                    // shorter one throws on the executor thread and the listener is never called.
                    final AlarmSetting alarmSetting = new AlarmSetting();
                    // Any non-zero byte counts as enabled, not only 1.
                    boolean enabled = (responseItem.getPayload()[2] & 0xFF) != 0;
                    alarmSetting.setEnabled(enabled);

                    // Bytes 3 to 6 are start hour, start minute, stop hour and stop minute, each
                    // decoded by HexUtils.bcdByteToInt.
                    alarmSetting.setStartHour(HexUtils.bcdByteToInt((byte) (responseItem.getPayload()[3] & 0xFF)));
                    alarmSetting.setStartMin(HexUtils.bcdByteToInt((byte) (responseItem.getPayload()[4] & 0xFF)));
                    alarmSetting.setStopHour(HexUtils.bcdByteToInt((byte) (responseItem.getPayload()[5] & 0xFF)));
                    alarmSetting.setStopMin(HexUtils.bcdByteToInt((byte) (responseItem.getPayload()[6] & 0xFF)));

                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDeviceObject(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, alarmSetting);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends an on/off flag followed by a 32-bit value. It reports only a status and parses nothing
     * from the reply.
     */
    synchronized void writeDeviceValue(boolean enabled, int value, ConfirmListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConfirm(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 63);
                data.add((byte) 33);
                data.add((byte) (enabled ? 1 : 0));

                // The value is split big-endian, high byte first. For example, 0x12345678 goes out
                // as 0x12, 0x34, 0x56, 0x78, and -1 goes out as 0xFF four times.
                data.add((byte) (value >> 24 & 0xFF));
                data.add((byte) (value >> 16 & 0xFF));
                data.add((byte) (value >> 8 & 0xFF));
                data.add((byte) (value & 0xFF));

                CmdItem responseItem = null;
                try {
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onConfirm(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onConfirm(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                    }
                }

                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConfirm(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConfirm(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                } else {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onConfirm(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Reads back a flag and a 32-bit value. On every failure path the listener gets false and 0,
     * so callers must check the status before using them.
     */
    synchronized void readStatusFlags(BooleanIntListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanInt(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 63);
                data.add((byte) -95);

                CmdItem responseItem = null;
                try {
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onBooleanInt(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, 0);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onBooleanInt(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0);
                                    }
                                }
                            });
                            return;
                    }
                }

                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanInt(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanInt(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0);
                            }
                        }
                    });
                } else {
                    boolean flag;
                    int intValue;
                    // Any non-zero byte at index 2 gives true. The reply must hold at least seven
                    // bytes.
                    flag = (responseItem.getPayload()[2] & 0xFF) != 0;
                    // Rebuilds the value big-endian from bytes 3 to 6. The masks drop the sign
                    // extension each byte gets when promoted to int. For example, 0x00 0x00 0x01
                    // 0x2C gives 300, and a top byte of 0x80 or more gives a negative int.
                    intValue = (responseItem.getPayload()[3] << 24 & 0xFF000000) | (responseItem.getPayload()[4] << 16 & 0x00FF0000) | (responseItem.getPayload()[5] << 8 & 0x0000FF00) | (responseItem.getPayload()[6] & 0x000000FF);
                    boolean finalFlag = flag;
                    int finalIntValue = intValue;
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanInt(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, finalFlag, finalIntValue);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends a name as a length byte followed by its encoded bytes. A null name is refused with
     * CMD_STATUS_ILLEGAL_ARGUMENTS before anything is sent.
     */
    synchronized void writeDeviceName(String name, Charset charset, ActionListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // This check comes after the mode check, so in remote mode a null name still
                // reports CMD_STATUS_IN_REMOTE_MODE.
                if (name == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 82);
                data.add((byte) 16);

                // The length counts encoded bytes, not characters, so it depends on the charset.
                // In UTF-8, "é" takes two bytes.
                byte[] nameBytes = name.getBytes(charset);
                // The length field is a single byte, so only the low eight bits are sent. The
                // encoded name must stay under 256 bytes for the field to match the bytes that
                // follow.
                data.add((byte) (nameBytes.length & 0xFF));

                for (byte b : nameBytes) {
                    data.add(b);
                }

                CmdItem responseItem = null;
                try {
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAction(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAction(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                    }
                }

                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                } else {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAction(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends a single on/off byte and reports only a status.
     */
    synchronized void setDeviceFlag(boolean enabled, StatusListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 82);
                data.add((byte) -111);
                data.add((byte) (enabled ? 1 : 0));

                CmdItem responseItem = null;
                try {
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStatus(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStatus(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                    }
                }

                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    // The raw payload of a rejected reply is logged before the failure status is
                    // posted.
                    Logger.d(BandCommander.TAG, Logger.formatBytes(responseItem.getPayload(), "test"));
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                } else {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Only payload byte 2 is read from the reply, as a boolean. The reply must hold at least three
     * bytes.
     */
    synchronized void getBandTime(BooleanSetListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(BandCommander.this.getMode())) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanSet(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> data = new ArrayList<>();
                data.add((byte) 82);
                data.add((byte) 17);

                CmdItem responseItem = null;
                try {
                    responseItem = BandCommander.this.sendCommand((byte) 1, (byte) 0, (byte) 4, data, 3000);
                } catch (CommandException ex) {
                    ex.printStackTrace();
                    switch (ex.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onBooleanSet(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onBooleanSet(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
                                    }
                                }
                            });
                            return;
                    }
                }

                if (responseItem == null) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanSet(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
                            }
                        }
                    });
                } else if (!responseItem.isSuccess()) {
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanSet(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                            }
                        }
                    });
                } else {
                    // Any non-zero byte gives true.
                    final boolean enabled = (responseItem.getPayload()[2] & 0xFF) != 0;
                    BandCommander.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBooleanSet(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, enabled);
                            }
                        }
                    });
                }
            }
        });
    }


    private interface ResponseHandler {

        void onResponse(CommandStatus status, CmdItem item);
    }


    interface SimpleCallback {

        void onResult(CommandStatus status);
    }


    interface DeviceInfoCallback3 {

        void onDeviceInfo(CommandStatus status, DeviceInfo device);
    }


    interface WriteCallback {

        void onResult(CommandStatus status);
    }
}
