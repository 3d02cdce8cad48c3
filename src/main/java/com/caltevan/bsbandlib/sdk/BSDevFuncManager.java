/*
 * Turns a raw device-capability reply into a BSDevFunc record holding the band's type, firmware
 * version, feature switches, chip ids and Bluetooth address. createDevFuncTable checks the array
 * against the expected length and then picks one of two layouts. The long form, 23 bytes or more,
 * fills every field. The 3-byte short form fills only type and version and leaves the rest at the
 * record's defaults. Single feature flags are taken out of packed bytes with bitAt, and since the
 * record's constructor is private, callers only get records built by this parser.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.cmd.Logger;

import java.util.ArrayList;

public class BSDevFuncManager {
    private static final String LOG_TAG = "BSDevFuncUtil";

    static final int LEN_BASIC                      = 2;
    static final int LEN_EXTENDED                   = 3;

    static final byte TYPE_NONE                   = 0x00;
    static final byte TYPE_BAND    			          = 0x01;
    static final byte TYPE_WATCH    			      = 0x02;
    static final byte TYPE_SCALE      			      = 0x03;
    static final byte TYPE_OTHER                    = 0x04;

    static final byte STATE_IDLE    			      = 0x00;
    static final byte STATE_BUSY    			      = 0x01;
    static final byte STATE_DONE    			      = 0x02;

    static final byte SWITCH_OFF                    = 0x00;
    static final byte SWITCH_ON                     = 0x01;

    static final byte MODE_0                      = 0x00;
    static final byte MODE_1                      = 0x01;
    static final byte MODE_2                      = 0x02;
    static final byte MODE_3                      = 0x03;
    static final byte MODE_4                      = 0x04;

    static final byte LANG_0                      = 0x00;
    static final byte LANG_1                      = 0x01;
    static final byte LANG_2                      = 0x02;
    static final byte LANG_3                      = 0x03;

    static final byte FLAG_NONE                     = 0x00;
    static final byte FLAG_LOW                    	= 0x10;
    static final byte FLAG_MID                      = 0x20;
    static final byte FLAG_HIGH                     = 0x30;

    static final int RESULT_OK                      = 0x0000;
    static final int MASK_16BIT                      = 0xFFFF;
    static final int RESULT_ONE                     = 0x0001;

    static ArrayList<Integer> cachedIds = null;

    /**
     * Returns null when cmd is null, when its length differs from len, or when the length is
     * neither 3 nor at least 23 (for example 10 bytes), because table then stays null.
     */
    static BSDevFunc createDevFuncTable(byte[] cmd, int len) {
        Logger.info(LOG_TAG, "createDevFuncTable--->" + Logger.formatBytes(cmd, "cmd") + " Length:" + len);

        if ((cmd == null) || (cmd.length != len)) return null;

        BSDevFunc table = null;
        if(cmd.length >= 23) {
            table = new BSDevFunc();
            table.completeCmd = true;
            // Byte 3 is the high byte and byte 0 the low byte, so cmd[0]=0x02 and cmd[3]=0x01 give
            // 0x0102, or 258; the masks drop the sign extension a negative byte would otherwise
            // bring in.
            table.deviceType = (int)((cmd[3]<<8)&0xFF00|cmd[0]&0xFF);
            table.verMajor = (int)(cmd[1]&0xFF);
            table.verMinor = (int)(cmd[2]&0xFF);
            // Byte 3 is kept on its own as well, so this always equals the high byte of
            // deviceType.
            table.deviceTypeEx = (int)(cmd[3]&0xFF);
            // Byte 4 carries eight feature flags, bit 0 first, and a flag is on only when its bit
            // is 1; cmd[4]=0x05 turns on screen and sleep alarm support and turns the other six
            // off.
            table.screenSupport = bitAt(cmd[4],0) == SWITCH_ON;
            table.vibrationSupport = bitAt(cmd[4],1) == SWITCH_ON;
            table.sleepAlarmSupport = bitAt(cmd[4],2) == SWITCH_ON;
            table.sitAlarmSupport = bitAt(cmd[4],3) == SWITCH_ON;
            table.ancsSupport = bitAt(cmd[4],4) == SWITCH_ON;
            table.weChatSupport = bitAt(cmd[4],5) == SWITCH_ON;
            table.apduSupport = bitAt(cmd[4],6) == SWITCH_ON;
            table.raise2AwakenSupport = bitAt(cmd[4],7) == SWITCH_ON;
            // Only the low three bits of byte 5 are read.
            table.locateSupport = bitAt(cmd[5],0) == SWITCH_ON;
            table.remoteModeSupport = bitAt(cmd[5],1) == SWITCH_ON;
            table.disconnectAlarmSupport = bitAt(cmd[5],2) == SWITCH_ON;
            // The screen type is the high nibble of byte 7: 0xA3 shifts to a sign-extended 0x...FA
            // and the mask leaves 0x0A.
            table.screenType = (byte)(int)(cmd[7]>>4&0xF);
            table.language = (byte)(int)(cmd[8]&0xFF);
            table.socIcId = (byte)(int)(cmd[9]&0xFF);
            table.seIcId = (byte)(int)(cmd[10]&0xFF);
            table.boosterIcId = (byte)(int)(cmd[11]&0xFF);
            table.commProtocol = (byte)(int)(cmd[12]&0xFF);
            // Byte 13 is the high byte and byte 14 the low one, so 0x00 then 0x01 gives 1.
            table.manufacturerId = (int)((cmd[13]<<8)&0xFF00|cmd[14]&0xFF);
            StringBuffer bleAddress = new StringBuffer();

            // Bytes 17 to 22 become twelve uppercase hex digits in array order with no separators,
            // e.g. 0x0a,0xb1,0x02,0x3c,0x4d,0x5e gives "0AB1023C4D5E".
            for(int i=17;i<23;i++)
            {
                bleAddress.append(String.format("%02x",cmd[i]&0xFF).toUpperCase());
            }
            table.bleAddress = bleAddress.toString();
        }
        else if(cmd.length == 3){
            table = new BSDevFunc();
            table.completeCmd = false;
            table.deviceType = (int)(cmd[0]&0xFF);
            table.verMajor = (int)(cmd[1]&0xFF);
            table.verMinor = (int)(cmd[2]&0xFF);
        }

        return table;
    }

    /**
     * Returns the bit at the given index (0 or 1), or -1 when the index is above 7.
     */
    private static byte bitAt(byte data, int index) {
        if (index > 7) return (byte) 0xFF;
        // The shift brings the wanted bit to position 0 and the mask keeps only it, so data 0x05
        // with index 2 gives 1; the -1 case never equals SWITCH_ON, so an out-of-range index reads
        // as off.
        return (byte) (0x01 & (data >> index));
    }

    /**
     * Fields are package-private so the parser writes them directly, and the initial values below
     * are what a short-form reply reports.
     */
    public static class BSDevFunc {
        int deviceType = -1;
        int verMajor = -1;
        int verMinor = -1;
        int deviceTypeEx = -1;

        boolean screenSupport = true;
        boolean vibrationSupport = true;
        boolean sleepAlarmSupport = true;
        boolean sitAlarmSupport = true;
        boolean ancsSupport = true;
        boolean weChatSupport = false;
        boolean apduSupport = true;

        boolean raise2AwakenSupport = false;
        boolean locateSupport = false;
        boolean remoteModeSupport = false;

        boolean disconnectAlarmSupport = false;


        /**
         * Field initializers run in textual order, so screenSupport is already true here and
         * screenType starts as SWITCH_ON (1) until a long-form reply overwrites it.
         */
        byte screenType = screenSupport ? SWITCH_ON : SWITCH_OFF;
        byte language = LANG_0;
        byte socIcId = 0;
        byte seIcId = 0;
        byte boosterIcId = 0;
        byte commProtocol = 0;
        int manufacturerId = 1;
        String bleAddress = "";

        boolean completeCmd = false;

        private BSDevFunc() {
            super();
        }

        private boolean isRaise2AwakenSupport() {
            return raise2AwakenSupport;
        }

        /**
         * Tab-separated dump of every field; Formatter prints a negative byte as unsigned, so a
         * stored 0xFF shows as "FF", and manufacturerId always shows four hex digits.
         */
        String toDetailString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[deviceType]:" + deviceType).append("\t[verMajor]:" + verMajor).append("\t[verMinor]:" + verMinor)
                    .append("\t[deviceTypeEx]:" + deviceTypeEx).append("\t[isScreenSupport]:" + screenSupport)
                    .append("\t[isVibrationSupport]:" + vibrationSupport).append("\t[isSleepAlarmSupport]:" + sleepAlarmSupport)
                    .append("\t[isSitAlarmSupport]:" + sitAlarmSupport).append("\t[isAncsSupport]:" + ancsSupport)
                    .append("\t[isWeChatSupport]:" + weChatSupport).append("\t[isApduSupport]:" + apduSupport)
                    .append("\t[isRaise2AwakenSupport]:" + raise2AwakenSupport).append("\t[isLocateSupport]:" + locateSupport)
                    .append("\t[isRemoteModeSupport]:" + remoteModeSupport).append("\t[isDisconnectAlarmSupport]:" + disconnectAlarmSupport)
                    .append("\t[screenType]:" + String.format("%02X", screenType))
                    .append("\t[language]:" + String.format("%02X", language))
                    .append("\t[SOC_IC_ID]:" + String.format("%02X", socIcId))
                    .append("\t[SE_IC_ID]:" + String.format("%02X", seIcId))
                    .append("\t[BOOSTER_IC_ID]:" + String.format("%02X", boosterIcId))
                    .append("\t[commProtocol]:" + String.format("%02X", commProtocol))
                    .append("\t[manufacturerID]:" + String.format("%04X", manufacturerId))
                    .append("\t[bleAddress]:" + bleAddress)
                    .append("\t[isCompleteCmd]:" + completeCmd);

            return sb.toString();
        }

        public String getBleAddress() {
            return bleAddress;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getVerMajor() {
            return verMajor;
        }

        public int getVerMinor() {
            return verMinor;
        }

        public boolean isAncsSupport() {
            return ancsSupport;
        }

        public boolean isApduSupport() {
            return apduSupport;
        }

        public boolean isDisconnectAlarmSupport() {
            return disconnectAlarmSupport;
        }

        public boolean isLocateSupport() {
            return locateSupport;
        }

        public boolean isRemoteModeSupport() {
            return remoteModeSupport;
        }

        public boolean isScreenSupport() {
            return screenSupport;
        }

        public boolean isSitAlarmSupport() {
            return sitAlarmSupport;
        }

        public boolean isSleepAlarmSupport() {
            return sleepAlarmSupport;
        }

        public boolean isVibrationSupport() {
            return vibrationSupport;
        }

        public boolean isWeChatSupport() {
            return weChatSupport;
        }

        @Override
        public String toString() {
            // Newline-separated summary that leaves out deviceTypeEx, raise-to-wake, screen type,
            // language, chip ids, protocol, manufacturer id and completeCmd.
            StringBuffer sb = new StringBuffer();
            sb.append("[deviceType]:" + deviceType).append("\n[verMajor]:" + verMajor).append("\n[verMinor]:" + verMinor)
                    .append("\n[isScreenSupport]:" + screenSupport).append("\n[isVibrationSupport]:" + vibrationSupport)
                    .append("\n[isSleepAlarmSupport]:" + sleepAlarmSupport).append("\n[isSitAlarmSupport]:" + sitAlarmSupport)
                    .append("\n[isAncsSupport]:" + ancsSupport).append("\n[isWeChatSupport]:" + weChatSupport)
                    .append("\n[isApduSupport]:" + apduSupport).append("\n[isLocateSupport]:" + locateSupport)
                    .append("\n[isRemoteModeSupport]:" + remoteModeSupport)
                    .append("\n[isDisconnectAlarmSupport]:" + disconnectAlarmSupport)
                    .append("\n[bleAddress]:" + bleAddress);

            return sb.toString();
        }
    }
}
