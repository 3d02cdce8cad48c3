/*
 * Holds one decoded health measurement: time in milliseconds, its type, and three raw signed
 * quantity bytes. HealthPacketParser fills it through package-private chained setters, and
 * HealthDataSplitter reads it through package-private getters.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HealthRecord {

    /**
     * Ordinal order is part of the decoding: the parser indexes values() by the type byte, so 0 is
     * other, 1 heart rate, 2 blood oxygen and 3 blood pressure.
     */
    public enum HealthType{
        HEALTH_TYPE_OTHER,
        HEALTH_TYPE_HEART_RATE,
        HEALTH_TYPE_BLOOD_OXYGEN,
        HEALTH_TYPE_BLOOD_PRESSURE
    }

    private long time;
    private HealthType type;
    private byte quantity1;
    private byte quantity3;// sbp is 1, dbp is 3
    private byte quantity2;

    HealthRecord() {
        time = 0;
        // type stays null until setType is called, and toString calls type.name(), so printing an
        // unset record throws NullPointerException.
        type = null;
        quantity1 = 0;
        quantity3 = 0;
        quantity2 = 0;
    }

    HealthRecord setTime(long time) {
        this.time = time;
        return this;
    }

    HealthRecord setType(HealthType type) {
        this.type = type;
        return this;
    }

    HealthRecord setQuantity1(byte quantity1) {
        this.quantity1 = quantity1;
        return this;
    }

    HealthRecord setQuantity3(byte quantity3) {
        this.quantity3 = quantity3;
        return this;
    }

    HealthRecord setQuantity2(byte quantity2) {
        this.quantity2 = quantity2;
        return this;
    }

    long getTime() {
        return time;
    }

    HealthType getType() {
        return type;
    }

    byte getQuantity1() {
        return quantity1;
    }

    byte getQuantity3() {
        return quantity3;
    }

    byte getQuantity2() {
        return quantity2;
    }

    @Override
    public String toString() {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer sbResult = new StringBuffer("[" + this.getClass().getSimpleName() + "]:");

        sbResult.append("\t[time]:" + dayFormat.format(new Date(time)));
        sbResult.append("\t[type]:" + type.name());
        // Formatter with %X on a negative byte adds 256, so -1 prints as "FF".
        sbResult.append("\t[quantity1]:" + String.format("%02X", quantity1));
        sbResult.append("\t[quantity3]:" + String.format("%02X", quantity3));
        sbResult.append("\t[quantity2]:" + String.format("%02X", quantity2));

        return sbResult.toString();
    }

}
