package com.evvinia.tonglianqianbao.band.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/** The date text in another pattern; text that doesn't parse is returned as it is. */
	public static String convertDate(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
		} catch (ParseException | NullPointerException e) {
			return date;
		}
	}

	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** Minutes as "H时M分钟". */
	public static String formatMinutes(long minutes) {
		return minutes / 60 + "时" + minutes % 60 + "分钟";
	}

	/** Milliseconds as "H时M分钟". */
	public static String formatDuration(long millis) {
		return formatMinutes(millis / 60000);
	}
}
