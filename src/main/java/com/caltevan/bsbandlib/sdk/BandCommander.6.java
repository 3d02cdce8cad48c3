package com.caltevan.bsbandlib.sdk;

import android.os.Handler;
import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Each request method queues its work on executor and reports the outcome by posting to
 * mainHandler, so listeners run on the handler's thread. The synchronized modifier on those
 * methods only covers queuing the task, not the work the task does later.
 */
public class BandCommander {
    static final byte[] AUTH_KEY = new byte[] {0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final int COMMAND_CODE = 0x04;
    static final int RETRY_LIMIT = 3;
    /**
     * Every request task checks the mode first and reports CMD_STATUS_IN_REMOTE_MODE, without
     * sending anything, unless the mode is MODE_NORMAL_CMD.
     */
    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_NORMAL = 0x00;
        static final byte CODE_REMOTE = 0x01;
        static final byte CODE_RESERVED = 0x02;

        private byte code = 0x00;
        byte getCode() {
            return this.code;
        }
    }
    Handler mainHandler;

    ExecutorService executor;

    /**
     * Read at the start of each queued task on the executor thread, not when the request method is
     * called.
     */
    WorkMode mode = WorkMode.MODE_NORMAL_CMD;
    DeviceInfo activeCmd = null;

    private BandCallback stateListener;
    private ServiceCallback dataListener;

    // index of the next data frame to request from the band
    private int packetIndex = 0;
    interface RawBytesCallback {
        void onResult(CommandStatus status, ArrayList<Byte> rspList);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> bytes);
    }

    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings info);
    }

    interface CompletionListener {
        void onResult(CommandStatus status);
    }

    interface ClearCallback {
        void onFinish(CommandStatus status);
    }

    /**
     * On any failure the three values are all 0xffffffff, which is -1 as an int.
     */
    interface ValueCallback2 {
        void onValue(CommandStatus status, int value1, int value2, int value3);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus status, boolean needUpdate, int firmwareVersion,
                      int hardwareVersion, byte device, UUID uuid);
    }

    /**
     * On any failure all three arguments after the status are null.
     */
    interface ServiceCallback {
        void onDataList(CommandStatus status, List<SportsRecord> sportList,
                        List<TimedRecord> sleepRecords, SleepSummary summary);
    }

    interface AckListener {
        void onResult(CommandStatus status);
    }

    interface ConnectionListener {
        void onNotify(DevFuncUtil.DevFuncTable table);
        void onConnected();
        void onDisconnected();
        void onReady();
        void onError();
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus status, CmdItem response);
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
    synchronized void exitRemoteMode(final ServiceCallback listener) {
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
}
