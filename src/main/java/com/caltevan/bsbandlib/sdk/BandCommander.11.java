package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.caltevan.bsbandlib.callback.DeviceStatusListener;
import com.caltevan.bsbandlib.callback.NotifyListener;
import com.caltevan.bsbandlib.callback.ReplyListener;
import com.caltevan.bsbandlib.callback.RequestListener;
import com.caltevan.bsbandlib.callback.ResultListener;
import com.caltevan.bsbandlib.callback.SleepSettingsListener;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.util.HexUtils;
import com.caltevan.bsbandlib.util.TimeCodec;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

// Command handlers: each one runs on the executor, sends a command to the band and
// reports the outcome to the caller's listener on the main handler.
public class BandCommander {
    static final int CMD_TYPE_THREE = 3;
    static final int CMD_TYPE_FOUR = 4;
    private static BandCommander instance;
    static final byte[] SECRET_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    Handler mainHandler;
    private BluetoothManager bluetoothManager;
    private int currentState = 0;
    ExecutorService executor;

    private interface ResponseCallback {
        void onResponse(CommandStatus status, CmdItem response);
    }

    /**
     * Only MODE_NORMAL_CMD lets a handler send its command; in any other mode the listener
     * receives CMD_STATUS_IN_REMOTE_MODE and nothing is sent.
     */
    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_NORMAL = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_EXTENDED = 2;
        private byte code = 0;

        byte getCode() {
            return code;
        }
    }

    interface StateCallback {
        void onState(CommandStatus status, boolean first, boolean second);
    }

    interface StatusCallback {
        void onStatus(CommandStatus status);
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

    interface InfoCallback {
        void onInfo(CommandStatus status, BandInfo info);
    }

    interface DataCallback {
        void onData(CommandStatus status, ArrayList<Byte> data);
    }

    interface RawDataCallback {
        void onRawData(CommandStatus status, ArrayList<Byte> data);
    }

    interface SessionCallback {
        void onStart();

        void onError(SessionState.ErrorCode code);

        void onSuccess();

        void onCancel();

        void onFinish();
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
                            if ((response.getPayload().get(0) & 0xff) == 0x3F
                                    && (response.getPayload().get(1) & 0xff) == 0x8B) {
                                // Bytes 3 to 6 go through TimeCodec.bcdToInt. Byte 2 becomes the
                                // boolean, which is true only when it equals 0x01. The payload
                                // needs at least seven bytes; fewer throws
                                // IndexOutOfBoundsException, which is reported as
                                // CMD_STATUS_RECV_INFO_INCORRECT.
                                final TimeRange range = new TimeRange(TimeCodec.bcdToInt((byte)(response.getPayload().get(3)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayload().get(4)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayload().get(5)&0xff)),
                                        TimeCodec.bcdToInt((byte)(response.getPayload().get(6)&0xff)),
                                        ((response.getPayload().get(2) & 0xff) == 0x01));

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
                // all. Only the low byte of getType() is sent.
                types.add((byte)(selection.getType() & 0xff));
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
                            if ((response.getPayload().get(0) & 0xff) == 0x3F
                                    && (response.getPayload().get(1) & 0xff) == 0x0D) {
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
                            if ((response.getPayload().get(0) & 0xff) == 0x3F
                                    && (response.getPayload().get(1) & 0xff) == 0x8D) {
                                // Payload bytes 3 to 10 form one big-endian long, with byte 3 most
                                // significant. For example, bytes 01 02 03 04 05 06 07 08 give
                                // 0x0102030405060708. Each byte is masked with 0xff before
                                // widening, so a negative byte does not sign-extend into the
                                // higher bits.
                                long customEnableBits = (((long)(response.getPayload().get(3) & 0xff)) << 56) & 0xff00000000000000L
                                        | (((long)(response.getPayload().get(4) & 0xff)) << 48) & 0x00ff000000000000L
                                        | (((long)(response.getPayload().get(5) & 0xff)) << 40) & 0x0000ff0000000000L
                                        | (((long)(response.getPayload().get(6) & 0xff)) << 32) & 0x000000ff00000000L
                                        | (((long)(response.getPayload().get(7) & 0xff)) << 24) & 0x00000000ff000000L
                                        | (((long)(response.getPayload().get(8) & 0xff)) << 16) & 0x0000000000ff0000L
                                        | (((long)(response.getPayload().get(9) & 0xff)) << 8) & 0x000000000000ff00L
                                        | (((long)(response.getPayload().get(10) & 0xff))) & 0x00000000000000ffL;

                                // Bytes 11 to 18 are packed the same way. The reply therefore
                                // needs at least 19 payload bytes; a shorter one ends in the
                                // IndexOutOfBoundsException branch below.
                                long customConfigBits = (((long)(response.getPayload().get(11) & 0xff)) << 56) & 0xff00000000000000L
                                        | (((long)(response.getPayload().get(12) & 0xff)) << 48) & 0x00ff000000000000L
                                        | (((long)(response.getPayload().get(13) & 0xff)) << 40) & 0x0000ff0000000000L
                                        | (((long)(response.getPayload().get(14) & 0xff)) << 32) & 0x000000ff00000000L
                                        | (((long)(response.getPayload().get(15) & 0xff)) << 24) & 0x00000000ff000000L
                                        | (((long)(response.getPayload().get(16) & 0xff)) << 16) & 0x0000000000ff0000L
                                        | (((long)(response.getPayload().get(17) & 0xff)) << 8) & 0x000000000000ff00L
                                        | (((long)(response.getPayload().get(18) & 0xff))) & 0x00000000000000ffL;

                                // The reply uses the layout setSchedule sends: byte 2 is the type,
                                // then two 64-bit masks in bytes 3 to 10 and 11 to 18.
                                final DisplaySelection setting = new DisplaySelection(response.getPayload().get(2) & 0xff, DisplaySelection.parseDisplaySelection(customEnableBits, customConfigBits));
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
    synchronized void setUserProfile(final AlarmSetting setting, final ReplyListener listener)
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
                types.add(HexUtils.intToBcdByte(setting.getStartMinute()));
                types.add(HexUtils.intToBcdByte(setting.getEndHour()));
                types.add(HexUtils.intToBcdByte(setting.getEndMinute()));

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
}
