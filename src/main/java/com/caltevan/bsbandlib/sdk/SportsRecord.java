/*
 * Holds one decoded sports activity: start time in milliseconds, duration, type, quantity,
 * calories and distance. The setters are package-private and return this, so records are filled
 * inside the sdk package by SportsData.parseRecord and can only be read from outside it.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SportsRecord {
    /**
     * The order of these constants is significant: SportsData looks up values()[index], so OTHER
     * is 0, WALK is 1 and RUN is 2.
     */
    public enum SportsType {
        SPORTS_TYPE_OTHER,
        SPORTS_TYPE_WALK,
        SPORTS_TYPE_RUN
    }

    private long timestamp = 0;
    private int duration = 0;
    /**
     * Stays null until setType is called; toString calls type.name() and so needs it set, which
     * parseRecord always does.
     */
    private SportsType type = null;
    private int quantity = 0;
    private float calories = 0;
    private int distance = 0;

    SportsRecord() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    SportsRecord setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    SportsRecord setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SportsType getType() {
        return type;
    }

    SportsRecord setType(SportsType type) {
        this.type = type;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    SportsRecord setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public float getCalories() {
        return calories;
    }

    SportsRecord setCalories(float calories) {
        this.calories = calories;
        return this;
    }

    public int getDistance() {
        return distance;
    }

    SportsRecord setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // timestamp is already in milliseconds, so it is passed to Date unchanged.
        String timeStr = "[time]:" + sdf.format(new Date(timestamp));
        String durationStr = "[duration]:" + duration;
        String typeStr = "[type]:" + type.name();
        String stepStr = "[quantity]:" + quantity;
        // The labels mark calories as kCalorie and distance in metres.
        String calorieStr = "[kCalorie]:" + calories;
        String distanceStr = "[distance_m]:" + distance;

        StringBuffer info = new StringBuffer();
        info.append("[" + getClass().getSimpleName() + "]:");
        info.append("\t").append(timeStr);
        info.append("\t").append(durationStr);
        info.append("\t").append(typeStr);
        info.append("\t").append(stepStr);
        info.append("\t").append(calorieStr);
        info.append("\t").append(distanceStr);

        return info.toString();
    }
}
