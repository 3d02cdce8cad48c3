package com.evvinia.tonglianqianbao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Resident ID card numbers: 18 characters (17 digits, then the check digit 0-9 or X over the
 * GB 11643 weights) or the old 15-digit form; the birth date inside must be a real past date.
 * validate throws IllegalArgumentException when the number is not one.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static void validate(String idNo) {
        if (idNo == null) throw new IllegalArgumentException("empty id number");
        String id = idNo.trim().toUpperCase();
        String birth;
        if (id.length() == 18) {
            if (!id.substring(0, 17).matches("\\d{17}")) throw new IllegalArgumentException("not digits");
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
            if (CHECK[sum % 11] != id.charAt(17)) throw new IllegalArgumentException("wrong check digit");
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) throw new IllegalArgumentException("not digits");
            birth = "19" + id.substring(6, 12);
        } else {
            throw new IllegalArgumentException("wrong length");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date())) throw new IllegalArgumentException("bad birth date");
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad birth date");
        }
    }
}
