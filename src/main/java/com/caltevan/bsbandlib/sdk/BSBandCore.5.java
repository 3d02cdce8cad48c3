package com.caltevan.bsbandlib.sdk;
import android.os.Handler;

import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.exception.CmdException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class BSBandCore {
    final static int STATE_SCANNING = 1;

    /**
     * 设备工作模式
     */
    enum DeviceMode {
        MODE_NORMAL_CMD, //设备处于标准模式
        MODE_REMOTE; //设备处于遥控模式

        byte getValue() {
            return code;
        }

        static final byte CODE_NORMAL = 0x00;
        static final byte CODE_REMOTE = 0x01;
        static final byte CODE_RESERVED = 0x02;

        private byte code = 0;
    }

    static final byte[] authKey = new byte[16]; //密钥占位符
    static UUID serviceUuid = null;
    static UUID notifyCharUuid2 = null;
    /**
     * This must be assigned before any command method is called, because every command is
     * submitted here.
     */
    ExecutorService executor;                                   //嵌入式系统命令执行响应线程池
    /**
     * Every listener callback is posted through this handler, so listeners run on its thread and
     * never on the executor thread.
     */
    Handler mainHandler;                                    //负责线程间消息传递

    /**
     * 切换DFU升级模式
     */
    synchronized void changeDfuMode(final BSChangeDfuModeInternalListener listener) {
        // The synchronized modifier covers only the submission to the executor. The command itself
        // runs later on an executor thread, and calls from several threads may interleave there.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Commands are sent only in MODE_NORMAL_CMD. In any other mode the listener gets
                // CMD_STATUS_IN_REMOTE_MODE and nothing is sent.
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener may be null; each posted callback checks it before
                            // calling.
                            if (listener != null) {
                                listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    // Unlike the clear and query commands, this payload gets no appendChecksum
                    // call.
                    ArrayList<Byte> params = new ArrayList<Byte>();
                    params.add((byte) 0xDF);
                    params.add((byte) 0xB6);
                    params.add((byte) 0xDA);
                    params.add((byte) 0x7E);
                    params.add((byte) 0x12);
                    params.add((byte) 0x11);
                    params.add((byte) 0xE5);
                    params.add((byte) 0x8B);
                    params.add((byte) 0xCF);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                    }
                    // The copy is needed because the anonymous Runnables can capture only
                    // effectively final locals, and cmdItem is reassigned inside the try block.
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    } else if (finalCmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    } else {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 切换DFU升级模式
     */
    interface BSChangeDfuModeInternalListener {
        /**
         * Called on the mainHandler thread with the outcome of the mode switch.
         */
        void onChangeDfuMode(EnumCmdStatus code);
    }


    /**
     * 清除实时运动数据
     */
    synchronized void clearActualSportData(final BSClearActualSportDataInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x50); //运动指令
                    payload.add((byte) 0x02);
                    CmdItem.appendChecksum(payload);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                        // Only the two listed exception types produce a callback. Any other type
                        // returns without notifying the listener.
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                // This return keeps control from reaching the null-result branch
                                // below, which would post a second callback.
                                return;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    // Final copy for capture by the Runnables below, for the same reason as in
                    // changeDfuMode.
                    final CmdItem finalCmdItem = cmdItem;
                    // A null result with no exception is reported as
                    // CMD_STATUS_DEVICE_NOT_CONNECTED.
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });

                    } else if (finalCmdItem.isSuccess()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                }
                            }
                        });

                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });

                    }
                }
            }
        });
    }


    /**
     * 清除实时运动数据
     */
    interface BSClearActualSportDataInternalListener {
        /**
         * Called once per request on the mainHandler thread, unless an unlisted exception type
         * ends the task first.
         */
        void onClearActualSportData(EnumCmdStatus code);
    }

    /**
     * 清除健康数据
     */
    synchronized void clearHealthData(final BSClearHealthDataInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0xAA); //清除数据
                    payload.add((byte) 0x14);
                    payload.add((byte) 0x00);

                    CmdItem.appendChecksum(payload);

                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();
                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        //命令没有回应(可能设备未连接)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {


                        // A null payload list is not guarded here; the reads below assume a reply
                        // is present when isSuccess() is true.
                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            int payload2 = finalCmdItem.getPayload().get(2) & 0xff;
                            // Success requires the reply to start with exactly 0xAA, 0x94, 0x00.
                            // Any other reply, or one shorter than 3 bytes before the check, falls
                            // through to CMD_STATUS_RECV_INFO_INCORRECT.
                            if (payload0 == 0xAA && payload1 == 0x94 && payload2 == 0x00) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (listener != null) {
                                            listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);

                                        }
                                    }
                                });
                                // Returning here skips the fallback post below, so the listener is
                                // called exactly once.
                                return;
                            }

                        }
                        // Reached when isSuccess() is false or when the reply header does not
                        // match.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onClearHealthData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * 清除健康数据
     */
    interface BSClearHealthDataInternalListener {
        /**
         * Called once per request on the mainHandler thread, unless an unlisted exception type
         * ends the task first.
         */
        void onClearHealthData(EnumCmdStatus code);
    }


    /**
     * 获取显示在屏幕上的系统实时数据
     */
    synchronized void getActualSportData(final BSGetActualSportDataInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // A value of -1 in every slot marks a failure status that carries
                                // no data.
                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,-1,-1,-1);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> payload = new ArrayList<>();
                    payload.add((byte) 0x50); //运动指令
                    payload.add((byte) 0x01); //查询
                    CmdItem.appendChecksum(payload);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01,
                                (byte) 0x00,
                                (byte) 0x04,
                                payload,
                                5000);
                    } catch (CmdException e) {
                        e.printStackTrace();

                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,-1,-1,-1);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,-1,-1,-1);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        //命令没有回应(可能设备未连接)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,-1,-1,-1);
                                }
                            }
                        });
                    } else {
                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            // A successful reply must echo 0x50, 0x01; any other header falls
                            // through to CMD_STATUS_RECV_INFO_INCORRECT.
                            if (payload0 == 0x50 && payload1 == 0x01) {
                                // 小端序4字节整数
                                final int value1 = finalCmdItem.getPayload().get(2) & 0xff | finalCmdItem.getPayload().get(3) << 8 &0xff00 |  finalCmdItem.getPayload().get(4) << 16&0x00ff0000 | finalCmdItem.getPayload().get(5) << 24 & 0xff000000;
                                // Same little-endian decoding for payload bytes 6 to 9, so the
                                // reply must hold at least 10 bytes. A shorter reply throws
                                // IndexOutOfBoundsException inside the executor task, and no
                                // callback is posted.
                                final int value2 = finalCmdItem.getPayload().get(6) & 0xff | finalCmdItem.getPayload().get(7) << 8 &0xff00 |  finalCmdItem.getPayload().get(8) << 16&0x00ff0000 | finalCmdItem.getPayload().get(9) << 24 & 0xff000000;
                                // The payload length is logged before the 14-byte check that
                                // decides whether value3 is decoded.
                                Logger.log("BSBandCore","doGetShowingSportData--->info len="+finalCmdItem.getPayload().size());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The length is checked inside the posted Runnable, on the
                                        // handler's thread. Only a payload of exactly 14 bytes
                                        // yields value3; any other length reports value1 and
                                        // value2 with value3 = -1.
                                        if (finalCmdItem.getPayload().size() == 14/*运动数据协议长度为14*/) {
                                            // Bytes 10 to 13 are read only after the size check
                                            // above, so they are never read past the end of a
                                            // shorter reply.
                                            final int value3 = finalCmdItem.getPayload().get(10) & 0xff | finalCmdItem.getPayload().get(11) << 8 &0xff00 |  finalCmdItem.getPayload().get(12) << 16&0x00ff0000 | finalCmdItem.getPayload().get(13) << 24 & 0xff000000;

                                            if(listener != null) {
                                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,value1, value2, value3);
                                            }
                                        }else{
                                            if(listener != null) {
                                                listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,value1, value2, -1);
                                            }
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
                                    listener.onGetActualSportData(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,-1,-1,-1);
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    interface BSGetActualSportDataInternalListener {
        /**
         * A value of -1 means the value was not supplied. value3 is -1 whenever the reply is not
         * exactly 14 bytes, even on success.
         */
        void onGetActualSportData(EnumCmdStatus code, int value1, int value2, int value3);
    }



    /**
     * 获取ANCS开关(Apple的通知通道)
     */
    synchronized void getAncsSwitch(final BSGetAncsSwitchInternalListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!DeviceMode.MODE_NORMAL_CMD.equals(getDeviceMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_IN_REMOTE_MODE,false,false);
                            }
                        }
                    });
                } else {
                    // No appendChecksum call is made here, unlike the sport and health commands.
                    ArrayList<Byte> params = new ArrayList<Byte>();
                    params.add((byte) 0x3A);
                    params.add((byte) 0x87);
                    CmdItem cmdItem = null;
                    try {
                        cmdItem = sendCommand((byte) 0x01, (byte) 0x00, (byte) 0x04, params, 5000);
                    } catch (CmdException e) {
                        e.printStackTrace();

                        switch (e.getType()) {
                            case EXCEPTION_TYPE_TIMEOUT: {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT,false,false);
                                        }
                                    }
                                });
                                return;
                            }
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_TIMEOUT,false,false);
                                        }
                                    }
                                });
                                return;
                            default:
                                return;
                        }
                    }
                    final CmdItem finalCmdItem = cmdItem;
                    if (finalCmdItem == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED,false,false);
                                }
                            }
                        });
                    } else {

                        boolean isSuccess = finalCmdItem.isSuccess();
                        if (isSuccess) {
                            int payload0 = finalCmdItem.getPayload().get(0) & 0xff;
                            int payload1 = finalCmdItem.getPayload().get(1) & 0xff;
                            // This is read before the header check on the next line, so any
                            // successful reply must carry at least 3 payload bytes, even one with
                            // the wrong header.
                            final int result = finalCmdItem.getPayload().get(2) & 0xff;
                            // The reply must echo 0x3A, 0x87; otherwise control falls through to
                            // CMD_STATUS_RECV_INFO_INCORRECT.
                            if (payload0 == 0x3A && payload1 == 0x87) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Maps the reply byte to (callSwitch, messageSwitch): 0
                                        // gives both off, 1 both on, 2 call on and message off, 3
                                        // call off and message on. Any other value posts no
                                        // callback at all.
                                        switch (result) {
                                            case 0:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,false,false);
                                                }
                                                break;
                                            case 1:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,true,true);
                                                }
                                                break;
                                            case 2:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,true,false);
                                                }
                                                break;
                                            case 3:
                                                if (listener != null) {
                                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED,false,true);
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
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT,false,false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    interface BSGetAncsSwitchInternalListener {
        /**
         * Both switches are also false on every failure status, so code must be checked before the
         * switches are read.
         */
        void onGetAncsSwitch(EnumCmdStatus code, boolean callSwitch, boolean messageSwitch);
    }


}
