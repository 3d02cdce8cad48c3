/*
 * Gets the hour of day (0 to 23) and the minute from an epoch-millisecond time, using a new
 * Calendar in the default time zone and locale on each call.
 */
package com.caltevan.bsbandlib.sleep;

import java.util.Calendar;

public class TimeUtil {

    public static int getHourOfDay(long time) {
        return getCalendarField(time, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        return getCalendarField(time, Calendar.MINUTE);
    }

    private static int getCalendarField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return calendar.get(field);
    }
}
