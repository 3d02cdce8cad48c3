package com.caltevan.bsbandlib.sdk;
import android.os.Handler;
import android.text.format.Time;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.utils.AttrUtil;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * BSBand蓝牙手环类（核心类）
 *
 */
public class BSBandCore {

    /**
     * Static, so every instance shares this constant.
     */
    static final int STATE_SCANNING = 1;

    // 16 字节密钥
    static final byte[] KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * These UUIDs are static, so every BSBandCore instance shares them. They stay null until
     * assigned.
     */
    static UUID serviceUuid = null;
    static UUID writeCharUuid = null;
    static UUID notifyCharUuid = null;

    /**
     * sendItemList builds a frame only while this equals 4.
     */
    private int cmdState = 0;

    ExecutorService executor;

    BSDevFuncManager.BSDevFunc devFunc = null;
    int protocolVersion = 0x07d3;

    /**
     * 设备模式
     */
    enum DeviceMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;

        static final byte CODE_NORMAL = 0x0;
        static final byte CODE_REMOTE = 0x1;
        static final byte CODE_RESERVED = 0x2;

        /**
         * Each enum constant is a single shared instance, so this code is shared by everyone using
         * that constant. It starts as CODE_NORMAL.
         */
        private byte code = CODE_NORMAL;

        byte getValue() {
            return code;
        }
    }

    Handler mainHandler;

    /**
     * The result is always posted through mainHandler, so it arrives on the main thread.
     */
    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }

    /**
     * 停止提醒来电
     */
    synchronized void stopNoticeCall(final BSStopNoticeCallInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Normal commands are refused while the band is in remote mode. The listener gets
                // IN_REMOTE_MODE and nothing is sent.
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                ArrayList<Byte> listByte = new ArrayList<Byte>();
                listByte.add((byte) 0xBB);
                listByte.add((byte) 0x02);
                listByte.add((byte) 0x0);
                // The payload length byte must match the number of payload bytes that follow it:
                // here one byte, 0x0.
                listByte.add((byte) 0x1);// payLoadLen

                listByte.add((byte) 0x0);// payLoad

                CmdItem recvCmd = null;
                try {
                    // Every command here uses the same header values as sendItemList: opcode 0x01,
                    // type 0x00, param 0x04. Only the payload and the wait limit differ.
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        // Other error types end the task without ever calling the listener.
                        default:
                            return;
                    }
                }

                // A null reply with no exception is reported as a lost connection.
                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Which thread the result arrives on depends on setAlarm's reportDisconnect flag.
     */
    interface BSSetAlarmInternalListener {
        void onSetAlarm(EnumCmdStatus option);
    }


    /**
     * 设置闹钟信息
     *
     * @param reportDisconnect true,表示回调通过主线程 Handler 投递;
     *
     *            false,表示在工作线程中直接回调
     */
    synchronized void setAlarm(final BSBandInfo bandInfo, final boolean reportDisconnect, final BSSetAlarmInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // The alarm payload comes entirely from bandInfo.toBytes(). A null bandInfo fails
                // inside the worker task rather than in the caller.
                ArrayList<Byte> listByte = bandInfo.toBytes();
                // The checksum goes on after every payload byte is in place. The hand-built stop
                // and notice frames carry none.
                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    // When true, every result is posted to the main thread. When false, the
                    // no-reply and bad-reply results are delivered directly on the executor
                    // thread. The remote-mode guard and the exception branches always post to the
                    // main thread, whatever this flag says.
                    if (reportDisconnect) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else if (!reportDisconnect && listener != null) {
                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                    }
                } else {
                    if (recvCmd.isSuccess()) {
                        // A successful reply is accepted only if its payload starts with AA 86 0D.
                        // Otherwise control falls through to RECV_INFO_INCORRECT below.
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;
                        if (byte0 == 0xAA && byte1 == 0x86 && byte2 == 0x0D) {
                            if (!reportDisconnect) {
                                if (listener != null) {
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    if (reportDisconnect) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        });
                    } else if (!reportDisconnect && listener != null) {
                        listener.onSetAlarm(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                    }
                }
            }
        });
    }

    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }

    /**
     * 设置提醒来电
     */
    synchronized void noticeCall(final String phoneNumber, final BSNoticeCallInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // call state
                ArrayList<Byte> listbyte = new ArrayList<Byte>();
                listbyte.add((byte) 0xBB);
                listbyte.add((byte) 0x00);
                listbyte.add((byte) 0x00);// param4
                listbyte.add((byte) 0x01);// payLoadLen
                listbyte.add((byte) 0x00);// payLoad

                // An all-digit number adds nothing after the fixed five-byte header. Any other
                // text adds the type byte 0x04, then a length byte, then its dot-matrix bitmap.
                if (!AttrUtil.isAllNumber(phoneNumber)) {//非数字
                    // 点阵数据，最多取前 6 个字符
                    listbyte.add((byte) 0x04);
                    // At most the first six characters are rendered. For example, "Mom calling" is
                    // sent as "Mom ca".
                    String text = phoneNumber.length() > 6 ? phoneNumber.substring(0, 6) : phoneNumber;
                    ArrayList<Byte> telData = getDotMatrix(text);
                    // The length is cast to a single byte, so only the low 8 bits of the bitmap
                    // size are sent. A bitmap of 300 bytes would be announced as 44.
                    listbyte.add((byte) telData.size());
                    // Inserting at index size() appends the bitmap after the length byte.
                    listbyte.addAll(listbyte.size(), telData);
                }

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listbyte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onNoticeCall(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    interface BSSetUserInfoInternalListener {
        void onSetUserInfo(EnumCmdStatus status);
    }

    /**
     * 发送用户信息
     */

    synchronized void setUserInfo(final BSUserInfo userInfo, final BSSetUserInfoInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // A null userInfo fails inside the worker task, so the listener is never called.
                ArrayList<Byte> listByte = userInfo.toBytes();
                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }
                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;
                        // The user info is confirmed only by a reply starting with AA 85 0E. Any
                        // other payload is reported as RECV_INFO_INCORRECT.
                        if (byte0 == 0xAA && byte1 == 0x85 && byte2 == 0x0E) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetUserInfo(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }

    private BSRemoteEventListener remoteEventListener = null;

    /**
     * 进入设备遥控模式
     */
    synchronized void enterRemoteMode(final BSRemoteMode.RemoteMode remoteMode, final BSEnterRemoteModeListener listener,
                                      final BSRemoteEventListener eventListener) {
        // A null argument ends the call silently, with no callback. Because of these checks, the
        // callbacks below can call listener without a null test.
        if (remoteMode == null)//参数异常
            return;

        if (listener == null)//参数异常
            return;

        if (eventListener == null)//参数异常
            return;

        // The connection is checked on the caller's thread, before anything is queued. A
        // disconnected device is reported without queuing the command.
        if (!getConnectionStatus().equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, remoteMode);
                }
            });
            return;
        }

        // The event listener is stored before the command is sent, so it stays in place even if
        // entering remote mode fails.
        remoteEventListener = eventListener;

        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Byte> listByte = new ArrayList<>();
                listByte.add((byte) 0x43);
                listByte.add((byte) 0x02);
                listByte.add((byte) 0x01);
                listByte.add(remoteMode.getMode());

                CmdItem recvCmd = null;

                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 5_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT, remoteMode);
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT, remoteMode);
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, remoteMode);
                        }
                    });
                    return;
                }

                if (recvCmd.isSuccess()) {
                    int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                    int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                    // The device acknowledges by echoing the first two command bytes, 0x43 0x02.
                    if (byte0 == 0x43 && byte1 == 0x02) {
                        // Only the photo mode moves the core into MODE_REMOTE. Every other mode,
                        // though acknowledged, leaves it in MODE_NORMAL_CMD, so the normal
                        // commands stay usable.
                        switch (remoteMode) {
                            case REMOTE_MODE_PHOTO:
                                setDeviceModeValue(DeviceMode.MODE_REMOTE, DeviceMode.CODE_REMOTE);
                                break;
                            default:
                                setDeviceModeValue(DeviceMode.MODE_NORMAL_CMD, DeviceMode.CODE_NORMAL);
                                break;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, remoteMode);
                            }
                        });
                        return;
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT, remoteMode);
                    }
                });
            }
        });
    }




    interface BSSetTimeInternalListener {
        /**
         * 时间设置回调
         *
         * @param status 时间设置回调状态
         */
        void onSetDeviceTime(EnumCmdStatus status);
    }

    /**
     * 设置设备时间
     */
    synchronized void setDeviceTime(final BSSetTimeInternalListener listener) {
        // 返回执行状态值
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                    return;
                }

                // The local timezone is used, so the band shows the phone's wall-clock time rather
                // than UTC.
                Time t = new Time(Time.getCurrentTimezone());// 获取Android手机时区
                t.setToNow(); // 取得系统时间
                // Only two digits of the year are kept. For example, 2024 % 100 = 24, which the
                // BCD step below sends as 0x24.
                int year = t.year % 100;
                int month = t.month + 1;
                int day = t.monthDay;
                // Time.weekDay counts Sunday as 0, so Monday becomes 0 here and Sunday becomes -1.
                int week = t.weekDay - 1;
                int hour = t.hour; // 0-23
                int minute = t.minute;
                int second = t.second;

                Logger.d("BSBandCore", "setBandTime--->" + year + " " + month + " " + day + " " + hour + " " + minute + " "
                        + second + " " + week);

                ArrayList<Byte> listByte = new ArrayList<Byte>();
                listByte.add((byte) 0xAA);
                listByte.add((byte) 0x0A);
                listByte.add((byte) 0x07);

                // 十进制数值按十六进制解析，即 BCD 编码
                listByte.add(Byte.parseByte(Integer.toString(year), 16));
                // Each field is sent as BCD by reading its decimal digits as hex. For example,
                // December is month 12, which is parsed as "12" in base 16 and sent as 0x12. Every
                // field stays at 0x61 or below, so parseByte never exceeds the byte range.
                listByte.add(Byte.parseByte(Integer.toString(month), 16));
                listByte.add(Byte.parseByte(Integer.toString(day), 16));
                listByte.add(Byte.parseByte(Integer.toString(hour), 16));
                listByte.add(Byte.parseByte(Integer.toString(minute), 16));
                listByte.add(Byte.parseByte(Integer.toString(second), 16));
                // For Sunday, week is -1. "-1" parsed in base 16 is the byte -1, which goes on the
                // wire as 0xFF.
                listByte.add(Byte.parseByte(Integer.toString(week), 16));

                // The checksum is added only after all seven BCD fields, so no field may be
                // appended after this call.
                CmdItem.appendChecksum(listByte);

                CmdItem recvCmd = null;
                try {
                    recvCmd = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, listByte, 3_000);
                } catch (CmdException e) {
                    e.printStackTrace();
                    switch (e.getErrorType()) {
                        case EXCEPTION_TYPE_TIMEOUT:
                            // 指令发送超时
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;

                        case EXCEPTION_TYPE_PARAMS_ERROR:
                            // 参数错误
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                    }
                                }
                            });
                            return;

                        default:
                            return;
                    }
                }

                if (recvCmd == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                            }
                        }
                    });
                } else {
                    if (recvCmd.isSuccess()) {
                        int byte0 = recvCmd.getPayload().get(0) & 0xFF;
                        int byte1 = recvCmd.getPayload().get(1) & 0xFF;
                        int byte2 = recvCmd.getPayload().get(2) & 0xFF;

                        // The device confirms the time only with the reply AA 8A 07: the command
                        // byte 0x0A with its top bit set (0x0A | 0x80 = 0x8A), followed by the
                        // length 7. Any other reply counts as RECV_INFO_INCORRECT, even when
                        // isSuccess() is true.
                        if (byte0 == 0xAA && byte1 == 0x8A && byte2 == 0x7) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                            return;
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 组装发给手环的命令帧
     */
    synchronized void sendItemList(ArrayList<Byte> listByte) {
        // The method silently does nothing unless Bluetooth is ready, cmdState is exactly 4 and
        // the list is non-null.
        if (!isBluetoothReady() || cmdState != 4 || listByte == null)
            return;

        CmdItem item = new CmdItem();
        item.setOpcode((byte) 0x01);
        item.setCmdType((byte) 0x00);

        // Each frame takes the next index. Its two bytes go into subType and param3, in that
        // order.
        byte[] indexBytes = nextFrameIndexBytes();

        item.setSubType(indexBytes[0]);
        item.setParam3(indexBytes[1]);
        item.setParam4((byte) 0x00);

        item.setParam5((byte) 0x04);
        item.setPayload(listByte);
        // Without a device function table, protocol 0 is used.
        item.buildFrame(devFunc != null ? devFunc.commProtocol : 0);
    }
}
