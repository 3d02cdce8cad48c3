/*
 * Holds one alarm's on/off flag, hour, minute and per-day repeat flags. The constructor clamps
 * hour and minute, the setters store values as given, and `copy` builds a new instance through the
 * constructor.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.util.TimeCodec;

/** @hide */
public class AlarmSetting2 {

    public static final int MAX_ALARM_SLOTS = 3;
    public static final int DEFAULT_ALARM_TYPE = 2;

    private boolean open;
    private int hour;
    private int minute;
    private boolean[] repeat;

    AlarmSetting2() {}

    /**
     * Out-of-range times are clamped, not rejected: hour 25 becomes 23, minute -3 becomes 0. The
     * repeat array is stored by reference.
     */
    public AlarmSetting2(boolean open, int hour, int minute, boolean[] repeat){
        this.open = open;
        this.hour = Math.max(0,
                Math.min(23, hour));
        this.minute = Math.max(0,
                Math.min(59, minute));
        this.repeat = repeat;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getHour() {
        return hour;
    }

    /**
     * Unlike the constructor, no clamping happens here, so any int is kept until the object is
     * copied.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean[] getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean[] repeat) {
        this.repeat = repeat;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n[AlarmHour]:" + hour)
                .append("\n[AlarmMinute]:" + minute)
                .append("\n[AlarmRepeat]:" +
                        (repeat == null? "null":TimeCodec.describeWeekDays(repeat)))
                .append("\n[AlarmOpen]:" + open);

        return sb.toString();
    }

    /**
     * Returns null for null input. Going through the constructor re-clamps hour and minute, so a
     * value of 30 set through `setHour` comes back as 23. The copy shares the same repeat array
     * object.
     */
    public static AlarmSetting2 copy(AlarmSetting2 item){
        AlarmSetting2 ret = null;

        if(item != null){
            ret = new AlarmSetting2(item.open,
                    item.hour,
                    item.minute,
                    item.repeat);
        }

        return ret;
    }
}
