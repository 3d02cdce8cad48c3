package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.util.TimeCodec;

import java.util.ArrayList;

/**
 * The band's reminder block (inner command 0x06 to write, 0x08 to read): the sedentary reminder,
 * the old-protocol alarm and the battery level. The new generation's counterpart of BSBandInfo,
 * with the same 13-byte layout after the AA op len header:
 * sitStart, sitEnd (BCD hours), sitInterval (minutes), sitRepeat (day bits), sitOpen (7F/00),
 * alarmHour, alarmMinute (BCD), 00, alarmRepeat (day bits), 00, alarmOpen (7F/00),
 * alarm type bits (read only), battery (read only).
 */
public class ReminderSettings {

    private int sitStart;
    private int sitEnd;
    private int sitInterval;
    private boolean[] sitRepeat = new boolean[7];
    private boolean sitOpen;
    private int alarmHour;
    private int alarmMinute;
    private boolean[] alarmRepeat = new boolean[7];
    private boolean alarmOpen;
    private int battery;

    /** The write command AA 06 0D and its 13 data bytes, without the checksum. */
    ArrayList<Byte> toBytes() {
        ArrayList<Byte> packet = new ArrayList<Byte>();
        packet.add((byte) 0xAA);
        packet.add((byte) 0x06);
        packet.add((byte) 0x0D);
        packet.add(TimeCodec.intToBcd(sitStart));
        packet.add(TimeCodec.intToBcd(sitEnd));
        packet.add((byte) (sitInterval & 0xFF));
        packet.add(TimeCodec.bitsToByte(sitRepeat));
        packet.add((byte) (sitOpen ? 0x7F : 0x00));
        packet.add(TimeCodec.intToBcd(alarmHour));
        packet.add(TimeCodec.intToBcd(alarmMinute));
        packet.add((byte) 0x00);
        packet.add(TimeCodec.bitsToByte(alarmRepeat));
        packet.add((byte) 0x00);
        packet.add((byte) (alarmOpen ? 0x7F : 0x00));
        packet.add((byte) 0x00);
        packet.add((byte) 0x00);
        return packet;
    }

    /** Reads a whole 17-byte reply (header, 13 data bytes, checksum); false for any other size. */
    boolean parseBytes(ArrayList<Byte> response) {
        if (response == null || response.size() != 17) {
            return false;
        }
        sitStart = TimeCodec.bcdToInt(response.get(3));
        sitEnd = TimeCodec.bcdToInt(response.get(4));
        sitInterval = response.get(5) & 0xFF;
        sitRepeat = TimeCodec.toBitArray(response.get(6));
        sitOpen = (response.get(7) & 0xFF) == 0x7F;
        alarmHour = TimeCodec.bcdToInt(response.get(8));
        alarmMinute = TimeCodec.bcdToInt(response.get(9));
        alarmRepeat = TimeCodec.toBitArray(response.get(11));
        alarmOpen = (response.get(13) & 0xFF) == 0x7F;
        battery = response.get(15) & 0xFF;
        return true;
    }

    int getSitStart() { return sitStart; }
    void setSitStart(int sitStart) { this.sitStart = sitStart; }
    int getSitEnd() { return sitEnd; }
    void setSitEnd(int sitEnd) { this.sitEnd = sitEnd; }
    int getSitInterval() { return sitInterval; }
    void setSitInterval(int sitInterval) { this.sitInterval = sitInterval; }
    boolean[] getSitRepeat() { return sitRepeat; }
    void setSitRepeat(boolean[] sitRepeat) { this.sitRepeat = sitRepeat; }
    boolean isSitOpen() { return sitOpen; }
    void setSitOpen(boolean sitOpen) { this.sitOpen = sitOpen; }
    int getAlarmHour() { return alarmHour; }
    void setAlarmHour(int alarmHour) { this.alarmHour = alarmHour; }
    int getAlarmMinute() { return alarmMinute; }
    void setAlarmMinute(int alarmMinute) { this.alarmMinute = alarmMinute; }
    boolean[] getAlarmRepeat() { return alarmRepeat; }
    void setAlarmRepeat(boolean[] alarmRepeat) { this.alarmRepeat = alarmRepeat; }
    boolean isAlarmOpen() { return alarmOpen; }
    void setAlarmOpen(boolean alarmOpen) { this.alarmOpen = alarmOpen; }
    int getBattery() { return battery; }
}
