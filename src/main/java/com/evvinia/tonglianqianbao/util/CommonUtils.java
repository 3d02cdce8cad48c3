package com.evvinia.tonglianqianbao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratania.ofa.utils.AppContextUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.DensityUtils;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * Small app helpers. The preference calls keep their values in CacheUtils' store, so a value written
 * here is read there and the other way round.
 */
public class CommonUtils {
    private static final String SERVICE_PHONE = "5550100";

    private static void init(Context context) {
        if (context != null) AppContextUtils.init(context);
    }

    public static void setPrefString(Context context, String key, String value) {
        init(context);
        CacheUtils.putString(key, value);
    }

    public static String getPrefString(Context context, String key) {
        return getPrefString(context, key, "");
    }

    public static String getPrefString(Context context, String key, String def) {
        init(context);
        return CacheUtils.getString(key, def);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        init(context);
        CacheUtils.put(key, value);
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return getPrefBoolean(context, key, false);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean def) {
        init(context);
        return CacheUtils.getBoolean(key, def);
    }

    /** dp to whole pixels on this screen. */
    public static int scaleDimension(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static String getTrimmedText(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    /** The typed text as entered, untrimmed (passwords and codes). */
    public static String getPlainText(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString();
    }

    /** A card number as typed, without the grouping spaces. */
    public static String getCardNumber(TextView view) {
        return getPlainText(view).replace(" ", "");
    }

    /** Keeps the first 3 and last 4 characters: 13812345678 -> 138****5678. Short values stay as they are. */
    public static String maskCardNumber(String number) {
        if (ObjectUtils.isEmpty(number)) return "";
        if (number.length() < 8) return number;
        StringBuilder sb = new StringBuilder(number.substring(0, 3));
        for (int i = 3; i < number.length() - 4; i++) sb.append('*');
        return sb.append(number.substring(number.length() - 4)).toString();
    }

    /** Digits in groups of four, as card numbers are printed. */
    public static String formatCardNumberGroups(String number) {
        if (ObjectUtils.isEmpty(number)) return "";
        String digits = number.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** 13812345678 -> "138 1234 5678". */
    public static String formatPhoneNumber(String phone) {
        if (ObjectUtils.isEmpty(phone) || phone.length() != 11) return phone == null ? "" : phone;
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** The hint under the SMS code field: where the code went, with the number masked. */
    public static String formatPhoneHint(String phone) {
        return "短信验证码已发送至" + PhoneUtil.maskPhone(phone);
    }

    public static String getLocalPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** System brightness 0..255. */
    public static int getScreenBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }
    }

    public static void setScreenBrightness(int brightness, Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (RuntimeException e) {
            // no permission to write system settings: the window brightness still applies
        }
    }

    public static void setWindowBrightness(int brightness, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /** Asks whether to call customer service, and opens the dialer on yes. */
    public static void showCallPopup(final Activity activity, View anchor) {
        new AlertDialog.Builder(activity)
                .setMessage("客服电话 " + SERVICE_PHONE)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
