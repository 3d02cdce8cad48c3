/*
 * Holds one blood-oxygen reading: code in this package fills it through package-private setters,
 * and apps only read it.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * One blood-oxygen sample: time in milliseconds since the epoch, saturation in percent.
 */
public class BloodOxygenRecord {

    private long timestamp;
    private int bloodOxygen;

    /**
     * Setters return this so a record can be built in one chain, e.g.
     * setTimestamp(t).setBloodOxygen(97).
     */
    BloodOxygenRecord setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    BloodOxygenRecord setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    @Override
    public String toString() {
        return "[BloodOxygenRecord]:\t[time]:" + timestamp + "\t[bloodOxygen]:" + bloodOxygen;
    }
}
