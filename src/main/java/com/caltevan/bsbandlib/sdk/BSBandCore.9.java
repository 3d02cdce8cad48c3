package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.log.Logger;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {

    /**
     * The value 2 has no constant here; connect passes it directly.
     */
    static final int STATE_DISCONNECTED = 0, STATE_SCANNING = 1, STATE_CONNECTED = 3, STATE_BOUND = 4;
    private boolean connected = false, isReady = false;
    private int cmdState = STATE_DISCONNECTED;
    private BSBluetoothDevice.BSDeviceStatus deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;

    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ReentrantLock connectLock;
    /**
     * Non-null only after a successful alarm-mode setWorkMode.
     */
    private Integer cachedId = null;
    private ArrayList<CmdItem> cmdQueue; // 命令队列
    private ReentrantLock cmdQueueLock; // 命令队列锁
    private ArrayList<byte[]> dataQueue; // 数据队列
    private ReentrantLock dataQueueLock; // 数据队列锁
    private ReentrantLock dataLock; // 数据锁
    private ReentrantLock cmdLock; // 指令锁
    private ReentrantLock scanLock;// 扫描锁
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Context context;
    DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
    boolean connectionReady = false;
    // 扫描
    private Thread scanThread = null;
    private ScanRunnable scanTask = null;
    static final byte[] authKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    static UUID serviceUuid = null;
    static UUID writeCharUuid = null;
    static UUID notifyCharUuid = null;
    static UUID notifyDescriptorUuid = null;
    static UUID auxCharUuid = null;

    private BSBluetoothDevice pendingDevice = null;
    BSBluetoothDevice connectedDevice = null;

    private BSBandInternalCallback internalCallback;
    BSDevFuncManager.BSDevFunc devFunc = null;
    private BSBandCache bandCache;
    Handler mainHandler;

    /**
     * synchronized only covers handing the task to the executor. The command itself runs after
     * this method returns, so two calls can still overlap on the executor.
     */
    synchronized void setAncsSwitch(final boolean ancsOn, final boolean smsOn, final BSSetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // In remote mode no command is sent. The listener gets CMD_STATUS_IN_REMOTE_MODE
                // on the main thread.
                if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, false);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> payLoad = new ArrayList<>();

                payLoad.add((byte) 0x3a);
                payLoad.add((byte) 0x07);
                // Both switches on is 0x01, ANCS only is 0x02, SMS only is 0x03, and none is 0x00.
                // The reply's third byte uses the same codes and is decoded below.
                if (ancsOn == true && smsOn == true) {
                    payLoad.add((byte) 0x01);
                } else if (ancsOn == true && smsOn == false) {
                    payLoad.add((byte) 0x02);
                } else if (ancsOn == false && smsOn == true) {
                    payLoad.add((byte) 0x03);
                } else {
                    payLoad.add((byte) 0x00);
                }

                int timeoutMs = 5 * 1000;
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, payLoad, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, false);
                                    }
                                }
                            });
                            return;
                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, false);
                                    }
                                }
                            });
                            return;
                        // Any other exception type ends the task without telling the listener.
                        default:
                            return;
                    }
                }
                // A null reply is reported as not connected.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, false);
                            }
                        }
                    });
                    return;
                }
                if (cmdItem.isSuccess() == false) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }

                // A successful reply needs at least three payload bytes. ArrayList.get throws
                // IndexOutOfBoundsException on a shorter one.
                int mainCmd = cmdItem.getPayload().get(0) & 0xFF;
                int subCmd = cmdItem.getPayload().get(1) & 0xFF;
                final int ancsSwitchStatus = cmdItem.getPayload().get(2) & 0xFF;

                // The reply has to echo the request's 0x3a 0x07 header. Otherwise it is treated as
                // a reply to another command.
                if (mainCmd != 0x3a || subCmd != 0x07) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, false);
                            }
                        }
                    });
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A status byte outside 0x00..0x03 makes no listener call at all.
                        switch (ancsSwitchStatus) {
                            case 0x00:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, false);
                                }
                                break;
                            case 0x01:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, true);
                                }
                                break;
                            case 0x02:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, true, false);
                                }
                                break;
                            case 0x03:
                                if (listener != null) {
                                    listener.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, false, true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }



    /**
     * The payload is 0x02 followed by every key byte, so a 16-byte key gives a 17-byte payload.
     * Binding waits up to 25 s, longer than ordinary commands.
     */
    void bindDevice(final byte[] key) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Byte> payLoad = new ArrayList<>();

                payLoad.add((byte) 0x02);
                int len = key.length;
                for (int i = 0; i < len; i++) {
                    payLoad.add((byte) key[i]);
                }

                int timeoutMs = 25 * 1000;
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x05, payLoad, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    setDevStatus(STATE_DISCONNECTED);
                    internalCallback.onFailToConnect();
                    disconnect();
                    return;
                }
                // A null reply ends the task without any callback.
                if (cmdItem == null) {
                    return;
                }

                if (cmdItem.isSuccess() == true) {
                    setDevStatus(STATE_BOUND);
                    internalCallback.onBind();
                } else {
                    setDevStatus(STATE_DISCONNECTED);
                    internalCallback.onFailToConnect();
                    disconnect();
                }
            }
        });
    }

    /**
     * Returns false if either argument is null or Bluetooth is unavailable. The queues and locks
     * are created only on success, so other methods must not run until this returns true. context
     * has to be non-null before this call.
     */
    boolean init(BSBandInternalCallback callback, BSBandCache cache) {
        if (callback == null || cache == null) {
            return false;
        }
        internalCallback = callback;
        bandCache = cache;
        mainHandler = new Handler(Looper.getMainLooper());

        // 获取蓝牙
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        initCallbacks();
        scanLock = new ReentrantLock();
        cmdQueue = new ArrayList<>();
        dataQueue = new ArrayList<>();
        cmdQueueLock = new ReentrantLock();
        dataQueueLock = new ReentrantLock();
        dataLock = new ReentrantLock();
        cmdLock = new ReentrantLock();
        connectLock = new ReentrantLock();
        return true;
    }

    boolean connect(BSBluetoothDevice device) {
        if (isBluetoothReady() == false) {
            return false;
        }
        // Connecting is allowed only from the disconnected or scanning state.
        if (cmdState != STATE_DISCONNECTED && cmdState != STATE_SCANNING) {
            return false;
        }
        stopScanBleDev();
        // stopScanBleDev can move a scanning state to CONNECTED or BOUND when a GATT link already
        // exists, so the state is checked again after it.
        if (cmdState != STATE_DISCONNECTED) {
            return false;
        }
        isReady = false;
        connected = false;

        final String address = device.getmAddress();

        if (address == null || address.length() <= 0) {
            return false;
        }
        setDevStatus(2); // 连接中
        pendingDevice = device;

        // connectGatt runs later on the main thread, so gatt is still unset when this method
        // returns true. autoConnect is false, so this is a direct connection attempt.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                gatt = remoteDevice.connectGatt(context, false, gattCallback);
            }
        });
        return true;
    }

    /**
     * Blocks the calling thread for up to timeoutMs. It is synchronized with readStatusBytes and
     * setAncsSwitch.
     */
    synchronized boolean setWorkMode(boolean isAlarm, int timeoutMs) {
        if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
            return false;
        }

        byte index;
        if (isAlarm) {
            index = 0x02;
        } else {
            index = 0x01;
        }
        CmdItem cmdItem = null;
        try {
            cmdItem = sendCommand((byte) 0x01, (byte) 0x01, index, null, timeoutMs);
        } catch (CmdException e) {
            e.printStackTrace();
            return false;
        }
        if (cmdItem == null || cmdItem.isSuccess() == false) {
            return false;
        }

        // Alarm mode expects exactly two reply bytes and keeps them as cachedId. On any other
        // length it returns false and leaves cachedId as it was. Normal mode clears cachedId.
        if (isAlarm) {
            if (cmdItem.getPayloadBytes() == null || cmdItem.getPayloadBytes().length != 2) {
                return false;
            }
            int high = cmdItem.getPayload().get(0) << 8;
            // The device id is two reply bytes, high byte first. Because & binds tighter than |,
            // this is (high & 0xFF00) | (low & 0xFF). The masks undo sign extension of negative
            // bytes: 0x80 shifted as a byte gives 0xFFFF8000, and & 0xFF00 turns that into 0x8000.
            // Bytes 0x12 and 0x34 give 0x1234, or 4660.
            cachedId = high & 0xFF00 | (cmdItem.getPayload().get(1) & 0xFF);
        } else {
            cachedId = null;
        }
        return true;
    }

    /**
     * Returns null in remote mode, on an exception, or on an unsuccessful reply. Callers cannot
     * tell these cases apart.
     */
    synchronized ArrayList<Byte> readStatusBytes(int timeoutMs) {
        if (DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()) == false) {
            return null;
        }
        CmdItem cmdItem = null;
        try {
            cmdItem = sendCommand((byte) 0x01, (byte) 0x01, (byte) 0x03, null, timeoutMs);
        } catch (CmdException e) {
            e.printStackTrace();
            return null;
        }
        if (cmdItem != null && cmdItem.isSuccess() == true) {
            return cmdItem.getPayload();
        }
        return null;
    }

    /**
     * This check has side effects. When Bluetooth is off it resets the state, stops the scan loop
     * and empties both queues.
     */
    boolean isBluetoothReady() {
        boolean isEnabled = false;
        // The null-adapter branch never touches the queue locks, which are still null before init
        // succeeds.
        if (bluetoothAdapter == null) {

            if (scanTask != null) {
                scanTask.running = false;
            }
            setDevStatus(STATE_DISCONNECTED);

        } else {

            isEnabled = bluetoothAdapter.isEnabled();
            if (!isEnabled) {

                setDevStatus(STATE_DISCONNECTED);
                cmdQueueLock.lock();
                cmdQueue.clear();
                cmdQueueLock.unlock();
                dataQueueLock.lock();
                dataQueue.clear();
                dataQueueLock.unlock();
                connectionReady = false;

                if (scanTask != null) {
                    scanTask.running = false;
                }
            }
        }
        return isEnabled;
    }

    /**
     * pendingDevice is cleared even when this returns false. gatt.disconnect only asks for the
     * disconnect; it does not wait for it.
     */
    boolean disconnect() {
        pendingDevice = null;
        if (isBluetoothReady() == false || gatt == null) {
            return false;
        }
        gatt.disconnect();
        return true;
    }

    void checkDeviceType() {
        // devFunc is cleared at once, so readers see null until the query finishes.
        devFunc = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte cmdId = (byte) 0xAC;
                CmdItem cmdItem = null;
                try {
                    cmdItem = sendCommand(cmdId, (byte) 0x20, (byte) 0x01, null, 3000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    internalCallback.onCheckDevType(null);
                    return;
                }
                if (cmdItem == null || cmdItem.isResponseValid(cmdId) == false) {
                    internalCallback.onCheckDevType(null);
                    return;
                }
                // Payload length is built from the two length bytes, high byte first, with each
                // one masked so a byte of 0x80 or more cannot go negative. High byte 0x01 and low
                // byte 0x2C give 300.
                int payLoadLength = ((cmdItem.getLengthHigh() << 8) & 0x0000FF00) + (cmdItem.getLengthLow() & 0x000000FF);
                BSDevFuncManager.BSDevFunc devFunc = BSDevFuncManager
                        .createDevFuncTable(cmdItem.getPayloadBytes(), payLoadLength);
                // Only a table that parsed completely is published. Otherwise the callback gets
                // null.
                if (devFunc == null || devFunc.completeCmd == false) {
                    internalCallback.onCheckDevType(null);
                    return;
                }
                Logger.log("BSBandCore", "onCheckDevType--->" + devFunc.toDetailString());
                BSBandCore.this.devFunc = devFunc;
                internalCallback.onCheckDevType(devFunc);
            }
        });
    }

    EnumCmdStatus getConnectionStatus() {
        if (isBluetoothReady() == false) {
            return EnumCmdStatus.CMD_STATUS_BLE_NOT_OPEN;
        }
        // Both CONNECTED and BOUND count as connected.
        if (cmdState != STATE_BOUND && cmdState != STATE_CONNECTED) {
            return EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
        }
        return EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
    }

    BluetoothDevice getConnectedDevice() {
        if (gatt == null || bluetoothManager == null) {
            return null;
        }
        Logger.log("BSBandCore", "getConnectedDevice--->111111");
        // A connected GATT device matches only if both its address and its name equal the current
        // device's.
        if (connectedDevice != null) {
            List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
            for (BluetoothDevice dev : devices) {
                Logger.log("BSBandCore", "getConnectedDevice--->dev.getAddress()=" + dev.getAddress()
                        + " mCurDevice.getmAddress()=" + connectedDevice.getmAddress());
                if (dev.getAddress().equals(connectedDevice.getmAddress())
                        && dev.getName().equals(connectedDevice.getmName())) {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * deviceMode is read under modeLock.
     */
    DeviceMode getDeviceMode() {
        DeviceMode deviceMode;
        modeLock.lock();
        deviceMode = this.deviceMode;
        modeLock.unlock();
        return deviceMode;
    }

    public boolean startScanBleDev(BluetoothAdapter.LeScanCallback callback) {
        if (!isBluetoothReady()) {
            return false;
        }

        // The callback is replaced even while a scan is running. The loop reads this field, so it
        // takes effect at the next restart.
        leScanCallback = callback;
        // A new scan thread starts when there is none, the old one has finished, or its task was
        // stopped. The existing task object is reused, so its interval carries over.
        if (scanThread == null || scanThread.isAlive() == false || scanTask.running == false) {
            if (scanTask == null) {
                scanTask = new ScanRunnable();
            }
            scanTask.running = true;
            scanThread = new Thread(scanTask);
            scanThread.start();
        }
        return true;
    }

    public void stopScanBleDev() {

        // The scan thread exits within one 10 ms step after running turns false.
        if (scanThread != null && scanThread.isAlive()) {
            scanTask.running = false;
        }
        stopScan(leScanCallback);
        // 仅在扫描状态下复位状态
        if (cmdState == STATE_SCANNING) {
            int newState = STATE_DISCONNECTED;
            if (getConnectedDevice() != null) {
                // With a live GATT link, the state becomes BOUND when deviceStatus is
                // BLE_DEVICE_CONNECTED, and CONNECTED otherwise.
                newState = deviceStatus.equals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED) ? STATE_BOUND : STATE_CONNECTED;
            }
            setDevStatus(newState);
        }
    }

    interface BSGetTimeInternalListener {
        void onGetDeviceTime(EnumCmdStatus status, Date date);
    }

    interface BSSetTimeInternalListener {
        void onSetDeviceTime(EnumCmdStatus status);
    }

    interface BSGetUserInfoInternalListener {
        void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);
    }

    interface BSSetUserInfoInternalListener {
        void onSetUserInfo(EnumCmdStatus status);
    }

    interface BSGetAlarmInternalListener {
        void onGetAlarm(EnumCmdStatus status, BSBandInfo bandInfo);
    }

    interface BSSetAlarmInternalListener {
        void onSetAlarm(EnumCmdStatus status);
    }

    interface BSClearActualSportDataInternalListener {
        void onClearActualSportData(EnumCmdStatus status);
    }

    interface BSClearHealthDataInternalListener {
        void onClearHealthData(EnumCmdStatus status);
    }

    interface BSGetActualSportDataInternalListener {
        void onGetActualSportData(EnumCmdStatus status, int steps, int distanceMeters,
                                  int calorieCal);
    }

    interface BSGetHealthDataInternalListener {
        void onGetHealthData(EnumCmdStatus status, ArrayList<BSSportsData> sportDataList,
                             ArrayList<BSSleepData> sleepDataList);
    }

    interface BSSetLocBroadcastSwitchInternalListener {
        void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int majorNumber,
                                     int minorNumber, byte txPower);
    }

    interface BSGetLocBroadcastSwitchInternalListener {
        void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int majorNumber,
                                     int minorNumber, byte txPower, UUID uuid);
    }

    interface BSGetAncsSwitchInternalListener {
        void onGetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
    }

    interface BSSetAncsSwitchInternalListener {
        void onSetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
    }

    interface BSModifiyMissedCallInternalListener {
        void onModifiyMissedCall(EnumCmdStatus status);
    }

    interface BSModifiyUnreadSmsInternalListener {
        void onModifiyUnreadSms(EnumCmdStatus status);
    }

    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }

    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }

    interface BSNoticeSmsInternalListener {
        void onNoticeSms(EnumCmdStatus status);
    }

    interface BSChangeDfuModeInternalListener {
        void onChangeDfuMode(EnumCmdStatus status);
    }

    interface BSAtrInternalListener {
        void onATR_Async(EnumCmdStatus status, ArrayList<Byte> payload);
    }

    interface BSApduInternalListener {
        void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> payload);
    }

    interface BSSeInternalListener {
        void onSwitchSE_Async(EnumCmdStatus status, boolean isSwitchOn);
    }

    private interface BSCmdCallback {
        void onCmdResponse(EnumCmdStatus status, CmdItem cmdItem);
    }

    interface BSGetFirmVersionInternalListener {
        void onGetFirmVersion(EnumCmdStatus status, int soft, int hardver, int infover);
    }

    interface BSBandInternalCallback {
        void onBluetoothError(BSBandSDKManager.EnumBleState errorType, String msg);

        void onConnect();

        void onFailToConnect();

        void onBind();

        void onDisconnect();

        void onCheckDevType(BSDevFuncManager.BSDevFunc devFunc);
    }

    enum DeviceMode {
        MODE_NORMAL_CMD, MODE_REMOTE;

        static final byte CODE_NORMAL = 0x00, CODE_REMOTE = 0x01, CODE_RESERVED = 0x02;
        private byte code = 0x00;

        byte getValue() {
            return code;
        }
    }

    private ReentrantLock modeLock;
    ExecutorService executor;

    private class ScanRunnable implements Runnable {
        /**
         * The loop wakes every 10 ms and restarts the scan every 900 ms, which is 90 steps.
         */
        private final int stepMs = 10;
        private int rescanIntervalMs = 900;
        private int elapsedMs = 0;
        private boolean running = true;

        public ScanRunnable() {
        }

        public ScanRunnable(int scanIntervalMs) {
            // The interval is never below one step: 5 becomes 10.
            rescanIntervalMs = Math.max(10, scanIntervalMs);
        }

        @Override
        public void run() {
            // 进入函数的时候, 就要扫描1次
            restartLeScan(leScanCallback);
            elapsedMs = 0;

            try {
                // The loop also ends when Bluetooth turns off, since isBluetoothReady then resets
                // the state.
                while (running && isBluetoothReady()) {
                    if (elapsedMs >= rescanIntervalMs) {
                        elapsedMs = 0;
                        restartLeScan(leScanCallback);
                        // SCANNING is set only on restarts, so the state changes about 900 ms
                        // after the first scan.
                        setDevStatus(STATE_SCANNING);
                    }
                    elapsedMs += stepMs;
                    Thread.sleep(stepMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
