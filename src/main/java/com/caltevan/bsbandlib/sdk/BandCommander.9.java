package com.caltevan.bsbandlib.sdk;

import android.os.Handler;
import com.caltevan.bsbandlib.ble.BleDevice;
import com.caltevan.bsbandlib.callback.ActivityListener;
import com.caltevan.bsbandlib.callback.ConfigListener;
import com.caltevan.bsbandlib.callback.EventListener;
import com.caltevan.bsbandlib.callback.OperationListener;
import com.caltevan.bsbandlib.callback.SwitchResultListener;
import com.caltevan.bsbandlib.callback.SwitchSettingListener;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.record.RecordSummary;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sends commands to the band and reports each outcome through a listener. Every public step only
 * queues work on the executor while holding this object's monitor; the request, the wait and the
 * reply parsing all run later on the executor thread, and most results are posted to mainHandler.
 */
public class BandCommander {
    static final int COMMAND_CODE = 4;
    Handler mainHandler;
    ExecutorService executor;
    static final byte[] AUTH_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private UUID uuid = null;
    BleDevice primaryDevice = null;
    BleDevice secondaryDevice = null;

    private interface CommandResultCallback {
        void onResult(CommandStatus status, CmdItem item);
    }

    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;
        static final byte CODE_NORMAL = 0x00;
        static final byte CODE_REMOTE = 0x01;
        static final byte CODE_RESERVED = 0x02;
        /**
         * The code is a field of the enum constant itself, so it is shared by everything holding
         * that constant and keeps the last value setMode wrote. It starts as 0x00, the same value
         * as CODE_NORMAL.
         */
        private byte code = 0x00;
        byte getCode() {
            return code;
        }
    }

    interface StatusCallback {
        void onStatus(CommandStatus status);
    }

    interface UuidSettingCallback {
        void onSetting(CommandStatus status, boolean enabled, int first, int second, byte flag, UUID uuid);
    }

    interface SettingCallback {
        void onSetting(CommandStatus status, boolean enabled, int first, int second, byte flag);
    }

    interface RecordCallback {
        void onRecords(CommandStatus status, List<RecordEntry> entries, List<RecordItem> items, RecordSummary summary);
    }

    interface ValuesCallback {
        void onValues(CommandStatus status, int first, int second, int third);
    }

    interface CompletionCallback {
        void onComplete(CommandStatus status);
    }

    interface DeviceInfoCallback {
        void onDeviceInfo(CommandStatus status, DeviceInfo info);
    }

    interface ValueResultCallback {
        void onValueResult(CommandStatus status, int first, int second, int third);
    }

    interface RawDataCallback {
        void onRawData(CommandStatus status, ArrayList<Byte> data);
    }

    interface RawReplyCallback {
        void onRawReply(CommandStatus status, ArrayList<Byte> data);
    }

    WorkMode mode = WorkMode.MODE_NORMAL_CMD;
    
    private ConfigListener configStore = null;
    
    private ReentrantLock lock2;
    /**
     * Wraps a RawFrame in the common 'C' header and sends it. This is refused while the band is in
     * remote mode, so raw frames only go out in normal command mode.
     */
    synchronized void sendCommand(final RawFrame command, final OperationListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (WorkMode.MODE_REMOTE.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onOperation(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }
                
                // A null frame is reported as ILLEGAL_ARGUMENTS, and nothing is sent.
                if (command == null) {
                    if (listener != null) {
                        listener.onOperation(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                    }
                    return;
                }
                
                // three header bytes followed by the frame's payload
                byte[] payload = new byte[3 + ((command.getPayload() == null) ? 0 : command.getPayload().length)];
                // 'C' is 67, the same leading byte every command in this class starts with.
                // Example: kind 0x1A with a 2-byte payload gives {67, 5, 0x1A, p0, p1}. A null
                // payload gives only the three header bytes.
                payload[0] = (byte)'C';
                payload[1] = 5;
                payload[2] = (byte)(command.getKind() & 0xFF);
                if (command.getPayload() != null){
                    System.arraycopy(command.getPayload(), 0, payload, 3 , command.getPayload().length);
                }
                
                CmdItem result = null;
                try {
                    // Every command here uses the arguments 1, 0x00, COMMAND_CODE and the same
                    // 5000 timeout value.
                    result = sendCommandAndWait((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payload, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onOperation(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onOperation(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    // Exception types other than timeout and parameter error end the task without
                    // any callback.
                    default:
                        return;
                    }
                }
                
                // A null result is reported as the device not being connected.
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onOperation(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    return;
                }
                
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOperation(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                    return;
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOperation(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    return;
                }
            }
        });
    }
    
    /**
     * Returns a snapshot taken under lock2. Callers act on that snapshot, and a concurrent setMode
     * may change the mode right after.
     */
    WorkMode getMode() {
        lock2.lock();
        WorkMode mode = this.mode;
        lock2.unlock();
        return mode;
    }
    
    /**
     * Writes the mode and its code under one lock2 hold, so getMode never sees one updated without
     * the other.
     */
    private void setMode(WorkMode mode, byte modeCode) {
        lock2.lock();
        this.mode = mode;
        this.mode.code = modeCode;
        lock2.unlock();
    }
    
    /**
     * Asks the band to enter a remote mode. A null mode, listener or configStore returns at once
     * with no callback. configStore is kept before the task runs, whatever the outcome turns out
     * to be.
     */
    synchronized void startRemoteMode(final RemoteControlTypes.RemoteMode mode, final ActivityListener listener, final ConfigListener configStore) {
        if (mode == null) {
            return;
        }
        
        if (listener == null) {
            return;
        }
        
        if (configStore == null) {
            return;
        }
        
        this.configStore = configStore;
        
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (WorkMode.MODE_REMOTE.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onActivity(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, mode);
                            }
                        }
                    });
                    return;
                }
                
                if (mode == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onActivity(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, null);
                            }
                        }
                    });
                    return;
                }
                
                // Payload {67, 2, 1, mode}. The third byte 1 means start; exitRemoteMode sends 0
                // in that position.
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)2));
                payloadList.add(Byte.valueOf((byte)1));
                payloadList.add(mode.getValue());
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                listener.onActivity(CommandStatus.CMD_STATUS_CMD_TIMEOUT, mode);
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                listener.onActivity(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, mode);
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onActivity(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, mode);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        // The reply must echo 67 and 2. A reply shorter than two bytes throws
                        // IndexOutOfBoundsException, which is caught below and reported as
                        // RECV_INFO_INCORRECT.
                        int receiveKey1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int receiveKey2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        if ((receiveKey1 == 67) && (receiveKey2 == 2)) {
                            // Only the photo mode switches local state to MODE_REMOTE. That state
                            // then blocks sendCommand, setAlarmConfig and queryAlarmConfig. Any
                            // other mode is reported as a success but leaves normal command mode
                            // in place.
                            switch (mode) {
                            case REMOTE_MODE_PHOTO:
                                setMode(WorkMode.MODE_REMOTE, WorkMode.CODE_REMOTE);
                                break;
                            default:
                                setMode(WorkMode.MODE_NORMAL_CMD, WorkMode.CODE_NORMAL);
                                break;
                            }
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onActivity(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, mode);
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
                            listener.onActivity(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                        }
                    });
                    return;
                }
                
                // Reached when the band reports failure or the echoed bytes do not match.
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onActivity(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, mode);
                    }
                });
            }
        });
    }
    
    /**
     * Leaves remote mode. This is a no-op success when the local state is already normal. Without
     * a successful getCommandStatus, it reports DEVICE_NOT_CONNECTED and sends nothing.
     */
    synchronized void exitRemoteMode(final EventListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                if (!getCommandStatus().equals(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEvent(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                    
                    return;
                } else if (WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEvent(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)2));
                payloadList.add(Byte.valueOf((byte)0));
                // The current code must be read before setMode overwrites it. For example, after
                // the photo mode this sends {67, 2, 0, 0x01}.
                payloadList.add(getMode().code);
                // Local state is reset before sending. A timeout, a missing result or a bad reply
                // therefore still leaves the commander in normal command mode.
                setMode(WorkMode.MODE_NORMAL_CMD, WorkMode.CODE_NORMAL);
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onEvent(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onEvent(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                }
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                        }
                    });
                    return;
                }
                
                if (result.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                        }
                    });
                    return;
                } else {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onEvent(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                        }
                    });
                    
                    return;
                }
            }
        });
    }
    
    /**
     * Turns the disconnect alarm on or off with the mode's timeout. The callback carries the state
     * the band echoes back, not the requested one.
     */
    synchronized void setAlarmConfig(final boolean on, final DisconnectAlarmMode mode, final SwitchSettingListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                // Any mode other than normal command mode blocks this call and is reported as
                // IN_REMOTE_MODE.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSetting(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                if (mode == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchSetting(CommandStatus.CMD_STATUS_ILLEGAL_ARGUMENTS, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte)(67));
                payloadList.add(Byte.valueOf((byte)4));
                payloadList.add(Byte.valueOf((byte) (on ? 0x01 : 0x00)));
                // The cast keeps only the low 8 bits of the timeout. For example, 30 is sent as
                // 30, while 300 is sent as 44.
                payloadList.add((byte)mode.getTimeoutSeconds());
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }                                
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }                                
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchSetting(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        int receiveKey1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int receiveKey2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        if ((receiveKey1 == 67) && (receiveKey2 == 4)) {
                            // Only an exact 0x01 in the reply counts as on; any other value is
                            // reported as off.
                            final boolean on = (result.getPayloadList().get(2).byteValue() & 0xff) == 0x01;
                            
                            // read to check the reply length; the reported mode is always the default one
                            final int valueInSeconds = result.getPayloadList().get(3).byteValue() & 0xff;
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onSwitchSetting(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, DisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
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
                            listener.onSwitchSetting(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                    return;
                }
                
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onSwitchSetting(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                    }
                });
            }
        });
    }
    
    /**
     * Reads the disconnect alarm state from the band. As with setting it, this only runs in normal
     * command mode.
     */
    synchronized void queryAlarmConfig(final SwitchResultListener listener) {
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSwitchResult(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, false, null);
                            }
                        }
                    });
                    
                    return;
                }
                
                ArrayList<Byte> payloadList = new ArrayList<Byte>();
                payloadList.add((byte) 67);
                // 132 does not fit a signed byte and is stored as -124. The reply check masks with
                // 0xff, so it compares against 132 as sent.
                payloadList.add((byte)132);
                
                CmdItem result = null;
                try {
                    result = sendCommand((byte) 1, (byte) 0x00, (byte)COMMAND_CODE, payloadList, 5000);
                } catch (CommandException e) {
                    
                    e.printStackTrace();
                    switch (e.getType()) {
                    case EXCEPTION_TYPE_TIMEOUT:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }
                            }
                        });
                        return;
                    case EXCEPTION_TYPE_PARAMS_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }
                            }
                        });
                        return;
                    default:
                        return;
                    }
                }
                
                if (result == null) {
                    mainHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            listener.onSwitchResult(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                    return;
                }
                
                try {
                    if (result.isSuccess()) {
                        int keyCode1 = result.getPayloadList().get(0).byteValue() & 0xff;
                        int keyCode2 = result.getPayloadList().get(1).byteValue() & 0xff;
                        // 'C' is 67, the same first byte the request carries.
                        if ((keyCode1 == 'C') && (keyCode2 == 132)) {
                            final boolean on = (result.getPayloadList().get(2).byteValue() & 0xff) == 0x01;
                            // read to check the reply length; the reported mode is always the default one
                            final int value = result.getPayloadList().get(3).byteValue() & 0xff;
                            mainHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    listener.onSwitchResult(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, on, DisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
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
                            listener.onSwitchResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                    return;
                }
                
                mainHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        listener.onSwitchResult(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                    }
                });
            }
        });
    }
    
}
