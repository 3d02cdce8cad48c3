package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.caltevan.bsbandlib.callback.CommandResultCallback;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.util.TimeCodec;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Sends band commands through sendCommand and reports each outcome to a callback. Every
 * public-facing method queues its work on executor and delivers exactly one result on mainHandler,
 * except when sendCommand throws an error type outside the two handled cases.
 */
public class BandCommander {
    private static final String TAG = "BSBandCore";
    /* default */ final static int RETRY_LIMIT = 3;

    // placeholder key
    static final byte[] CRYPT_KEY = new byte[16];

    /**
     * Commands are only sent in MODE_NORMAL_CMD; every command method below rejects the call with
     * CMD_STATUS_IN_REMOTE_MODE otherwise.
     */
    enum WorkMode {
        MODE_NORMAL_CMD, MODE_REMOTE;

        static final byte CODE_NORMAL = 0, CODE_REMOTE = 1, CODE_RESERVED = 2;

        // mode code
        private byte code = CODE_NORMAL;

        byte getCode() {
            return code;
        }
    }

    interface ConnectionListener {
        void onConnected();

        void onReady();

        void onDisconnected();

        void onError();

        void onNotify(DevFuncTable table);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> bytes);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> bytes);
    }

    interface CompleteCallback {
        void onComplete(CommandStatus status);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings settings);
    }

    interface CompletionListener {
        void onResult(CommandStatus status);
    }

    interface AckListener {
        void onResult(CommandStatus status);
    }

    interface StatusCallback {
        void onResult(CommandStatus status, boolean info1, int time1, int time2, byte range);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus status, boolean info1, int time1, int time2, byte range, UUID devUuid);
    }

    interface FlagCallback {
        void onResult(CommandStatus status, boolean info1, boolean info3);
    }

    interface CommandCallback {
        void onResult(CommandStatus status);
    }

    interface IntResultCallback {
        void onResult(CommandStatus status, int leftTime, AlarmSetting2 setting);
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus status, CmdItem cmdItem);
    }

    private BluetoothManager bluetoothManager;
    private boolean scanning = false;
    private BluetoothGattCallback gattCallback;

    Handler mainHandler;
    ExecutorService executor;

    /**
     * Sent as the third sendCommand argument by every command in this class; the payload's first
     * two bytes then select the operation.
     */
    static final int COMMAND_CODE = 4;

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
    synchronized void getDeviceUuid(DeviceInfoCallback2 callback) {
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
    synchronized void setUserProfile(TimeRange range, CommandResultCallback callback) {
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
                } else if (range == null) {
                    // A null range is rejected before any bytes are built or sent. It is reported
                    // as CMD_STATUS_ILLEGAL_ARGUMENTS rather than surfacing as a
                    // NullPointerException on the executor thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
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
                        if (cmdResponse.isSuccess() && (cmdResponse.getPayloadList().get(0) & 0xff) == 0x3f
                                && (cmdResponse.getPayloadList().get(1) & 0xff) == 0x0b) {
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

}
