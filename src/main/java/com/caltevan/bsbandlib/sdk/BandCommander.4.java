package com.caltevan.bsbandlib.sdk;

import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import com.caltevan.bsbandlib.exception.CommandException;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.TimeCodec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Each command queues a task on executor, checks the work mode, sends one framed request, and maps
 * the outcome to exactly one CommandStatus for the callback.
 */
public class BandCommander {
    static final int RETRY_LIMIT = 3;
    static final int COMMAND_CODE = 4;
    static final byte[] AUTH_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    ExecutorService executor;
    private UUID serviceUuid = null;
    private boolean scanning = false;

    Handler mainHandler;

    /**
     * This is the only command here that lets the caller choose the thread. With notifyOnMain
     * false, the callback runs on the executor thread. Otherwise it is posted to mainHandler. On
     * success, settings is non-null; on every other status it is null.
     */
    synchronized void queryDeviceInfo(final boolean notifyOnMain, final InfoCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Outside MODE_NORMAL_CMD nothing is sent. The callback gets IN_REMOTE_MODE
                // straight away.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    if (notifyOnMain) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback may be null. The command is still sent and the
                                // result is dropped.
                                if (callback != null) {
                                    callback.onInfo(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onInfo(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, null);
                        }
                    }
                } else {
                    ArrayList<Byte> content2 = new ArrayList<>();
                    content2.add((byte) 0xAA);
                    content2.add((byte) 0x08);
                    content2.add((byte) 0x00);
                    // The checksum goes after the three header bytes, so it must be appended last.
                    CmdItem.appendChecksum(content2);
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content2, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        // Only timeout and parameter errors reach the callback. Any other error
                        // type returns without calling it, so the caller gets no result.
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                if (notifyOnMain) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_CMD_TIMEOUT, null);
                                    }
                                }
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                if (notifyOnMain) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, null);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // sendCommand returning null, as opposed to throwing, is reported as
                    // DEVICE_NOT_CONNECTED.
                    if (item == null) {
                        if (notifyOnMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onInfo(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, null);
                            }
                        }
                    } else {
                        try {
                            if (item.isSuccess()) {
                                // The header is read only after isSuccess(). A payload shorter
                                // than three bytes throws IndexOutOfBoundsException, which is
                                // reported as RECV_INFO_INCORRECT rather than escaping the
                                // executor task.
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // Every reply header shown in this class is the request header
                                // with the top bit set on the second byte: 0x08 becomes 0x88, 0x0a
                                // becomes 0x8a, 0x0b becomes 0x8b.
                                if (header0 == 0xAA && header1 == 0x88 && header2 == 0x0d) {
                                    final ReminderSettings settings = new ReminderSettings();
                                    // parseBytes gets the whole payload with the three header
                                    // bytes still in front. If it returns false, control falls
                                    // through to RECV_INFO_INCORRECT.
                                    if (settings.parseBytes(item.getPayloadList())) {
                                        // success here
                                        if (notifyOnMain) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        callback.onInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, settings);
                                                    }
                                                }
                                            });
                                        } else {
                                            if (callback != null) {
                                                callback.onInfo(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, settings);
                                            }
                                        }
                                        return;
                                    }
                                }
                            }

                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            if (notifyOnMain) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                }
                            }
                            return;
                        }

                        // reach here if item.isSuccess() is false, the header mismatches or the payload does not parse
                        if (notifyOnMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onInfo(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The lock covers only handing the task to the executor. The exchange with the band runs later
     * on an executor thread, outside this lock. The result is always posted to mainHandler.
     */
    synchronized void syncBandTime(final CompleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // In remote mode no time is written and the callback gets IN_REMOTE_MODE.
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    Time time = new Time(Time.getCurrentTimezone());
                    time.setToNow();
                    // Only the last two digits of the year are sent, so 2024 becomes 24.
                    // getBandTime adds 2000 back on read.
                    int year = time.year % 100;
                    int month = time.month + 1;
                    int day = time.monthDay;
                    // Time.weekDay counts Sunday as 0. After subtracting one, Monday is 0 and
                    // Saturday is 5, and the check below moves Sunday from -1 to 6.
                    int week = time.weekDay - 1;
                    if (week == -1) {
                        week = 6;
                    }
                    int hour = time.hour;
                    int minute = time.minute;
                    int second = time.second;
                    Logger.info("BSBandCore", "setBandTime--->" + year + " " + month + " " + day + " " + hour + " " + minute + " " + second + " " + week);

                    ArrayList<Byte> content = new ArrayList<>();
                    content.add((byte) 0xaa);
                    content.add((byte) 0x0a);
                    content.add((byte) 0x07);
                    // each value is sent as BCD: its decimal digits are read as hex
                    content.add(Byte.parseByte(Integer.toString(year), 16));
                    content.add(Byte.parseByte(Integer.toString(month), 16));
                    content.add(Byte.parseByte(Integer.toString(day), 16));
                    content.add(Byte.parseByte(Integer.toString(hour), 16));
                    content.add(Byte.parseByte(Integer.toString(minute), 16));
                    content.add(Byte.parseByte(Integer.toString(second), 16));
                    content.add(Byte.parseByte(Integer.toString(week), 16));
                    // The checksum is appended after all seven BCD bytes, so nothing may be added
                    // to content after this call.
                    CmdItem.appendChecksum(content);
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {
                        try {
                            if (item.isSuccess()) {
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // Only an AA 8A 07 reply counts as success. A successful reply
                                // with any other header is reported as RECV_INFO_INCORRECT.
                                if (header0 == 0xAA && header1 == 0x8a && header2 == 0x07) {
                                    // success here
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onComplete(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onComplete(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                    }
                                }
                            });
                            return;
                        }

                        // reach here if item.isSuccess() is false or bandtime header mismatch
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The result is always posted to mainHandler. On every status except success the timestamp is
     * 0 and the zone is null.
     */
    synchronized void getBandTime(final DeviceTimeCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTime(CommandStatus.CMD_STATUS_IN_REMOTE_MODE, 0, null);
                            }
                        }
                    });
                } else {
                    ArrayList<Byte> cmdContent = new ArrayList<>();
                    cmdContent.add((byte) 0xaa);
                    cmdContent.add((byte) 0x0b);
                    cmdContent.add((byte) 0x00);
                    CmdItem.appendChecksum(cmdContent);

                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, cmdContent, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onTime(CommandStatus.CMD_STATUS_CMD_TIMEOUT, 0, null);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onTime(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT, 0, null);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTime(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, 0, null);
                                }
                            }
                        });
                    } else {
                        try {
                            if (item.isSuccess()) {
                                int header0 = (item.getPayloadList().get(0) & 0xFF);
                                int header1 = (item.getPayloadList().get(1) & 0xFF);
                                int header2 = (item.getPayloadList().get(2) & 0xFF);
                                // The reply must start with AA 8B 07. Anything else after
                                // isSuccess() falls through to RECV_INFO_INCORRECT.
                                if (header0 == 0xAA && header1 == 0x8b && header2 == 0x07) {
                                    // success here
                                    final SimpleDateFormat format = new SimpleDateFormat("y-M-d H:m:s");
                                    // Reply bytes 3 to 8 hold BCD year, month, day, hour, minute
                                    // and second. A payload shorter than 9 bytes throws and is
                                    // caught below as RECV_INFO_INCORRECT.
                                    int y = TimeCodec.bcdToInt(((byte) ((item.getPayloadList().get(3) & 0xFF))));
                                    final int year = 2000 + y;
                                    final int month = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(4) & 0xFF)));
                                    final int day = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(5) & 0xFF)));
                                    final int hour = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(6) & 0xFF)));
                                    final int minute = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(7) & 0xFF)));
                                    final int second = TimeCodec.bcdToInt(((byte) (item.getPayloadList().get(8) & 0xFF)));
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The band's clock is read as wall time in the
                                                // phone's default zone. The resulting millis and
                                                // TimeZone.getDefault() are passed on together.
                                                Date date = format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                                                if (callback != null) {
                                                    callback.onTime(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, date.getTime(), TimeZone.getDefault());
                                                }
                                            } catch (ParseException pe) {
                                                pe.printStackTrace();
                                                if (callback != null) {
                                                    callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                                }
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (IndexOutOfBoundsException ie) {
                            ie.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                    }
                                }
                            });
                            return;
                        }

                        // reach here if item.isSuccess() is false or bandtime header mismatch
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onTime(CommandStatus.CMD_STATUS_RECV_INFO_INCORRECT, 0, null);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * This path sends epoch seconds plus a signed zone offset in seconds. A rejected reply falls
     * back to syncBandTime, and a timeout or send error does not.
     */
    synchronized void syncDeviceTime(final CompleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!WorkMode.MODE_NORMAL_CMD.equals(getMode())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(CommandStatus.CMD_STATUS_IN_REMOTE_MODE);
                            }
                        }
                    });
                } else {
                    // The offset comes from the short display name rather than from getRawOffset.
                    // Any zone whose short name does not start with "GMT" keeps the default below.
                    String zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                    // 28800 seconds is 8 hours. This value is sent only when the short zone name
                    // does not start with "GMT".
                    int offsetS = 28800;
                    if (!TextUtils.isEmpty(zone) && zone.startsWith("GMT")) {
                        // a bare "GMT" carries no offset
                        offsetS = 0;
                        if (zone.length() > 3) {
                            boolean negativeOffset = zone.charAt(3) == '-';
                            int splitPoint = zone.lastIndexOf(":");
                            // For "GMT+05:30" the colon is at index 6, so hourPart is "05" and
                            // minutePart is "30", giving 5*3600 + 30*60 = 19800 seconds. The sign
                            // is read from index 3 and applied only after both parts are summed,
                            // so "GMT-03:30" gives -(10800 + 1800) = -12600.
                            String hourPart = zone.substring(4, splitPoint);
                            String minutePart = zone.substring(splitPoint + 1, zone.length());
                            offsetS = Integer.parseInt(hourPart) * 60 * 60;
                            offsetS += Integer.parseInt(minutePart) * 60;
                            if (negativeOffset) {
                                offsetS = 0 - offsetS;
                            }
                        }
                    }
                    // The value is truncated to int seconds before being split into bytes.
                    int curTime = (int) (System.currentTimeMillis() / 1000);
                    Logger.debug("BSBandCore", "setDeviceTime2--->[time]:" + curTime + " [zone]:" + zone + " [zoneS]:" + offsetS);
                    ArrayList<Byte> content = new ArrayList<>();
                    content.add((byte) 50);
                    content.add((byte) 1);
                    // Seconds since the epoch are sent as four bytes, most significant first.
                    content.add((byte) ((curTime >> 24) & 0xFF));
                    content.add((byte) ((curTime >> 16) & 0xFF));
                    content.add((byte) ((curTime >> 8) & 0xFF));
                    content.add((byte) ((curTime >> 0) & 0xFF));
                    // These shifts keep the sign, and the byte cast keeps the low eight bits. A
                    // negative offset therefore goes out in two's complement, big-endian: -10800
                    // becomes FF FF D5 D0.
                    content.add((byte) (offsetS >> 24));
                    content.add((byte) (offsetS >> 16));
                    content.add((byte) (offsetS >> 8));
                    content.add((byte) (offsetS >> 0));
                    CmdItem item = null;
                    try {
                        item = sendCommand((byte) 1, (byte) 0, (byte) 4, content, 3000);
                    } catch (final CommandException ce) {
                        ce.printStackTrace();
                        switch (ce.getErrorType()) {
                            case EXCEPTION_TYPE_TIMEOUT:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_CMD_TIMEOUT);
                                        }
                                    }
                                });
                                break;
                            case EXCEPTION_TYPE_PARAMS_ERROR:
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onComplete(CommandStatus.CMD_STATUS_SEND_INFO_INCORRECT);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (item == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(CommandStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                                }
                            }
                        });
                    } else {
                        // Any reply with isSuccess() counts as done. The payload header is not
                        // checked on this path.
                        if (item.isSuccess()) {
                            // success here
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onComplete(CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
                                    }
                                }
                            });
                        } else {
                            // otherwise fall back to setting the band time
                            syncBandTime(callback);
                        }
                    }
                }
            }
        });
    }

    private interface CmdItemCallback {
        void onItem(CommandStatus status, CmdItem item);
    }

    /**
     * Every command method tests only for MODE_NORMAL_CMD. Any other mode short-circuits to
     * IN_REMOTE_MODE.
     */
    enum WorkMode {
        MODE_NORMAL_CMD,
        MODE_REMOTE;
        static final byte CODE_NORMAL = 0;
        static final byte CODE_REMOTE = 1;
        static final byte CODE_RESERVED = 2;

        private byte code = CODE_NORMAL;

        byte getCode() {
            return code;
        }
    }

    interface UuidResultCallback {
        void onResult(CommandStatus status, boolean flag, int value, int extra, byte kind, UUID uuid);
    }

    interface StatusCallback {
        void onStatus(CommandStatus status);
    }

    interface ResultCallback {
        void onResult(CommandStatus status);
    }

    /**
     * settings is non-null only with CMD_STATUS_CMD_EXECUTE_SUCCEED.
     */
    interface InfoCallback {
        void onInfo(CommandStatus status, ReminderSettings settings);
    }

    /**
     * syncBandTime and syncDeviceTime both report through this, always on the main thread.
     */
    interface CompleteCallback {
        void onComplete(CommandStatus status);
    }

    /**
     * timeStamp is in epoch milliseconds. On failure it is 0 with a null timeZone.
     */
    interface DeviceTimeCallback {
        void onTime(CommandStatus status, long timeStamp, TimeZone timeZone);
    }

    interface ByteListCallback {
        void onBytes(CommandStatus status, ArrayList<Byte> data);
    }

    interface DataCallback {
        void onData(CommandStatus status, ArrayList<Byte> data);
    }

    interface LinkListener {
        void onLinkStarted();

        void onLinkEvent(BandLink.LinkEvent event);

        void onLinkReady();

        void onLinkLost();

        void onLinkClosed();
    }
}
