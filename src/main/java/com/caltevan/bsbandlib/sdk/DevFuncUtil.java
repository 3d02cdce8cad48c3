package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;

import java.util.ArrayList;

/**
 * Parses the device function table, the payload of the reply to command AC 20 01. It keeps the
 * layout of BSDevFuncManager's table (bytes 0-4, 7-14 and the MAC at 17-22) and reads the newer
 * flags from the bits that layout left free:
 * <pre>
 *  0 device type (major)  1 major (minor)  2 minor (revision)  3 device type ex
 *  4 b0 screen b1 vibration b2 alarm(old) b3 sit reminder b4 ANCS b5 WeChat sport b6 APDU b7 raise to wake
 *  5 b0 location broadcast b1 remote mode b2 disconnect reminder b3 new sport protocol
 *    b4 new sleep protocol b5 health data b6 no disturb b7 reset device
 *  6 b0 device name b1 custom text b2 alarm(new) b3 screen select b4 dynamic heart rate
 *    b5 blood pressure b6 blood oxygen b7 ECG
 *  7 high nibble screen type, low nibble alarm slots  8 language  9 SoC id  10 SE id  11 booster id
 *  12 comm protocol  13-14 manufacturer id  15 b0 time range  16 reserved  17-22 MAC
 * </pre>
 * A 3-byte payload is the short form (type and version only); it is not a complete table.
 */
public class DevFuncUtil {

    private static final String TAG = "DevFuncUtil";

    /** Manufacturer ids the license allows; null until a license was accepted, empty for any. */
    static ArrayList<Integer> pendingIds = null;

    /** The table, or null when data is null, not len bytes long, or of no known length. */
    static DevFuncTable parseDevFuncTable(byte[] data, int len) {
        Logger.info(TAG, "parseDevFuncTable--->" + Logger.formatBytes(data, "data") + " Length:" + len);
        if (data == null || data.length != len) {
            return null;
        }
        DevFuncTable t = new DevFuncTable();
        if (data.length >= 23) {
            t.isCompleteCmd = true;
            t.majorVersion = data[0] & 0xFF;
            t.minorVersion = data[1] & 0xFF;
            t.revision = data[2] & 0xFF;
            t.screenEnabled = bit(data[4], 0);
            t.vibrationEnabled = bit(data[4], 1);
            t.oldAlarmEnabled = bit(data[4], 2);
            t.longSitReminder = bit(data[4], 3);
            t.ancsEnabled = bit(data[4], 4);
            t.wechatSportEnabled = bit(data[4], 5);
            t.apduEnabled = bit(data[4], 6);
            t.raiseToWakeEnabled = bit(data[4], 7);
            t.locationBroadcastEnabled = bit(data[5], 0);
            t.remoteModeEnabled = bit(data[5], 1);
            t.disconnectReminder = bit(data[5], 2);
            t.newProtocolSport = bit(data[5], 3);
            t.newProtocolSleep = bit(data[5], 4);
            t.healthDataEnabled = bit(data[5], 5);
            t.noDisturbEnabled = bit(data[5], 6);
            t.resetDeviceEnabled = bit(data[5], 7);
            t.deviceNameEnabled = bit(data[6], 0);
            t.customTextEnabled = bit(data[6], 1);
            t.newAlarmEnabled = bit(data[6], 2);
            t.screenSelectEnabled = bit(data[6], 3);
            t.dynamicHeartRate = bit(data[6], 4);
            t.bloodPressureEnabled = bit(data[6], 5);
            t.bloodOxygenEnabled = bit(data[6], 6);
            t.heartCurrentEnabled = bit(data[6], 7);
            t.alarmEnabled = t.oldAlarmEnabled || t.newAlarmEnabled;
            t.alarmMaxCount = data[7] & 0x0F;
            t.socIcId = data[9];
            t.seIcId = data[10];
            t.commProtocol = data[12];
            t.manufacturerId = (data[13] & 0xFF) << 8 | (data[14] & 0xFF);
            t.knownFlag = bit(data[15], 0);
            StringBuilder mac = new StringBuilder();
            for (int i = 17; i < 23; i++) {
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", data[i] & 0xFF));
            }
            t.bleAddress = mac.toString();
        } else if (data.length == 3) {
            t.majorVersion = data[0] & 0xFF;
            t.minorVersion = data[1] & 0xFF;
            t.revision = data[2] & 0xFF;
        } else {
            return null;
        }
        return t;
    }

    private static boolean bit(byte b, int index) {
        return ((b >> index) & 0x01) == 0x01;
    }

    public static class DevFuncTable {
        boolean isCompleteCmd = false;
        int majorVersion = -1;
        int minorVersion = -1;
        int revision = -1;
        boolean screenEnabled, vibrationEnabled, oldAlarmEnabled, longSitReminder, ancsEnabled,
                wechatSportEnabled, apduEnabled, raiseToWakeEnabled, locationBroadcastEnabled,
                remoteModeEnabled, disconnectReminder, newProtocolSport, newProtocolSleep,
                healthDataEnabled, noDisturbEnabled, resetDeviceEnabled, deviceNameEnabled,
                customTextEnabled, newAlarmEnabled, screenSelectEnabled, dynamicHeartRate,
                bloodPressureEnabled, bloodOxygenEnabled, heartCurrentEnabled, alarmEnabled, knownFlag;
        int alarmMaxCount = 0;
        byte socIcId = 0;
        byte seIcId = 0;
        byte commProtocol = 0;
        int manufacturerId = 0;
        String bleAddress = "";

        DevFuncTable() {
        }

        public int getMajorVersion() { return majorVersion; }
        public int getMinorVersion() { return minorVersion; }
        public int getRevision() { return revision; }
        public int getAlarmMaxCount() { return alarmMaxCount; }
        public boolean isScreenEnabled() { return screenEnabled; }
        public boolean isVibrationEnabled() { return vibrationEnabled; }
        public boolean isLongSitReminder() { return longSitReminder; }
        public boolean isAncsEnabled() { return ancsEnabled; }
        public boolean isWechatSportEnabled() { return wechatSportEnabled; }
        public boolean isApduEnabled() { return apduEnabled; }
        public boolean isRemoteModeEnabled() { return remoteModeEnabled; }
        public boolean isDisconnectReminder() { return disconnectReminder; }
        public boolean isLocationBroadcastEnabled() { return locationBroadcastEnabled; }
        public boolean isScreenSelectEnabled() { return screenSelectEnabled; }
        public boolean isRaiseToWakeEnabled() { return raiseToWakeEnabled; }
        public boolean isNewProtocolSleep() { return newProtocolSleep; }
        public boolean isDynamicHeartRate() { return dynamicHeartRate; }
        public boolean isBloodPressureEnabled() { return bloodPressureEnabled; }
        public boolean isBloodOxygenEnabled() { return bloodOxygenEnabled; }
        public boolean isHeartCurrentEnabled() { return heartCurrentEnabled; }

        String toDetailString() {
            return "[version]:" + majorVersion + "." + minorVersion + "." + revision
                    + " [manufacturerId]:" + String.format("%04X", manufacturerId)
                    + " [socIcId]:" + socIcId + " [commProtocol]:" + commProtocol
                    + " [alarms]:" + alarmMaxCount + " [bleAddress]:" + bleAddress
                    + " [isCompleteCmd]:" + isCompleteCmd;
        }
    }
}
