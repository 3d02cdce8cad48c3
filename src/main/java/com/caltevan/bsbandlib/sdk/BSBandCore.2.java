package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.SystemClock;

import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.cmd.Logger;
import com.caltevan.bsbandlib.utils.AttrUtil;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class BSBandCore {

    static final int STATUS_DISCONNECTED = 0;
    static final int STATUS_SCANNING = 1;
    static final int STATUS_CONNECTING = 2;
    static final int STATUS_BINDED = 4;

    static UUID serviceUuid = null;
    static UUID writeCharacteristicUuid = null;
    static UUID notifyCharacteristicUuid = null;
    static UUID clientConfigUuid = null;
    static UUID secondaryCharacteristicUuid = null;

    // Every byte of a head frame has 0xF0 in its high nibble.
    private static final byte[] HEAD_MARK = {-16, -16, -16, -16, -16, -16};
    // A sports head frame is made of 0xFE bytes only.
    private static final byte[] SPORT_HEAD_MARK = {-2, -2, -2, -2, -2, -2};

    private ArrayList<byte[]> sportFrames;
    private ArrayList<byte[]> sleepFrames;
    private ArrayList<byte[]> receivedPackets;
    private ReentrantLock dataLock;

    private BluetoothGatt bluetoothGatt;

    private ArrayList<BSSportsData> sportsDataList;
    private ArrayList<BSSleepData> sleepDataList;

    private BluetoothAdapter bluetoothAdapter;

    private boolean notifyEnabled = false;

    private int devStatus = STATUS_DISCONNECTED;

    private BSBluetoothDevice.BSDeviceStatus deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;

    private Integer pendingBindCode = null;

    BSBluetoothDevice connectedDevice = null;
    private BSBluetoothDevice connectingDevice = null;

    private byte[] recvBytes = null;
    private byte[] sendBytes = null;
    private int remainingPackets = 0;

    int sleepType = 2003;

    private boolean handleDataDetail(ArrayList<Byte> frame) throws ParseException {
        if (frame == null || frame.size() < 4) {
            return false;
        }
        this.remainingPackets--;
        int size = frame.size();
        byte[] payload = new byte[(size - 4)];
        for (int index = 3; index < size - 1; index++) {
            payload[index - 3] = (byte) (frame.get(index).byteValue() & 0xff);
        }
        Logger.log("BSBandCore", "doGetDataDetail--->len=" + size + "\n" + Logger.formatBytes(payload, "frame"));
        this.receivedPackets.add(payload);
        this.dataLock.lock();
        if (this.remainingPackets != 0) {
            this.dataLock.unlock();
            return false;
        }
        Logger.log("BSBandCore", "doGetDataDetail Recv complete--->");
        this.sportFrames = new ArrayList<>();
        this.sleepFrames = new ArrayList<>();
        this.sportsDataList = new ArrayList<>();
        this.sleepDataList = new ArrayList<>();
        int pkgLen = (frame.get(2).byteValue() & 0xff) / 2;
        if (pkgLen == 0) {
            this.dataLock.unlock();
            return true;
        }
        byte[] cache = new byte[pkgLen];
        ArrayList cacheList = new ArrayList();
        for (byte[] packet : this.receivedPackets) {
            for (byte value : packet) {
                cacheList.add(Byte.valueOf(value));
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d_H:m:s:s");
        Logger.log("BSBandCore", "doGetDataDetail---> cacheList.len=" + cacheList.size() + " pkgLen=" + pkgLen + " %=" + ((float) (cacheList.size() / pkgLen)) + "\n" + Logger.formatByteList(cacheList, "cacheList"));
        // 0: none yet, 1: sports, 2: sleep
        int type = 0;
        boolean skipping = false;
        while (cacheList.size() > 0 && cacheList.size() % pkgLen == 0) {
            Logger.log("BSBandCore", "doGetDataDetail while---> cacheList.len=" + cacheList.size());
            for (int k = 0; k < pkgLen; k++) {
                cache[k] = ((Byte) cacheList.remove(0)).byteValue();
            }
            Logger.log("BSBandCore", "doGetDataDetail while---> " + Logger.formatBytes(cache, "cache"));
            boolean isHead = isHeadFrame(cache);
            boolean isSport = isSportHead(cache);
            boolean isSleep = isSleepHead(cache);
            if (isHead) {
                Logger.log("BSBandCore", "isHead--->" + isHead + " " + Logger.formatBytes(cache, "cache"));
            }
            if (isHead && !isSport && !isSleep) {
                skipping = true;
            } else if (!isHead && skipping) {
                // frames following an unknown head are dropped
            } else {
                if (isHead && (isSport || isSleep)) {
                    skipping = false;
                }
                if (!(isSport || isSleep)) {
                    Logger.log("BSBandCore", "doGetDataDetail while notHead---> isSport=" + isSport + " isSleep=" + isSleep + " type=" + type + " " + Logger.formatBytes(cache, "cache"));
                    switch (type) {
                        case 1: {
                            byte[] copy = new byte[cache.length];
                            System.arraycopy(cache, 0, copy, 0, cache.length);
                            this.sportFrames.add(copy);
                            break;
                        }
                        case 2: {
                            byte[] copy = new byte[cache.length];
                            System.arraycopy(cache, 0, copy, 0, cache.length);
                            this.sleepFrames.add(copy);
                            break;
                        }
                        default:
                            break;
                    }
                    continue;
                }
                Logger.log("BSBandCore", "doGetDataDetail while isHead---> isSport=" + isSport + " isSleep=" + isSleep + " " + Logger.formatBytes(cache, "cache"));
                if (isSport) {
                    type = 1;
                } else if (isSleep) {
                    type = 2;
                    Logger.log("BSBandCore", "switch sleep type--->");
                    if (checkSleepHeadA(cache)) {
                        Logger.log("BSBandCore", "checkSleepHead_A--->");
                        this.sleepType = 2001;
                    } else if (checkSleepHeadB(cache)) {
                        Logger.log("BSBandCore", "checkSleepHead_B--->");
                        this.sleepType = 2002;
                    } else if (checkSleepHeadD(cache)) {
                        Logger.log("BSBandCore", "checkSleepHead_D--->");
                        this.sleepType = 2003;
                    }
                }
                switch (type) {
                    case 1:
                        if (!this.sportFrames.isEmpty()) {
                            int sportCount = this.sportFrames.size();
                            for (int index = 0; index < sportCount; index++) {
                                byte[] sportFrame = this.sportFrames.get(index);
                                if (index != 0) {
                                    boolean allZero = true;
                                    for (byte value : sportFrame) {
                                        if ((value & 255) != 0) {
                                            allZero = false;
                                            break;
                                        }
                                    }
                                    if (!allZero) {
                                        int sportsSize = this.sportsDataList.size();
                                        BSSportsData lastSports = this.sportsDataList.get(sportsSize - 1);
                                        int stepsHigh = (sportFrame[0] << 8) & 65280;
                                        int steps = (sportFrame[1] & 255) + stepsHigh;
                                        int caloriesHigh = sportFrame[2];
                                        int calories = (sportFrame[3] & 255) + ((caloriesHigh << 8) & 65280);
                                        int distanceHigh = sportFrame[4];
                                        int distance = (sportFrame[5] & 255) + ((distanceHigh << 8) & 65280);
                                        if (lastSports.isHead()) {
                                            lastSports.setSteps(steps);
                                            lastSports.setCalories(((float) calories) * 0.1f);
                                            lastSports.setDistance(distance);
                                            lastSports.setHead(false);
                                            Logger.log("BSBandCore", "TEST--->Sports--->" + lastSports.toString());
                                        } else {
                                            BSSportsData sportsData = new BSSportsData(steps, ((float) calories) * 0.1f, distance);
                                            sportsData.setHead(false);
                                            sportsData.setmTime(lastSports.getmTime() + 600000L);
                                            this.sportsDataList.add(sportsData);
                                            Logger.log("BSBandCore", "TEST--->Sports--->" + sportsData.toString());
                                        }
                                    }
                                } else {
                                    int year = (AttrUtil.BCD2Int(sportFrame[0]) * 100) + AttrUtil.BCD2Int(sportFrame[1]);
                                    int month = AttrUtil.BCD2Int(sportFrame[2]);
                                    int day = AttrUtil.BCD2Int(sportFrame[3]);
                                    int hour = AttrUtil.BCD2Int(sportFrame[4]);
                                    int minute = AttrUtil.BCD2Int(sportFrame[5]);
                                    BSSportsData headSports = new BSSportsData();
                                    headSports.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime() - 600000L);
                                    headSports.setHead(true);
                                    this.sportsDataList.add(headSports);
                                }
                            }
                            this.sportFrames.clear();
                        }
                        break;
                    case 2:
                        if (!this.sleepFrames.isEmpty()) {
                            int sleepCount = this.sleepFrames.size();
                            for (int index = 0; index < sleepCount; index++) {
                                byte[] sleepFrame = this.sleepFrames.get(index);
                                if (index == 0) {
                                    int year = (AttrUtil.BCD2Int(sleepFrame[0]) * 100) + AttrUtil.BCD2Int(sleepFrame[1]);
                                    int month = AttrUtil.BCD2Int(sleepFrame[2]);
                                    int day = AttrUtil.BCD2Int(sleepFrame[3]);
                                    int hour = AttrUtil.BCD2Int(sleepFrame[4]);
                                    int minute = AttrUtil.BCD2Int(sleepFrame[5]);
                                    BSSleepData headSleep = new BSSleepData();
                                    headSleep.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime());
                                    headSleep.setHead(true);
                                    this.sleepDataList.add(headSleep);
                                } else {
                                    int sleepSize = this.sleepDataList.size();
                                    Logger.log("BSBandCore", "mListSleepData len=" + sleepSize);
                                    BSSleepData lastSleep = this.sleepDataList.get(sleepSize - 1);
                                    int motion1High = (sleepFrame[0] << 8) & 65280;
                                    int motion1 = (sleepFrame[1] & 255) + motion1High;
                                    int motion2High = sleepFrame[2];
                                    int motion2 = (sleepFrame[3] & 255) + ((motion2High << 8) & 65280);
                                    int motion3High = sleepFrame[4];
                                    int motion3 = (sleepFrame[5] & 255) + ((motion3High << 8) & 65280);
                                    if (lastSleep.isHead()) {
                                        lastSleep.setmQuantityOfMotion(motion1);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + lastSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->222");
                                        BSSleepData secondSleep = new BSSleepData(motion2);
                                        secondSleep.setHead(false);
                                        long secondTime = lastSleep.getmTime() + 200000L;
                                        secondSleep.setmTime(secondTime);
                                        this.sleepDataList.add(secondSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + secondSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->333");
                                        BSSleepData thirdSleep = new BSSleepData(motion3);
                                        thirdSleep.setHead(false);
                                        thirdSleep.setmTime(200000L + secondTime);
                                        this.sleepDataList.add(thirdSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + thirdSleep.toString());
                                    } else {
                                        Logger.log("BSBandCore", "Sleep--->111");
                                        BSSleepData firstSleep = new BSSleepData(motion1);
                                        firstSleep.setHead(false);
                                        long firstTime = lastSleep.getmTime() + 200000L;
                                        firstSleep.setmTime(firstTime);
                                        this.sleepDataList.add(firstSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + firstSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->222");
                                        BSSleepData secondSleep = new BSSleepData(motion2);
                                        secondSleep.setHead(false);
                                        long secondTime = 200000L + firstTime;
                                        secondSleep.setmTime(secondTime);
                                        this.sleepDataList.add(secondSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + secondSleep.toString());
                                        Logger.log("BSBandCore", "Sleep--->333");
                                        BSSleepData thirdSleep = new BSSleepData(motion3);
                                        thirdSleep.setHead(false);
                                        thirdSleep.setmTime(secondTime + 200000L);
                                        this.sleepDataList.add(thirdSleep);
                                        Logger.log("BSBandCore", "TEST--->Sleeps--->" + thirdSleep.toString());
                                    }
                                }
                            }
                            this.sleepFrames.clear();
                        }
                        break;
                    default:
                        break;
                }
                if (isSport) {
                    type = 1;
                } else if (isSleep) {
                    type = 2;
                }
            }
        }
        if (!this.sportFrames.isEmpty()) {
            int sportCount = this.sportFrames.size();
            for (int index = 0; index < sportCount; index++) {
                byte[] sportFrame = this.sportFrames.get(index);
                Logger.log("BSBandCore", "sport " + Logger.formatBytes(sportFrame, "bArr"));
                if (index != 0) {
                    boolean allZero = true;
                    for (byte value : sportFrame) {
                        if ((value & 255) != 0) {
                            allZero = false;
                            break;
                        }
                    }
                    if (!allZero) {
                        int sportsSize = this.sportsDataList.size();
                        BSSportsData lastSports = this.sportsDataList.get(sportsSize - 1);
                        int stepsHigh = (sportFrame[0] << 8) & 65280;
                        int steps = (sportFrame[1] & 255) + stepsHigh;
                        int caloriesHigh = sportFrame[2];
                        int calories = (sportFrame[3] & 255) + ((caloriesHigh << 8) & 65280);
                        int distanceHigh = sportFrame[4];
                        int distance = (sportFrame[5] & 255) + ((distanceHigh << 8) & 65280);
                        if (lastSports.isHead()) {
                            lastSports.setSteps(steps);
                            lastSports.setCalories(((float) calories) * 0.1f);
                            lastSports.setDistance(distance);
                            lastSports.setHead(false);
                            Logger.log("BSBandCore", "TEST--->Sports--->" + lastSports.toString());
                        } else {
                            BSSportsData sportsData = new BSSportsData(steps, ((float) calories) * 0.1f, distance);
                            sportsData.setHead(false);
                            sportsData.setmTime(lastSports.getmTime() + 600000L);
                            this.sportsDataList.add(sportsData);
                            Logger.log("BSBandCore", "TEST--->Sports--->" + sportsData.toString());
                        }
                    }
                } else {
                    int year = (AttrUtil.BCD2Int(sportFrame[0]) * 100) + AttrUtil.BCD2Int(sportFrame[1]);
                    int month = AttrUtil.BCD2Int(sportFrame[2]);
                    int day = AttrUtil.BCD2Int(sportFrame[3]);
                    int hour = AttrUtil.BCD2Int(sportFrame[4]);
                    int minute = AttrUtil.BCD2Int(sportFrame[5]);
                    BSSportsData headSports = new BSSportsData();
                    headSports.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime() - 600000L);
                    headSports.setHead(true);
                    Logger.log("BSBandCore", "add Sports Head--->" + headSports.toString());
                    this.sportsDataList.add(headSports);
                }
            }
            this.sportFrames.clear();
        }
        if (!this.sleepFrames.isEmpty()) {
            int sleepCount = this.sleepFrames.size();
            for (int index = 0; index < sleepCount; index++) {
                byte[] sleepFrame = this.sleepFrames.get(index);
                Logger.log("BSBandCore", "sleep " + Logger.formatBytes(sleepFrame, "bArr"));
                if (index == 0) {
                    int year = (AttrUtil.BCD2Int(sleepFrame[0]) * 100) + AttrUtil.BCD2Int(sleepFrame[1]);
                    int month = AttrUtil.BCD2Int(sleepFrame[2]);
                    int day = AttrUtil.BCD2Int(sleepFrame[3]);
                    int hour = AttrUtil.BCD2Int(sleepFrame[4]);
                    int minute = AttrUtil.BCD2Int(sleepFrame[5]);
                    BSSleepData headSleep = new BSSleepData();
                    headSleep.setmTime(dateFormat.parse(String.format("%d-%d-%d_%d:%d:0:0", new Object[]{Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute)})).getTime());
                    headSleep.setHead(true);
                    this.sleepDataList.add(headSleep);
                    Logger.log("BSBandCore", "add Sleep Head--->" + headSleep.toString());
                } else {
                    int sleepSize = this.sleepDataList.size();
                    Logger.log("BSBandCore", "mListSleepData len=" + sleepSize);
                    BSSleepData lastSleep = this.sleepDataList.get(sleepSize - 1);
                    int motion1High = (sleepFrame[0] << 8) & 65280;
                    int motion1 = (sleepFrame[1] & 255) + motion1High;
                    int motion2High = sleepFrame[2];
                    int motion2 = (sleepFrame[3] & 255) + ((motion2High << 8) & 65280);
                    int motion3High = sleepFrame[4];
                    int motion3 = (sleepFrame[5] & 255) + ((motion3High << 8) & 65280);
                    if (lastSleep.isHead()) {
                        lastSleep.setmQuantityOfMotion(motion1);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + lastSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->222");
                        BSSleepData secondSleep = new BSSleepData(motion2);
                        secondSleep.setHead(false);
                        long secondTime = lastSleep.getmTime() + 200000L;
                        secondSleep.setmTime(secondTime);
                        this.sleepDataList.add(secondSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + secondSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->333");
                        BSSleepData thirdSleep = new BSSleepData(motion3);
                        thirdSleep.setHead(false);
                        thirdSleep.setmTime(200000L + secondTime);
                        this.sleepDataList.add(thirdSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + thirdSleep.toString());
                    } else {
                        Logger.log("BSBandCore", "Sleep--->111");
                        BSSleepData firstSleep = new BSSleepData(motion1);
                        firstSleep.setHead(false);
                        long firstTime = lastSleep.getmTime() + 200000L;
                        firstSleep.setmTime(firstTime);
                        this.sleepDataList.add(firstSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + firstSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->222");
                        BSSleepData secondSleep = new BSSleepData(motion2);
                        secondSleep.setHead(false);
                        long secondTime = 200000L + firstTime;
                        secondSleep.setmTime(secondTime);
                        this.sleepDataList.add(secondSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + secondSleep.toString());
                        Logger.log("BSBandCore", "Sleep--->333");
                        BSSleepData thirdSleep = new BSSleepData(motion3);
                        thirdSleep.setHead(false);
                        thirdSleep.setmTime(secondTime + 200000L);
                        this.sleepDataList.add(thirdSleep);
                        Logger.log("BSBandCore", "TEST--->Sleep--->" + thirdSleep.toString());
                    }
                }
            }
            this.sleepFrames.clear();
        }
        Logger.log("BSBandCore", "TEST--->Sports.len=" + this.sportsDataList.size());
        this.dataLock.unlock();
        return true;
    }

    private void setDevStatus(int status) {
        this.devStatus = status;
        switch (this.devStatus) {
            case 3:
                Logger.log("BSBandCore", "setDevStatus--->STATUS_CONNECTED");
                this.connectedDevice = BSBluetoothDevice.copy(this.connectingDevice);
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                return;
            case STATUS_CONNECTING:
                Logger.log("BSBandCore", "setDevStatus--->STATUS_CONNECTING");
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
                return;
            case STATUS_DISCONNECTED:
                Logger.log("BSBandCore", "setDevStatus--->STATUS_DISCONNECTED");
                this.pendingBindCode = null;
                this.connectedDevice = null;
                this.connectingDevice = null;
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
                return;
            case STATUS_BINDED:
                Logger.log("BSBandCore", "setDevStatus--->STATUS_BINDED");
                this.pendingBindCode = null;
                if (this.connectingDevice != null) {
                    this.connectedDevice = BSBluetoothDevice.copy(this.connectingDevice);
                    this.connectingDevice = null;
                }
                this.deviceStatus = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;
                return;
            default:
                return;
        }
    }

    private void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {
        this.bluetoothAdapter.stopLeScan(leScanCallback);
    }

    // Escapes 0xC0 as 0xDB 0xDC and 0xDB as 0xDB 0xDD, then wraps the result in 0xC0 bytes.
    private byte[] escapeFrame(byte[] data) {
        int length = data.length;
        ArrayList escaped = new ArrayList();
        for (int index = 0; index < length; index++) {
            if (data[index] == -64) {
                escaped.add(Byte.valueOf((byte) -37));
                escaped.add(Byte.valueOf((byte) -36));
            } else if (data[index] == -37) {
                escaped.add(Byte.valueOf((byte) -37));
                escaped.add(Byte.valueOf((byte) -35));
            } else {
                escaped.add(Byte.valueOf(data[index]));
            }
        }
        escaped.add(0, Byte.valueOf((byte) -64));
        escaped.add(Byte.valueOf((byte) -64));
        int size = escaped.size();
        byte[] result = new byte[size];
        for (int index = 0; index < size; index++) {
            result[index] = ((Byte) escaped.get(index)).byteValue();
        }
        return result;
    }

    private CmdItem receiveCmd(int timeout) throws CmdException {
        if (this.bluetoothGatt == null || !this.notifyEnabled || !(this.devStatus == 3 || this.devStatus == STATUS_BINDED)) {
            return null;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // busy-wait until a response arrives or the timeout passes
        while (SystemClock.elapsedRealtime() - elapsedRealtime < ((long) timeout) && this.recvBytes == null) {
        }
        if (this.recvBytes == null) {
            throw new CmdException(CmdException.CmdExceptionType.EXCEPTION_TYPE_TIMEOUT);
        }
        byte[] received = Arrays.copyOf(this.recvBytes, this.recvBytes.length);
        Logger.log("BSBandCore", "recvBytes--->" + Logger.formatBytes(received, "Recv"));
        this.recvBytes = null;
        this.sendBytes = null;
        return CmdItem.parseFrame(received);
    }

    // Drops the 0xC0 frame bytes and turns 0xDB 0xDC back into 0xC0 and 0xDB 0xDD into 0xDB.
    private byte[] unescapeFrame(byte[] data) {
        int index = 0;
        int length = data.length;
        ArrayList unescaped = new ArrayList();
        for (int position = 0; position < length; position++) {
            if (data[position] == -64) {
                continue;
            } else if (data[position] != -37 || position >= length - 1) {
                unescaped.add(Byte.valueOf(data[position]));
            } else if (data[position + 1] == -36) {
                unescaped.add(Byte.valueOf((byte) -64));
                position++;
            } else if (data[position + 1] == -35) {
                unescaped.add(Byte.valueOf((byte) -37));
                position++;
            }
        }
        int size = unescaped.size();
        byte[] result = new byte[size];
        while (index < size) {
            result[index] = ((Byte) unescaped.get(index)).byteValue();
            index++;
        }
        return result;
    }

    private static boolean isHeadFrame(byte[] data) {
        boolean matches = true;
        if (data == null || data.length != HEAD_MARK.length) {
            return false;
        }
        int length = HEAD_MARK.length;
        for (int index = 0; index < length; index++) {
            if ((data[index] & 240) != (HEAD_MARK[index] & 255)) {
                return false;
            }
        }
        return matches;
    }

    private static boolean isSportHead(byte[] data) {
        boolean matches = true;
        if (data == null || data.length != SPORT_HEAD_MARK.length) {
            return false;
        }
        int length = SPORT_HEAD_MARK.length;
        for (int index = 0; index < length; index++) {
            if ((data[index] & 255) != (SPORT_HEAD_MARK[index] & 255)) {
                return false;
            }
        }
        return matches;
    }

    private static boolean isSleepHead(byte[] data) {
        return checkSleepHeadA(data) || checkSleepHeadB(data) || checkSleepHeadD(data);
    }
}
