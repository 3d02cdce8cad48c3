package com.evvinia.tonglianqianbao.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese names for sorting and index letters: toSortKey("张三") is "zhang san",
 * toPinyin("张三") is "zhangsan". Latin text passes through lower-cased.
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return transliterator;
    }

    public static String toSortKey(String text) {
        if (text == null) return "";
        return transliterator().transliterate(text.trim()).toLowerCase(Locale.ROOT);
    }

    public static String toPinyin(String text) {
        return toSortKey(text).replace(" ", "");
    }
}
