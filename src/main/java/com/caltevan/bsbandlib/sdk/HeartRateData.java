/*
 * Holds one heart-rate sample, a millisecond time plus an unsigned rate, built by
 * HealthDataSplitter through package-private chained setters. Callers outside the package can only
 * read it.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeartRateData {

    private long time;
    private int heartRate;

    HeartRateData() {
        time = 0;
        heartRate = 0;
    }

    HeartRateData setTime(long time) {
        this.time = time;
        return this;
    }

    HeartRateData setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        return this;
    }

    public long getTime() {
        return time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sbResult = new StringBuffer("[" + this.getClass().getSimpleName() + "]:");

        // The millisecond time is formatted in the device's default time zone.
        sbResult.append("\t[time]:" + dayFormat.format(new Date(time)));
        sbResult.append("\t[heartRate]:" + heartRate);

        return sbResult.toString();
    }

}
