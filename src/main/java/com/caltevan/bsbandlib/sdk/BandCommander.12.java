package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.caltevan.bsbandlib.callback.ActionListener;
import com.caltevan.bsbandlib.callback.BooleanIntListener;
import com.caltevan.bsbandlib.callback.BooleanSetListener;
import com.caltevan.bsbandlib.callback.ConfigListener;
import com.caltevan.bsbandlib.callback.ConfirmListener;
import com.caltevan.bsbandlib.callback.DeviceObjectListener;
import com.caltevan.bsbandlib.callback.StatusListener;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.HexUtils;
import com.caltevan.bsbandlib.util.StateMachine;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Issues requests to the band. Each request method queues its work on executor, so the
 * synchronized modifier guards only the hand-off, not the exchange with the device. The outcome is
 * always mapped to one CommandStatus and posted through mainHandler, so listeners run on that
 * handler's thread rather than the executor's.
 */
public class BandCommander {

    final static int RETRY_LIMIT = 3;
    final static int COMMAND_CODE = 4;

    private final static String TAG = "BSBandCore";
    private static BandCommander instance;

    static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private BluetoothAdapter.LeScanCallback scanCallback;
    Handler mainHandler;
    private BandDevice device;
    private BluetoothManager bluetoothManager;
    private BluetoothGattCallback gattCallback;
    private UUID serviceUuid = null;
    private UUID writeUuid = null;
    private UUID notifyUuid = null;
    private UUID readUuid = null;
    private UUID descriptorUuid = null;
    private boolean connected = false;
    WorkMode mode = WorkMode.MODE_NORMAL_CMD;
    StateMachine activeMachine = null;
    StateMachine pendingMachine = null;
    private byte[] receiveBuffer = null;
    private byte[] sendBuffer = null;
    private int packetOffset = 0;
    private byte[] packetBuffer = null;
    private ConfigListener configListener = null;
    ExecutorService executor;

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

    /**
     * Restarts the LE scan each time the counted time reaches the timeout, and keeps polling in 10
     * ms steps. It runs until running is false, isBluetoothReady() fails or the thread is
     * interrupted.
     */
    private class ScanLoop implements Runnable {

        private int timeout = 3000;
        private final int interval = 10;
        private int elapsed = 0;
        private boolean running = true;

        ScanLoop() {
        }

        ScanLoop(int i) {
            // The timeout is clamped to at least one interval, so a zero or negative argument
            // gives 10 and the scan restarts every step.
            timeout = Math.max(interval, i);
        }

        @Override
        public void run() {
            restartScan(scanCallback);
            elapsed = 0;

            try {
                // Bluetooth readiness is checked every step, so turning the adapter off ends the
                // loop within about one interval.
                while (running && isBluetoothReady()) {
                    // With the default 3000 and a 10 ms step, this fires after 300 iterations.
                    // Time is counted rather than measured, so each real period runs a little
                    // longer than the timeout by the sleep overshoot.
                    if (elapsed >= timeout) {
                        elapsed = 0;
                        restartScan(scanCallback);

                        setDeviceStatus(1);
                    }

                    // The counter is advanced before the sleep, so the restart check on the next
                    // pass already includes this step.
                    elapsed += interval;
                    Thread.sleep(interval);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests in this class proceed only in MODE_NORMAL_CMD. Every other mode makes them report
     * CMD_STATUS_IN_REMOTE_MODE.
     */
    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        final static byte CODE_NORMAL = 0;
        final static byte CODE_REMOTE = 1;
        final static byte CODE_RESERVED = 2;

        /**
         * Every constant starts with CODE_NORMAL, and the shown code never assigns another value.
         */
        private byte code = CODE_NORMAL;

        byte getCode() {
            return code;
        }
    }

    interface IntResultCallback {

        void onResult(CommandStatus status, int value, AlarmSetting2 alarm2);
    }

    interface CommandCallback {

        void onResult(CommandStatus status);
    }

    interface AckCallback {

        void onCmdFinished(CommandStatus status);
    }

    interface CompleteCallback {

        void onComplete(CommandStatus status);
    }

    interface ToggleCallback {

        void onResult(CommandStatus status, boolean first, boolean second);
    }

    interface ClearCallback {

        void onFinish(CommandStatus status);
    }

    interface ResultCallback {

        void onResult(CommandStatus status);
    }

    interface AckListener {

        void onResult(CommandStatus status);
    }

    interface CompletionListener {

        void onResult(CommandStatus status);
    }

    interface FlagCallback {

        void onResult(CommandStatus status, boolean first, boolean second);
    }

    interface DeviceInfoCallback2 {

        void onResult(CommandStatus status, boolean flag, int first, int second, byte b, UUID uuid);
    }

    interface StatusCallback {

        void onResult(CommandStatus status, boolean flag, int first, int second, byte b);
    }

    interface ServiceCallback {

        void onDataList(CommandStatus cmdStatus, List<SportsRecord> list, List<TimedRecord> timedList, SleepSummary summary);
    }

    interface ParamCallback {

        void onProgress(CommandStatus status, int first, int second, int third);
    }

    interface AckCallback2 {

        void onAck(CommandStatus status);
    }

    interface BasicCallback {

        void onResult(CommandStatus status);
    }

    interface SimpleCallback {

        void onResult(CommandStatus status);
    }

    interface DeviceInfoCallback3 {

        void onDeviceInfo(CommandStatus status, DeviceInfo device);
    }

    interface ConfigCallback {

        void onConfigResult(CommandStatus status, UserProfile config);
    }

    interface DoneCallback {

        void onDone(CommandStatus status);
    }

    interface WriteCallback {

        void onResult(CommandStatus status);
    }

    interface DeviceTimeCallback {

        void onTime(CommandStatus status, long time, TimeZone timeZone);
    }

    interface ValueCallback2 {

        void onValue(CommandStatus status, int first, int second, int third);
    }

    interface ByteListCallback {

        void onBytes(CommandStatus status, ArrayList<Byte> arrayList);
    }

    interface RawBytesCallback {

        void onResult(CommandStatus status, ArrayList<Byte> arrayList);
    }

    interface BoolCallback {

        void onBool(CommandStatus status, boolean flag);
    }

    /**
     * Reports connection lifecycle events. onNotify receives the DevFuncUtil.DevFuncTable for the
     * device.
     */
    interface ConnectionListener {

        void onConnected();

        void onNotify(DevFuncUtil.DevFuncTable table);

        void onDisconnected();

        void onReady();

        void onError();
    }
}
