package com.caltevan.bsbandlib.util;

/**
 * The band's field encodings: BCD bytes for clock values, and a week-day bit field where bit i is
 * day i of repeat[0..6] (Monday first). Bit 7 is not a day.
 */
public class TimeCodec {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** 0x59 gives 59. */
    public static int bcdToInt(byte bcd) {
        return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
    }

    /** 59 gives 0x59; only 0..99 fit. */
    public static byte intToBcd(int value) {
        return (byte) (((value / 10) % 10) << 4 | (value % 10));
    }

    /** {true, false, true} gives 0x05; a null array gives 0. */
    public static byte bitsToByte(boolean[] days) {
        int value = 0;
        if (days != null) {
            for (int i = 0; i < days.length && i < 7; i++) {
                if (days[i]) {
                    value |= 1 << i;
                }
            }
        }
        return (byte) value;
    }

    /** The seven day bits of b as an array of 7. */
    public static boolean[] toBitArray(byte b) {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = ((b >> i) & 0x01) == 0x01;
        }
        return days;
    }

    /** True for a non-empty string of decimal digits only. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** "Mon,Wed" for {true, false, true}; "" when no day is set. */
    public static String describeWeekDays(boolean[] days) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < days.length && i < 7; i++) {
            if (days[i]) {
                sb.append(sb.length() == 0 ? "" : ",").append(DAYS[i]);
            }
        }
        return sb.toString();
    }
}
