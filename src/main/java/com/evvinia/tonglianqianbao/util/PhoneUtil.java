/*
 * Phone helpers: normalizePhone strips spaces and dashes and keeps the last 11 characters,
 * formatPhone inserts spaces after 3 and 7 characters, maskPhone hides the middle four of an
 * 11-character number, and isValidPhoneInput accepts an EditText whose text has exactly 8 or 11
 * non-space characters, requesting focus on any other non-empty length.
 */
package com.evvinia.tonglianqianbao.util;

import android.widget.EditText;

import com.dratania.ofa.utils.ObjectUtils;

/**
 * mobile相关处理的工具类
 */
public class PhoneUtil {

    /**
     * 将手机号码格式化为无-无空格的手机号，即11位数字
     * 注意返回的是无-无空格的11位数字，而不是带-带空格
     *
     * @param mob
     * @return
     */
    public static String normalizePhone(String mob) {
        if (ObjectUtils.isEmpty(mob)) {
            return "";
        }

        String mobTemp = mob.replace(" ", "").replace("-", "");
        int tempLen = mobTemp.length();
        // Keeps the trailing 11 characters, so "+86 138-1234-5678" becomes "+8613812345678" and
        // then "13812345678".
        if (tempLen > 11) {
            mobTemp = mobTemp.substring(tempLen - 11);
        }
        return mobTemp;
    }

    /**
     * 格式化手机号
     * 格式化规则：11位及以上的手机号转为3-4-4格式的
     *
     * @param mobile
     * @return
     */
    public static String formatPhone(String mobile) {
        if (ObjectUtils.isEmpty(mobile)) {
            return "";
        }

        int len = mobile.length();
        StringBuilder sbResult = new StringBuilder();
        if (len >= 11) {
            // Everything after the seventh character goes in the last group, so a 12-character
            // input gets a 5-character tail.
            String result = mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
            return sbResult.append(result).toString();
        }
        return mobile;
    }

    /**
     * 将手机号码进行掩码处理，即 xxx****xxxx的格式。
     * 掩码以前检查手机号码的长度
     *
     * @param mobile
     * @return
     */
    public static String maskPhone(String mobile) {
        if (ObjectUtils.isEmpty(mobile)) {
            return "";
        }

        int len = mobile.length();
        // Only exactly 11 characters are masked, as in "13812345678" becoming "138****5678"; any
        // other length is returned as is.
        if (len == 11) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(len - 4);
        }
        return mobile;
    }

    /**
     * 校验输入的手机号码是否有效
     * 1. 没拿数字会认为是无效（在其他地方面认为是选填可能为空）
     * 2. 长度小于8认为是无效
     * 3. 长度大于8且小于11认为是无效
     * 4. 长度大于11认为是无效
     *
     * @param phone
     * @return
     */
    public static boolean isValidPhoneInput(EditText phone) {
        boolean valid = false;
        // Empty text returns false without requesting focus.
        if (!ObjectUtils.isEmpty(phone.getText())) {
            int length = phone.getText().toString().trim().replace(" ", "").length();
            if (length < 8) {
                phone.requestFocus();
            } else if (length > 8 && length < 11) {
                phone.requestFocus();
            } else if (length > 11) {
                phone.requestFocus();
            } else {
                valid = true;
            }
        }
        return valid;
    }
}
