package com.dratania.ofa.utils;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;

/** Emptiness and simple format checks used all over the app. */
public class ObjectUtils {
    private static final String KEY_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** null, blank text, and empty JSON, maps, collections and arrays are empty. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return o.toString().trim().length() == 0;
        if (o instanceof JsonObject) return ((JsonObject) o).length() == 0;
        if (o instanceof JsonArray) return ((JsonArray) o).length() == 0;
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o.getClass().isArray()) return java.lang.reflect.Array.getLength(o) == 0;
        return false;
    }

    public static boolean isEmptyJson(JsonObject json) {
        return isEmpty(json);
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isEmail(String s) {
        return s != null && s.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A login password: 6 to 20 letters and digits, holding at least one of each. */
    public static boolean isValidPassword(String s) {
        return s != null && s.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,20}");
    }

    /** A random key of len characters drawn from alphabet (letters and digits when null). */
    public static String generateKey(int len, String alphabet) {
        if (isEmpty(alphabet)) alphabet = KEY_ALPHABET;
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }
}
