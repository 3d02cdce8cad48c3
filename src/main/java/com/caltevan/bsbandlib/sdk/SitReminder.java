/*
 * Holds a sit-reminder setting: on/off, start and end hour, per-day repeat flags and a reminder
 * interval in 10-minute steps. The constructor clamps hours and normalizes the interval, while the
 * setters store raw values. `copy` goes through the constructor, so it re-applies those limits.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.util.TimeCodec;

/** @hide */
public class SitReminder {

    private boolean open;
    private int sitStartHour;
    private int sitEndHour;
    private boolean[] repeat;
    /**
     * After normalization this is always a multiple of 10 between 10 and 120 minutes.
     */
    private int interval;   // step == 10 min

    SitReminder() {}

    public SitReminder(boolean open, int sitStartHour, int sitEndHour, boolean[] repeat, int interval){
        this.open = open;
        // Hours are clamped to 0–23, so 24 becomes 23 and -1 becomes 0. The start hour is not
        // checked against the end hour.
        this.sitStartHour = Math.max(0, Math.min(
                23, sitStartHour));
        this.sitEndHour = Math.max(0, Math.min(
                23, sitEndHour));
        this.repeat = repeat;
        this.interval = normalizeInterval(interval);
    }

    /**
     * Rounds to the nearest 10 minutes, then clamps to 10–120. For example, 44 becomes 40, 45
     * rounds to 50 (`Math.round(4.5)` is 5), 3 rounds to 0 and is raised to 10, and 200 is capped
     * at 120.
     */
    private int normalizeInterval(int interval){
        return Math.max(10, Math.min(
                Math.round(interval / 10.0F) * 10, 120));
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getSitStartHour() {
        return sitStartHour;
    }

    public void setSitStartHour(int sitStartHour) {
        this.sitStartHour = sitStartHour;
    }

    public int getSitEndHour() {
        return sitEndHour;
    }

    public void setSitEndHour(int sitEndHour) {
        this.sitEndHour = sitEndHour;
    }

    public boolean[] getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean[] repeat) {
        this.repeat = repeat;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Stores the value as given with no normalization; 7 stays 7 until the object is copied.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SitStart_24H]:" + sitStartHour)
                .append("\n[SitEnd_24H]:" + sitEndHour)
                .append("\n[SitInterval]:" + interval)
                .append("\n[SitRepeat]:" +
                        (repeat == null? "null":TimeCodec.describeWeekDays(repeat)))
                .append("\n[SitOpen]:" + open);

        return sb.toString();
    }

    /**
     * Returns null for null input. Rebuilding through the constructor clamps the hours and
     * normalizes the interval again. The repeat array is shared with the original.
     */
    public static SitReminder copy(SitReminder item){
        SitReminder ret = null;
        if(item != null){
            ret = new SitReminder(item.open,
                    item.sitStartHour,
                    item.sitEndHour,
                    item.repeat,
                    item.interval);
        }

        return ret;
    }
}
