/*
 * Holds one blood-pressure reading: code in this package fills it through package-private chained
 * setters, and apps only read it.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * One blood-pressure sample: time in milliseconds since the epoch, pressures in mmHg.
 */
public class BloodPressureRecord {

    private long timestamp;
    private int systolicPressure;
    private int diastolicPressure;

    /**
     * Each setter returns this, e.g. new
     * BloodPressureRecord().setTimestamp(t).setSystolicPressure(120).setDiastolicPressure(80).
     */
    BloodPressureRecord setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    BloodPressureRecord setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
        return this;
    }

    BloodPressureRecord setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    @Override
    public String toString() {
        // Labelled fields with a tab before each one after the class label; a 120/80 reading at
        // time 1000 gives [BloodPressureRecord]: [time]:1000 [systolic]:120 [diastolic]:80.
        return "[BloodPressureRecord]:\t[time]:" + timestamp + "\t[systolic]:" + systolicPressure
                + "\t[diastolic]:" + diastolicPressure;
    }
}
