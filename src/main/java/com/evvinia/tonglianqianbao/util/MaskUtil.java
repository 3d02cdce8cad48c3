/*
 * Masks a string so only its last character stays visible.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.utils.ObjectUtils;

/**
 * 掩码相关工具类
 */
public class MaskUtil {

    /**
     * 除了最后一位以外全都掩盖掉
     *
     * @param padding
     * @return
     */
    public static String maskAllButLast(String padding) {
        if (ObjectUtils.isEmpty(padding)) {
            return "";
        }

        int paddingLen = padding.length();
        // A single-character string is returned unchanged, and empty or null becomes ""; for
        // example "1234" becomes "***4".
        if (paddingLen > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < padding.length() - 1; i++) {
                sb.append("*");
            }
            padding = String.valueOf(sb) + padding.substring(paddingLen - 1);
        }
        return padding;
    }
}
