/*
 * Holds a daily time window, start and end as hour and minute, plus an on/off flag. The
 * constructor clamps each field to a valid clock value, while the setters store values as given.
 * `copy` rebuilds through the constructor, so it re-applies the clamping.
 */
package com.caltevan.bsbandlib.sdk;

/** @hide */
public class TimeRange {

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Off unless the constructor sets it; the package-private no-arg constructor leaves it off and
     * all times at 0.
     */
    private boolean open = false;

    TimeRange() {
    }

    /**
     * Each field is clamped on its own: hours to 0–23, minutes to 0–59, so (25, 70) becomes 23:59.
     * The end is not checked against the start, so a window that crosses midnight, like 22:00 to
     * 06:00, is kept as given.
     */
    public TimeRange(int startHour, int startMinute, int endHour, int endMinute, boolean open){
        this.startHour = Math.max(0, Math.min(
                23, startHour));
        this.startMinute = Math.max(0, Math.min(
                59, startMinute));
        this.endHour = Math.max(0, Math.min(
                23, endHour));
        this.endMinute = Math.max(0, Math.min(
                59, endMinute));
        this.open = open;
    }

    public int getStartHour() {
        return startHour;
    }

    /**
     * No clamping here; any int is stored until the object is copied.
     */
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n[StartHour]:" + startHour)
                .append("\n[StartMin]:" + startMinute)
                .append("\n[EndHour]:" + endHour)
                .append("\n[EndMin]:" + endMinute)
                .append("\n[isOpen]:" + open);

        return sb.toString();
    }

    /**
     * Returns null for null input. Passing through the constructor clamps any out-of-range values
     * stored by the setters, so a start hour set to 30 comes back as 23.
     */
    public static TimeRange copy(TimeRange item){
        TimeRange ret = null;

        if(item != null){
            ret = new TimeRange(
                    item.startHour,
                    item.startMinute,
                    item.endHour,
                    item.endMinute,
                    item.open
            );
        }

        return ret;
    }
}
