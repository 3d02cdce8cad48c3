/*
 * String helpers: blank means null or whitespace-only, and format replaces each {i} with argument
 * i's toString, so format("{0}-{1}", "a", 2) gives "a-2".
 */
package com.evvinia.tonglianqianbao.activity.gesturelock.util;

public class StringUtils {

    public static boolean isNotBlank(String str) {
        return str != null && !"".equals(str.trim());
    }

    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }

    public static String format(String str, Object... args) {
        int i = 0;
        for (Object arg : args) {
            str = str.replace("{" + i + "}", arg.toString());
            ++i;
        }
        return str;
    }

}
