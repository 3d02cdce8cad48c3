package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.util.TimeCodec;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Sends band commands on executor and posts every outcome to mainHandler, so callbacks run on that
 * handler's thread and never on the executor. Each public method holds the object lock only while
 * submitting its Runnable. The command itself runs after the lock is released, so the lock alone
 * does not keep commands from overlapping. Ordering depends on the executor. A null callback is
 * accepted, because every posted Runnable checks it before calling.
 */
public class BandCommander {

    static final int RETRY_LIMIT = 3;
    static final int COMMAND_CODE = 4;
    // Placeholder key
    static final byte[] AUTH_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private UUID recvUuid = null;
    private UUID characteristicUuid = null;
    private BluetoothManager bluetoothManager;
    private byte[] pendingData = null;

    Handler mainHandler;
    ExecutorService executor;

    private interface ReplyListener {
        void onReply(CommandStatus status, CmdItem reply);
    }

    interface AckListener {
        void onResult(CommandStatus status);
    }

    interface CompletionListener {
        void onResult(CommandStatus status);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings settings);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> result);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus status, boolean flag, int onSupplyDays, int kick, byte workMode, UUID uuid);
    }

    interface BasicCallback {
        void onConnect(CommandStatus status);
    }

    interface ToggleCallback {
        void onResult(CommandStatus status, boolean sleepOn, boolean monitorOn);
    }

    interface FlagCallback {
        void onResult(CommandStatus status, boolean sleepOn, boolean monitorOn);
    }

    interface AckCallback2 {
        void onAck(CommandStatus status);
    }

    interface NameWriteCallback {
        void onResult(CommandStatus status);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> result);
    }

    enum WorkMode {
        MODE_NORMAL_CMD, MODE_REMOTE;

        static final byte CODE_NORMAL = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;
        private byte code = CODE_NORMAL;

        byte getCode() {
            return code;
        }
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
                        int byte0 = ((Byte) (reply.getPayloadList().get(0))) & 0xFF;
                        int byte1 = ((Byte) (reply.getPayloadList().get(1))) & 0xFF;
                        int byte2 = ((Byte) (reply.getPayloadList().get(2))) & 0xFF;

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
                        int byte0 = ((Byte) (reply.getPayloadList().get(0))) & 0xFF;
                        int byte1 = ((Byte) (reply.getPayloadList().get(1))) & 0xFF;
                        int byte2 = ((Byte) (reply.getPayloadList().get(2))) & 0xFF;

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

                    String sz = deviceName;
                    int b1 = sz.length();
                    // The length is cast the same way, so a name longer than 255 characters stores
                    // only the low 8 bits of its length, while the loop still appends every
                    // character.
                    payload.add(Byte.valueOf((byte) b1));
                    for (int m = 0; m < b1; m++) {
                        // Each char keeps only its low 8 bits. The digits '0'..'9' become
                        // 0x30..0x39.
                        int b2 = sz.charAt(m);
                        payload.add(Byte.valueOf((byte) b2));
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
    synchronized void resetDevice(BasicCallback callback) {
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

}
