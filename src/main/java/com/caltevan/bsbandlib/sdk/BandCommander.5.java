package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.caltevan.bsbandlib.callback.ActivityDataListener;
import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.callback.SportsListListener;
import com.caltevan.bsbandlib.callback.SportsRecordListener;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class BandCommander {
    static final int RETRY_LIMIT = 3;
    static final int COMMAND_CODE = 4;
    private static BandCommander instance;
    // 16-byte key, placeholder value
    static final byte[] AUTH_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Results that must reach the main thread are posted through this handler.
     */
    Handler mainHandler;
    private PrefsCache stateListener;
    private BluetoothManager bluetoothManager;
    private UUID serviceUuid = null;
    private UUID notifyUuid = null;
    private UUID recvUuid = null;
    /**
     * Commands run in normal mode until the mode is switched. In MODE_REMOTE, the query methods
     * here reply CMD_STATUS_IN_REMOTE_MODE at once.
     */
    WorkMode mode = WorkMode.MODE_NORMAL_CMD;
    DeviceInfo activeCmd = null;
    private byte[] pendingData = null;
    /**
     * Every device command and every local parse in this class is queued here, never run on the
     * caller's thread.
     */
    ExecutorService executor;

    interface ConnectionListener {
        void onConnected();

        void onNotify(DevFuncUtil.DevFuncTable devFuncTable);

        void onDisconnected();

        void onReady();

        void onError();
    }

    interface BasicCallback {
        void onConnect(CommandStatus commandStatus);
    }

    interface ResultCallback {
        void onResult(CommandStatus commandStatus);
    }

    interface FlagCallback {
        void onResult(CommandStatus commandStatus, boolean z, boolean z2);
    }

    interface ValueCallback2 {
        void onValue(CommandStatus commandStatus, int i, int i2, int i3);
    }

    interface DeviceInfoCallback2 {
        void onResult(CommandStatus commandStatus, boolean z, int i, int i2, byte b, UUID uuid);
    }

    interface DeviceTimeCallback {
        void onTime(CommandStatus commandStatus, long j, TimeZone timeZone);
    }

    interface ConfigCallback {
        void onConfigResult(CommandStatus commandStatus, UserProfile userProfile);
    }

    interface BoolCallback {
        void onBool(CommandStatus commandStatus, boolean z);
    }

    interface InfoCallback {
        void onInfo(CommandStatus commandStatus, ReminderSettings reminderSettings);
    }

    interface AckCallback2 {
        void onAck(CommandStatus commandStatus);
    }

    interface CompletionListener {
        void onResult(CommandStatus commandStatus);
    }

    interface ClearCallback {
        void onFinish(CommandStatus commandStatus);
    }

    interface ServiceCallback {
        void onDataList(CommandStatus commandStatus, List<SportsRecord> list, List<TimedRecord> list2, SleepSummary sleepSummary);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus commandStatus, ArrayList<Byte> arrayList);
    }

    interface RawBytesCallback {
        void onResult(CommandStatus commandStatus, ArrayList<Byte> arrayList);
    }

    interface AckListener {
        void onResult(CommandStatus commandStatus);
    }

    private interface ResponseCallback {
        void onResponse(CommandStatus commandStatus, CmdItem cmdItem);
    }

    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;
        
        static final byte CODE_NORMAL = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;

        private byte code = CODE_NORMAL;

        byte getCode() {
            return this.code;
        }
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
     * Polls every 10 ms while running is true and Bluetooth is ready, and restarts the scan each
     * time elapsedMs reaches timeoutMs. With the default 3000 ms, that is one restart every 300
     * polls. Only the sleeps are counted, so time spent inside restartScan stretches each cycle.
     */
    private class ScanLoop implements Runnable {
        private int elapsedMs;
        private final int intervalMs;
        private boolean running;
        private int timeoutMs;

        ScanLoop() {
            this.timeoutMs = 3000;
            this.intervalMs = 10;
            this.elapsedMs = 0;
            this.running = true;
        }

        ScanLoop(int timeout) {
            this.timeoutMs = 3000;
            this.intervalMs = 10;
            this.elapsedMs = 0;
            this.running = true;
            // The timeout is clamped to at least one polling interval. A zero or negative value
            // would otherwise restart the scan on every poll.
            this.timeoutMs = Math.max(10, timeout);
        }

        @Override
        public void run() {
            // The first scan starts as soon as the loop runs, before any wait, and the counter
            // restarts from zero.
            BandCommander.this.restartScan(BandCommander.this.scanCallback);//再次开扫
            this.elapsedMs = 0;
            try {
                // The loop also stops when Bluetooth stops being ready, without a final restart.
                while (this.running && BandCommander.this.isBluetoothReady()) {
                    if (this.elapsedMs >= this.timeoutMs) {
                        this.elapsedMs = 0;
                        //超时，重新扫描
                        BandCommander.this.restartScan(BandCommander.this.scanCallback);
                        // After every timed restart the device status is set to 1 again.
                        BandCommander.this.setDeviceStatus(1);
                    }
                    this.elapsedMs += 10;
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
