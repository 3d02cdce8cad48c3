/*
 * Converts between date strings and Date objects with SimpleDateFormat in the default locale,
 * creating a new formatter on every call. parseDate is the shared parse step behind reformatDate,
 * convertCompactDate and reformatTruncatedDate; it returns null on failure so those methods fall
 * back to returning their input. getCurrentTime and formatDateOffset format in the fixed GMT+8
 * zone, while the other formatting methods use the default zone. Two methods work out credit card
 * billing months from today's day of month.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.utils.ObjectUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 *
 */
public class DateTimeUtils {

    public static String DATE_PATTERN = "yyyy-MM-dd";

    public static String DOT_DATE_PATTERN = "yyyy.MM.dd";

    public static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * convertCompactDate picks COMPACT_DATE_PATTERN or COMPACT_DATE_TIME_PATTERN by input length,
     * 8 or 14 chars.
     */
    public static String COMPACT_DATE_PATTERN = "yyyyMMdd";

    public static String COMPACT_DATE_TIME_PATTERN = "yyyyMMddHHmmss";

    public static String COMPACT_DATE_TIME_MILLIS_PATTERN = "yyyyMMddHHmmssSSS";

    public static String TIME_PATTERN = "HH:mm:ss";

    public static String COMPACT_TIME_PATTERN = "HHmmss";

    /**
     * 重新对日期进行格式化
     *
     * @param originFmt 原始格式
     * @param targetFmt 目标格式
     * @return 重新格式化后的日期
     */
    public static String reformatDate(String originFmt, String targetFmt,
                                      String originDate) {
        if (ObjectUtils.isEmpty(originFmt)) {
            return originDate;
        }
        if (ObjectUtils.isEmpty(originDate)) {
            return originDate;
        }
        SimpleDateFormat targetSimpleFormat = new SimpleDateFormat(targetFmt, Locale.getDefault());
        // If parsing fails, parseDate gives null and the input string comes back unchanged.
        Date date = parseDate(originFmt, originDate);
        if (date != null) {
            return targetSimpleFormat.format(date);
        }
        return originDate;
    }

    /**
     * 将8位或14位不带分隔的字符串转换为指定的日期格式
     *
     * @param format     转换后的格式
     * @param compactStr 8位或14位不带分隔的字符串
     * @return String 转换后的日期
     */
    public static String convertCompactDate(String format, String compactStr) {
        if (ObjectUtils.isEmpty(format)) {
            return compactStr;
        }
        if (ObjectUtils.isEmpty(compactStr)) {
            return compactStr;
        }
        // A dash or space means the string already has separators, so it is returned as-is.
        if (compactStr.contains("-") || compactStr.contains(" ")) {
            return compactStr;
        }
        SimpleDateFormat targetSimpleFormat = new SimpleDateFormat(format, Locale.getDefault());
        Date date;
        // Input length alone picks the pattern: 8 chars parse as yyyyMMdd, 14 as yyyyMMddHHmmss,
        // and any other length returns the input.
        if (compactStr.length() == 8) {
            date = parseDate(COMPACT_DATE_PATTERN, compactStr);
        } else if (compactStr.length() == 14) {
            date = parseDate(COMPACT_DATE_TIME_PATTERN, compactStr);
        } else {
            return compactStr;
        }
        if (date != null) {
            return targetSimpleFormat.format(date);
        }
        return compactStr;
    }

    /**
     * 包装方法SimpleDateFormat.parse(String),
     *
     * @param format 格式
     * @param date   待解析日期
     * @return Date 解析后的日期
     */
    public static Date parseDate(String format, String date) {

        if (ObjectUtils.isEmpty(format)) {
            return null;
        }

        if (ObjectUtils.isEmpty(date)) {
            return null;
        }

        // Only ParseException is caught, and it yields null. An invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException, which reaches the caller.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取GMT+8时区的当前时间
     *
     * @param format 格式
     * @return String 当前时间的格式化字符串
     */
    public static String getCurrentTime(String format) {
        if (ObjectUtils.isEmpty(format)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // 设置时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return simpleDateFormat.format(new Date());
    }

    /**
     * 当前日期偏移指定天，并格式化后返回
     * 可正可负，正向未来偏移，负向过去偏移
     *
     * @param format 格式
     * @param offset 日线偏移量
     * @return 日期串
     */
    public static String formatDateOffset(String format, int offset) {
        if (ObjectUtils.isEmpty(format)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // 设置时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // addDays shifts the date in the default zone, and the result is then formatted in GMT+8.
        Date date = DateTimeUtils.addDays(new Date(), offset);
        return simpleDateFormat.format(date);
    }

    /**
     * 时间增加天数
     *
     * @param date
     * @param day
     */
    public static Date addDays(Date date, int day) {
        Calendar calculon = Calendar.getInstance();
        calculon.setTime(date);
        // Adding to DAY_OF_MONTH rolls over into the month and year, so an offset of -1 on the
        // first of a month gives the last day of the month before.
        calculon.add(Calendar.DAY_OF_MONTH, day);
        return calculon.getTime();
    }

    /**
     * 将指定时间对象格式化为指定格式的字符串
     *
     * @param format 格式
     * @param date   时间对象
     * @return 格式化操作结果
     */
    public static String formatDate(String format, Date date) {
        if (ObjectUtils.isEmpty(format)) {
            return "";
        }
        if (date == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * 将毫秒数字符串转换为指定的日期格式
     *
     * @param format 格式
     * @param msStr  毫秒数
     * @return 格式化操作结果
     */
    public static String formatMillis(String format, String msStr) {
        if (ObjectUtils.isEmpty(format)) {
            return "";
        }
        // An empty or non-numeric string makes parseLong throw NumberFormatException, which is
        // turned into "".
        if (msStr == null) {
            return "";
        }
        long ms;
        try {
            ms = Long.parseLong(msStr);
        } catch (NumberFormatException e) {
            return "";
        }
        Date date = new Date();
        // The value is read as milliseconds since the epoch and formatted in the default zone.
        date.setTime(ms);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * 重新对截取后的日期进行格式化
     *
     * @param originFmt 原始格式
     * @param targetFmt 目标格式
     * @return 重新格式化后的日期
     */
    public static String reformatTruncatedDate(String originFmt,
                                               String targetFmt, String originDate2) {
        String originDate = originDate2;
        if (ObjectUtils.isEmpty(originFmt)) {
            return originDate;
        }
        if (ObjectUtils.isEmpty(originDate)) {
            return originDate;
        }
        // Only the first 8 chars are kept, so originFmt must describe those 8. If parsing fails,
        // the truncated string is returned, not the full input.
        if (originDate.length() > 8) {
            originDate = originDate.substring(0, 8);
        }
        SimpleDateFormat targetSimpleFormat = new SimpleDateFormat(targetFmt, Locale.getDefault());
        Date date = parseDate(originFmt, originDate);
        if (date != null) {
            return targetSimpleFormat.format(date);
        }
        return originDate;
    }

    /**
     * 计算出信用卡下一个账单月份
     *
     * @param billingday 账单日
     * @return int 账单月份
     */

    public static int nextBillingMonth(int billingday) {

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        // Once today's day has reached the billing day, the next bill falls in the following
        // month. With billing day 5: on the 10th of month 12 the result is 1, and on the 3rd of
        // month 6 it is 6.
        if (billingday <= calendar.get(Calendar.DAY_OF_MONTH)) {
            if (month == 12) {

                // 月份为12时，账单月份为1
                month = 1;
            } else {

                // 月份在1至11时，账单月份为当前月份+1
                month = month + 1;
            }
        }
        return month;
    }

    /**
     * 计算出信用卡下下个账单月份
     *
     * @param billingday 账单日
     * @return int 账单月份
     */
    public static int billingMonthAfterNext(int billingday) {

        // Every branch below overwrites this initial 2.
        int month = 2;
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // With billing day 5: on the 10th of month 11 the result is 1, on the 3rd of month 12 it
        // is 1, and on the 3rd of month 6 it is 7.
        if (billingday <= calendar.get(Calendar.DAY_OF_MONTH)) {

            // 将日期向后偏移1个月
            if (currentMonth == 11) {

                // 当前月份为11时，账单月份为1，
                month = 1;
            } else if (currentMonth == 12) {

                // 当前月份为12时，账单月份为2，
                month = 2;
            } else {

                // 当前月份为12，11以外的月份时账单月份加2
                month = currentMonth + 2;
            }
        } else if (currentMonth == 12) {

            // 当前月份为12时，账单月份为1
            month = 1;
        } else {

            // 将日期向后偏移
            month = currentMonth + 1;
        }
        return month;
    }
}
