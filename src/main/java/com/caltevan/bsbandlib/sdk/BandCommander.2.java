package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.SystemClock;
import com.caltevan.bsbandlib.callback.BSparseDevice;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.DeviceInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 功    能：手环控制类
 */

public class BandCommander {

    final static byte[] AUTH_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final static int COMMAND_CODE = 4;

    private boolean scanning = false;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic sendCharacteristic;
    private boolean hasSendChar = false;
    private int connectionState = 0;
    private ExecutorService cmdExecutor;
    private Integer deviceId = null;

    WorkMode mode = WorkMode.MODE_NORMAL_CMD;

    enum WorkMode {
        MODE_NORMAL_CMD, MODE_REMOTE;

        /**
         * code is never assigned in this enum, so getCode returns 0 for both modes.
         */
        private byte code = 0;
        static final byte CODE_NORMAL = (byte) 0;
        static final byte CODE_REMOTE = (byte) 1;
        static final byte CODE_RESERVED = (byte) 2;

        byte getCode() {
            return code;
        }
    }

    private boolean sendDone = false, sendAck = false;
    private ArrayList<byte[]> pendingChunks;
    private ReentrantLock readLock, pendingWritesLock;
    Handler mainHandler;

    DeviceInfo currentDevice = null, activeCmd = null;

    private byte[] lastResponse = null, pendingData = null;
    private String recvLock = "LOCK_SYNC_RECV";

    ExecutorService executor;
    private ConnectionListener connectionListener;
    DevFuncUtil.DevFuncTable devType = null;
    private BSparseDevice configStore = null;

    interface ConnectionListener {
        void onConnected();

        void onReady();

        void onError();

        void onDisconnected();

        void onNotify(DevFuncUtil.DevFuncTable dft);
    }

    interface AckListener {
        void onResult(CommandStatus evt);
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus evt, CmdItem rsp);
    }

    interface StatusCallback {
        void onResult(CommandStatus evt, boolean st, int p1, int p2, byte flag);
    }

    interface AckCallback {
        void onCmdFinished(CommandStatus evt);
    }

    interface CompleteCallback {
        void onComplete(CommandStatus evt);
    }

    interface BasicCallback {
        void onConnect(CommandStatus evt);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus evt, boolean st, int p1, int p2, byte tp2, UUID uuid);
    }

    interface ParamCallback {
        void onProgress(CommandStatus evt, int p1, int p2, int p3);
    }

    interface ServiceCallback {
        void onDataList(CommandStatus evt, List<SportsRecord> sportsDetails, List<TimedRecord> paceHRV, SleepSummary sleepData);
    }

    interface InfoCallback {
        void onInfo(CommandStatus evt, ReminderSettings ifor);
    }

    interface BoolCallback {
        void onBool(CommandStatus evt, boolean st);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus evt, ArrayList<Byte> packet);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus evt, ArrayList<Byte> relayed);
    }

    interface ValueCallback2 {
        void onValue(CommandStatus evt, int rl, int ms, int hrvKey);
    }

    /**
     * The parameter order changes on the way through. extra2 here becomes sendPacket's extra1
     * (result high byte), and extra1 becomes its extra2 (result low byte). So setMode's call with
     * 1, 1, subs sends resultHi 1 and resultLo subs.
     */
    private synchronized CmdItem sendCommandAndWait(byte command, byte extra2, byte extra1, byte[] data, int timeoutMillis) throws CommandException {
        // A fresh sequence is taken for every command, and sendPacket reads its first two bytes as
        // param1 and param2.
        byte[] sequence = nextSequenceBytes();
        return sendPacket(command, sequence, extra2, extra1, data, timeoutMillis);
    }

    /**
     * Returns null without sending unless the command status is CMD_EXECUTE_SUCCEED. header must
     * hold at least two bytes. The packet is always framed by escapeFrame before writing.
     */
    synchronized CmdItem sendPacket(byte cmdType, byte[] header, byte extra1, byte extra2, byte[] payload, int timeout) throws CommandException {
        if (!getCommandStatus().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
            return null;
        CmdItem cmdSend = new CmdItem();
        cmdSend.setCommand(cmdType);
        cmdSend.setSubType((byte) 0);
        cmdSend.setParam1(header[0]);
        cmdSend.setParam2(header[1]);
        cmdSend.setResultHi(extra1);
        cmdSend.setResultLo(extra2);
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
    private void sendAsync(final byte command, final byte extra1, final byte extra2, final ArrayList<Byte> dataPayload, final int timeout, final ResponseCallback callback, boolean useMainThread) {
        cmdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CmdItem response = null;
                try {
                    response = sendCommand(command, extra1, extra2, dataPayload, timeout);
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
        if (!(connectionState == 3 || connectionState == 4))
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
        // exception. pendingChunks is left as is in that case.
        if (!sendDone)
            throw new CommandException("Send data timeout. ", CommandException.ExceptionType.EXCEPTION_TYPE_TIMEOUT);

        return true;
    }

    private CmdItem sendAndRecv(byte[] payload, boolean wrapFrame, int timeout) throws CommandException {
        if (!sendRaw(payload, wrapFrame))
            return null;
        return recvPacket(timeout);
    }

    /**
     * Waits only when gatt exists, scanning is true and connectionState is 3 or 4; otherwise
     * returns null. The spin ends on a response, on timeout, or on leaving states 3 and 4, and the
     * last case returns null rather than throwing.
     */
    private CmdItem recvPacket(int timeout) throws CommandException {
        if (gatt == null || !scanning || !(connectionState == 3 || connectionState == 4))
            return null;

        long startTime = SystemClock.elapsedRealtime();

        while (SystemClock.elapsedRealtime() - startTime < timeout && (connectionState == 3 || connectionState == 4) && lastResponse == null) {
        }

        if (connectionState == 3 || connectionState == 4) {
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
                            if (configStore != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (evtCode) {
                                            case 0:
                                            case 1:
                                                configStore.onConfig(RemoteControlTypes.RemoteEvent.REMOTE_EVENT_CLICK);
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
                if (!matchesDevice(gatt, activeCmd)) {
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
                    if (!matchesDevice(gatt, activeCmd)) {
                        disconnect();
                        return;
                    }
                    setDeviceStatus(0);
                    connectionListener.onConnected();
                    disconnect();
                    return;
                }

                if (!matchesDevice(gatt, activeCmd)) {
                    disconnect();
                    return;
                }

                // Success sets state 4 and calls onError. Failure sets state 0, disconnects and
                // calls onConnected, while the exception path above calls onConnected before
                // disconnect.
                if (response != null && response.isSuccess()) {
                    setDeviceStatus(4);
                    connectionListener.onError();
                } else {
                    setDeviceStatus(0);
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

}
