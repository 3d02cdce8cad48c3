/*
 * Holds one alarm window as an on/off flag plus start and stop hour and minute, stored as plain
 * ints with no range checks, so a value such as hour 25 is kept as given. Each setter returns the
 * same instance so calls can be chained, and copy builds a separate instance holding the same five
 * values.
 */
package com.caltevan.bsbandlib.sdk;

public class AlarmSetting {
    private boolean enabled = false;
    private int startHour = 0;
    private int startMin = 0;
    private int stopHour = 0;
    private int stopMin = 0;

    /**
     * Package-only constructor; every field keeps its default, giving a disabled window from 00:00
     * to 00:00.
     */
    AlarmSetting() {
    }

    public AlarmSetting(boolean enable, int startHour, int startMin, int stopHour, int stopMin) {
        this.enabled = enable;
        this.startHour = startHour;
        this.startMin = startMin;
        this.stopHour = stopHour;
        this.stopMin = stopMin;
    }

    public AlarmSetting setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }

    public AlarmSetting setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public AlarmSetting setStartMin(int startMin) {
        this.startMin = startMin;
        return this;
    }

    public AlarmSetting setStopHour(int stopHour) {
        this.stopHour = stopHour;
        return this;
    }

    public AlarmSetting setStopMin(int stopMin) {
        this.stopMin = stopMin;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public int getStopHour() {
        return stopHour;
    }

    public int getStopMin() {
        return stopMin;
    }

    @Override
    public String toString() {
        // Each field is printed as a bracketed label and its value, tab-separated, after the
        // runtime class's simple name, so a subclass prints its own name.
        String typeStr = "[" + getClass().getSimpleName() + "]:";
        String enableStr = "[isEnable]:" + enabled;
        String startHourStr = "[startHour]:" + startHour;
        String startMinStr = "[startMin]:" + startMin;
        String stopHourStr = "[stopHour]:" + stopHour;
        String stopMinStr = "[stopMin]:" + stopMin;

        StringBuffer info = new StringBuffer();
        info.append(typeStr);
        info.append("\t").append(enableStr);
        info.append("\t").append(startHourStr);
        info.append("\t").append(startMinStr);
        info.append("\t").append(stopHourStr);
        info.append("\t").append(stopMinStr);

        return info.toString();
    }

    /**
     * A null argument yields null instead of throwing; otherwise the five fields are read
     * directly, which works because copy is declared inside the class.
     */
    public static AlarmSetting copy(AlarmSetting alarmSetting) {
        return alarmSetting == null ? null :
                new AlarmSetting(
                        alarmSetting.enabled,
                        alarmSetting.startHour,
                        alarmSetting.startMin,
                        alarmSetting.stopHour,
                        alarmSetting.stopMin);
    }
}
