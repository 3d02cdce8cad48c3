package com.caltevan.bsbandlib.sdk;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.callback.ByteArrayListener;
import com.caltevan.bsbandlib.callback.SwitchPairListener;
import com.caltevan.bsbandlib.support.DotMatrixFont;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class BandCommander {
    private static BandCommander instance;
    static final byte[] AUTH_KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private ReentrantLock lock;
    private BluetoothManager bluetoothManager;
    private UUID readUuid = null;
    private int connectionState = 0;
    /**
     * Every command method checks this mode before sending. Any value other than MODE_NORMAL_CMD
     * makes them return early without touching the device.
     */
    WorkMode mode = WorkMode.MODE_NORMAL_CMD;
    Handler mainHandler;
    private int otaReadFlag = 0;
    private Context context;

    enum WorkMode {
        MODE_NORMAL_CMD, MODE_REMOTE;
        final static byte CODE_NORMAL = 0X00, CODE_REMOTE = 0x01, CODE_RESERVED = 0x02;

        byte getCode() {
            return code;
        }

        private byte code = CODE_NORMAL;
    }


    ExecutorService executor;
    DeviceInfo currentDevice = null;
    DeviceFunctions.DevFuncTable devType = null;
    private byte[] lastPayload = null;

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
                // A null reply is reported as not connected, and a reply that fails isValid as
                // incorrect received data. Only a valid reply reports success.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                } else if (!cmdItem.isValid()) {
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
                // A null reply is reported as not connected, and a reply that fails isValid as
                // incorrect received data. Only a valid reply reports success.
                if (cmdItem == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVibrationLevel(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                } else if (!cmdItem.isValid()) {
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
                } else if (cmdItem.isValid()) {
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
                long l = SystemClock.elapsedRealtime();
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
                    while (SystemClock.elapsedRealtime() - l < 3 * 1000 && lastPayload == null) {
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
                    if (cmdItem == null || !cmdItem.isValid()) {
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
                        final int f1 = cmdItem.getData().get(0) & 0xff;
                        final int f2 = cmdItem.getData().get(1) & 0xff;
                        final int flag = cmdItem.getData().get(2) & 0xff;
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
                    if (cmdItem == null || !cmdItem.isValid()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFirstSwitch(false, false);
                            }
                        });
                    } else {
                        // The query reply must echo 0x3f 0x85, and its third byte holds the
                        // current state. In this method only a matching echo reports success.
                        final int f1 = cmdItem.getData().get(0) & 0xff;
                        final int f2 = cmdItem.getData().get(1) & 0xff;
                        final int flag = cmdItem.getData().get(2) & 0xff;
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
        if (connectionState == 4 || connectionState == 3)
            return CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
        return CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED;
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus status, CmdItem response);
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

    interface ResultCallback {
        void onResult(CommandStatus status);
    }

    interface ModeCallback {
        void onVibrationLevel(CommandStatus status);
    }

    interface ValueCallback2 {
        void onValue(CommandStatus status, int val1, int val2, int val3);
    }

    interface DeviceInfoCallback {
        void onDeviceInfo(CommandStatus status);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus status, boolean screenNarrow, int screenWidth, int screenHeight, byte projectCode, UUID uuid);
    }

    interface FlagCallback {
        void onResult(CommandStatus status, boolean t, boolean b);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> data);
    }

    interface ParamCallback {
        void onProgress(CommandStatus status, int t, int total, int index);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings settings);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> data);
    }

    interface ConnectionListener {
        void onDisconnected();

        void onReady();

        void onError();

        void onNotify(DeviceFunctions.DevFuncTable devFuncTable);

        void onConnected();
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



}
