package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Queues band commands on the executor and reports each result through a listener, mostly by
 * posting to mainHandler. The synchronized methods only serialize the queuing; the command
 * exchange itself runs later on an executor thread.
 */
public class BSBandCore {

    static final int STATE_SCANNING = 1;
    static final int STATE_BOUND = 4;

    // 全局设备状态
    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_NORMAL = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;
        private byte code = CODE_NORMAL;

        byte getValue() {
            return code;
        }
    }

    static UUID serviceUuid = null;
    static UUID writeCharUuid = null;
    static UUID notifyCharUuid2 = null;

    // 16-byte key, placeholder value
    static final byte[] authKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    Handler mainHandler;
    ExecutorService executor;
    private BluetoothGattCallback gattCallback;

    /**
     * The two-byte id from the last successful switchSE enable, from 0 to 65535. It is set back to
     * null when a disable succeeds and is left unchanged by failed calls.
     */
    private Integer cachedId = null;

    interface BSGetAlarmInternalListener
    {
        void onGetAlarm(EnumCmdStatus status, BSBandInfo bandInfo);
    }




    interface BSApduInternalListener
    {
        void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> resp);
    }

    /**
     * Sends the caller's payload as built, with no checksum added, using command bytes 0x01, 0x01,
     * 0x04 and the caller's timeout. Every path that reports does so on the main thread, and the
     * listener may be null.
     */
    synchronized void sendApdu(final ArrayList<Byte> payload, final int timeoutMs, final BSApduInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The mode is read when the task runs on the executor, not when sendApdu is
                // called. A mode change in between therefore affects requests that are already
                // queued.
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x01, (byte)0x04, payload, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    // Only these two exception types post a callback. For any other type the task
                    // returns here and the listener is never called.
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                // Copied into a final local so the anonymous Runnables below can capture it.
                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, respCmd.getPayload());
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAPDU_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                        }
                    });
                }
            }
        });
    }

    interface BSSetLocBroadcastSwitchInternalListener
    {
        void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int interval, int freq, byte vol);
    }

    /**
     * Builds an 8-byte request: 0x43 0x01, the enable flag, interval high and low bytes, frequency
     * high and low bytes, then volume. The success callback reports the values the band echoes
     * back, not the ones passed in.
     */
    synchronized void setLocBroadcastSwitch(final boolean enable, final int interval, final int freq, final byte vol, final BSSetLocBroadcastSwitchInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false, 0, 0, (byte)0);
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x43);
                payload.add((byte)0x01);
                payload.add(enable ? (byte)0x01 : (byte)0x00);
                // Interval and frequency are clamped to 1..100, so the high byte is always 0x00.
                // For example, 250 is sent as 0x00 0x64 (100), and 0 or any negative value is sent
                // as 0x00 0x01.
                int _interval = Math.min(100, Math.max(interval, 1));
                int _freq = Math.min(100, Math.max(freq, 1));
                // Volume is clamped to 1..9, so a negative byte argument is sent as 1 and 12 is
                // sent as 9.
                byte _vol = (byte)(Math.min(9, Math.max(vol, 1)) & 0xFF);
                payload.add((byte)((_interval >> 8) & 0xFF));
                payload.add((byte)(_interval & 0xFF));
                payload.add((byte)((_freq >> 8) & 0xFF));
                payload.add((byte)(_freq & 0xFF));
                payload.add(_vol);

                CmdItem item = null;
                try {
                    // This uses sub-byte 0x00 with a fixed 5000 ms timeout, where sendApdu uses
                    // 0x01 and the caller's timeout.
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, 0, 0, (byte)0);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, 0, 0, (byte)0);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, 0, 0, (byte)0);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    final boolean respEnable = (((int)respCmd.getPayload().get(2)) & 0xFF) == 1;
                    // The reply is read at the same offsets as the request: flag at 2, interval at
                    // 3-4, frequency at 5-6 and volume at 7. A successful reply must therefore
                    // hold at least 8 entries.
                    final int respInterval = respCmd.getPayload().get(3) << 8 | respCmd.getPayload().get(4);
                    final int respFreq = respCmd.getPayload().get(5) << 8 | respCmd.getPayload().get(6);
                    final byte respVol = (byte)(((int)respCmd.getPayload().get(7)) & 0xFF);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, respEnable, respInterval, respFreq, respVol);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, 0, 0, (byte)0);
                        }
                    });
                }
            }
        });
    }

    interface BSSeInternalListener
    {
        void onSwitchSE_Async(EnumCmdStatus status, boolean enable);
    }

    /**
     * Sub-command byte 0x02 enables and 0x01 disables, with no payload. A successful enable must
     * return exactly two payload bytes, which become cachedId. A successful disable clears
     * cachedId whatever the reply holds.
     */
    synchronized void switchSE(final boolean enable, final int timeoutMs, final BSSeInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, false);
                        }
                    });
                    return;
                }

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x01, enable ? (byte)0x02 : (byte)0x01, null, timeoutMs);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    if (enable) {
                        // Both the null check and the length check happen before getPayload() is
                        // indexed. This keeps a short or empty reply from reaching the
                        // get(0)/get(1) calls below.
                        if (respCmd.getPayloadBytes() == null || respCmd.getPayloadBytes().length != 2) {
                            // payload数量不正确
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, enable);
                                }
                            });
                            // Returning here skips the success post, and cachedId keeps its
                            // earlier value.
                            return;
                        }
                        // The masks stop sign extension. Bytes 0x12, 0x34 give 0x1234 (4660), and
                        // 0xFF, 0xFF give 65535 rather than -1.
                        cachedId = ((((int)respCmd.getPayload().get(0)) << 8) & 0xFF00) | (((int)respCmd.getPayload().get(1)) & 0xFF);
                    } else {
                        cachedId = null;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                // 设置成功
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, enable);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * The connection is checked first, then the mode, both on the executor thread; either failure
     * reports (false, false). The request is 0x3F 0x05 plus the flag. The first callback argument
     * says whether the band's reported state matches the request, and the second gives that state.
     */
    synchronized void switchWeChat(final boolean enable, final BSOnWeChatSwitchListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // In this branch the listener is called without a null check.
                if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
                {
                    // 设备未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSwitchWeChat(false, false);
                        }
                    });
                    return;
                }

                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    // 远程调试模式不支持该操作
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            if (listener != null)
                                listener.onSwitchWeChat(false, false);
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x3F);
                payload.add((byte)0x05);
                payload.add((byte)(enable ? 0x01 : 0x00));

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onSwitchWeChat(false, false);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onSwitchWeChat(false, false);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            listener.onSwitchWeChat(false, enable);
                        }
                    });
                } else if (respCmd.isSuccess()) {
                    // 设置成功
                    final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                    final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                    final int state = ((int)respCmd.getPayload().get(2)) & 0xFF;
                    // The band echoes the command and sub-command. A mismatch is reported as
                    // failure with the requested flag, not the band's state.
                    if (cmd != 0x3F || cmdSub != 0x05)
                    {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSwitchWeChat(false, enable);
                            }
                        });
                    }
                    else
                    {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This parses as (state == 1) == enable. With enable false and
                                // state 0 the call is (true, false). With enable true and state 0
                                // it is (false, false).
                                listener.onSwitchWeChat(state == 1 == enable, state == 1);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSwitchWeChat(false, enable);
                        }
                    });
                }
            }
        });
    }

    /**
     * When routeToMain is false, the listener runs directly on the executor thread, but only for
     * the not-connected, success and bad-reply outcomes. The remote-mode and exception paths
     * always post to mainHandler.
     */
    synchronized void getAlarm(final boolean routeToMain, final BSGetAlarmInternalListener listener)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode()))
                {
                    // 远程调试模式不支持该操作
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取失败
                            if (listener != null)
                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    });
                    return;
                }

                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0xAA);
                payload.add((byte)0x08);
                payload.add((byte)0x00);

                // Only this request gets a checksum appended here. The other commands in this
                // class send their payload exactly as built.
                CmdItem.appendChecksum(payload);

                CmdItem item = null;
                try {
                    // This uses a fixed 3000 ms timeout, shorter than the 5000 ms of the setter
                    // commands.
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 3000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 获取失败
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    if (routeToMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    // 获取失败
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            // 获取失败
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                    }
                } else {
                    if (respCmd.isSuccess()) {
                        // 获取成功
                        final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                        final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                        final int payloadLen = ((int)respCmd.getPayload().get(2)) & 0xFF;
                        // A valid reply starts with 0xAA, 0x88 and a length byte of 0x0D (13).
                        // Only then is the whole payload handed to BSBandInfo.fromBytes.
                        if (cmd == 0xAA && cmdSub == 0x88 && payloadLen == 0x0D) {
                            final BSBandInfo bandInfo = new BSBandInfo();
                            if (bandInfo.fromBytes(respCmd.getPayload())) {
                                if (!routeToMain) {
                                    if (listener != null)
                                        listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bandInfo);
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, bandInfo);
                                        }
                                    });
                                }
                                // This return keeps the shared failure report below from also
                                // firing after a success.
                                return;
                            }
                        }
                    }

                    // This is reached for a failed status, a wrong header or length byte, or a
                    // fromBytes result of false. All of these report RECV_INFO_INCORRECT.
                    if (routeToMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    // 获取失败
                                    listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        });
                    } else {
                        if (listener != null)
                            // 获取失败
                            listener.onGetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                    }
                }
            }
        });
    }


    /**
     * A null listener returns before anything is sent. The connection is checked on the calling
     * thread before queuing, unlike the other methods. This method does not check the device mode.
     */
    synchronized void setDisconnectAlarmSwitch(final boolean enabled, final BSDisconnectAlarmMode alarmMode,
            final BSSetDisconnectAlarmSwitchListener listener)
    {
        if (listener == null) {
            return;
        }

        if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED))
        {
            // Even though the check ran on the calling thread, the not-connected result is still
            // posted, so the listener always runs on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                }
            });
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 设置防丢器状态报文 43 0x04 0x00/0x01 时间
                ArrayList<Byte> payload = new ArrayList<Byte>();
                payload.add((byte)0x43);
                payload.add((byte)0x04);
                payload.add(enabled ? (byte)0x01 : (byte)0x00);
                // Only the low 8 bits of getTime() are sent. For example, 300 goes out as 0x2C
                // (44).
                payload.add((byte)alarmMode.getTime());

                CmdItem item = null;
                try {
                    item = sendCommand((byte)0x01, (byte)0x00, (byte)0x04, payload, 5000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch(e.getExceptionType())
                    {
                        case EXCEPTION_TYPE_TIMEOUT:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 设置失败
                                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, false, null);
                                }
                            });
                            break;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null)
                                        // 设置失败
                                        listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, false, null);
                                }
                            });
                            break;
                    }
                    return;
                }

                final CmdItem respCmd = item;

                if (respCmd == null) {
                    // 未连接
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置失败
                            listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, false, null);
                        }
                    });
                } else {
                    if (respCmd.isSuccess()) {
                        final int cmd = ((int)respCmd.getPayload().get(0)) & 0xFF;
                        final int cmdSub = ((int)respCmd.getPayload().get(1)) & 0xFF;
                        // Only a reply echoing 0x43 0x04 counts as success. Anything else falls
                        // through to the RECV_INFO_INCORRECT post below.
                        if (cmd == 0x43 && cmdSub == 0x04)
                        {
                            final boolean _enabled = (((int)respCmd.getPayload().get(2)) & 0xFF) == 1;
                            final int alarmType = ((int)respCmd.getPayload().get(3)) & 0xFF;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 设置成功，回报的模式总是默认模式
                                    listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,
                                            _enabled, BSDisconnectAlarmMode.DISCONN_ALARM_MODE_DEFALUT);
                                }
                            });
                            // This return prevents the failure post below from also running after
                            // a success.
                            return;
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 设置失败
                            listener.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, false, null);
                        }
                    });
                }
            }
        });
    }
}
