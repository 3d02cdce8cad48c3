package com.caltevan.bsbandlib.sdk;

import android.os.Handler;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.util.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * BandCommander - Internal command gateway to the band.
 */
public class BandCommander {

    static final byte[] AUTH_KEY = {
            0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    // ========== Bluetooth Connection ==========
    private UUID notifyUuid = null;
    /**
     * sendPacket does nothing unless this is exactly 4 and Bluetooth is ready.
     */
    private int connectionState = 0;
    DeviceInfo currentDevice = null;
    DeviceInfo activeCmd = null;

    // ========== State ==========
    private byte[] lastResponse = null;

    // ========== Device Feature ==========
    DeviceFeature.DevFuncTable devType = null;
    private byte[] lastPayload = null;

    // ========== Threading ==========
    ExecutorService executor;
    /**
     * Async results are posted through this handler, so callbacks run on its thread. The one
     * exception is sendConfig with callbackOnMain false, which calls back on the executor thread.
     */
    Handler mainHandler;

    // ========== Work Mode ==========
    enum WorkMode {
        /**
         * Every command path in this class runs only in this mode. In any other mode it returns
         * null or reports CMD_STATUS_IN_REMOTE_MODE without touching the band.
         */
        MODE_NORMAL_CMD,
        MODE_REMOTE;
        static final byte CODE_NORMAL = 0x00;
        static final byte CODE_REMOTE = 0x01;
        static final byte CODE_RESERVED = 0x02;

        private byte code = CODE_NORMAL;

        byte getCode() {
            return code;
        }
    }

    // ========== Dependencies ==========
    private com.caltevan.bsbandlib.sdk.PrefsCache stateListener;

    // ========== Constants ==========
    static final int RETRY_LIMIT = 3;

    // ========== Generic Callback Interfaces ==========
    private interface CmdResultCallback {
        void onCmdResult(CommandStatus status, CmdItem item);
    }

    interface ConnectionListener {
        void onConnected();
        void onNotify(DeviceFeature.DevFuncTable funcTable);
        void onDisconnected();
        void onError();
        void onReady();
    }

    interface CompletionListener {
        void onResult(CommandStatus status);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> data);
    }

    interface AckCallback {
        void onCmdFinished(CommandStatus status);
    }

    interface ConfigCallback {
        void onConfigResult(CommandStatus status, UserProfile reminders);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings info);
    }

    /**
     * queryVersion passes -1 for all three values on every failure path. On success each value is
     * one unsigned byte, from 0 to 255.
     */
    interface ParamCallback {
        void onProgress(CommandStatus status, int value1, int value2, int value3);
    }

    interface ClearCallback {
        void onFinish(CommandStatus status);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> data);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus status, boolean simpleCmd, int version, int year, byte month, UUID cmd);
    }

    interface ServiceCallback {
        void onDataList(CommandStatus status, List<SportsRecord> sports, List<TimedRecord> health, SleepSummary sleep);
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
        if (!isBluetoothReady() || connectionState != 4) {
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
        byte[] seqBytes = nextSequenceBytes();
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

}
