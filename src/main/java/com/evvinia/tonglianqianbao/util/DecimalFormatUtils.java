package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.utils.ObjectUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数值转换成文本格式化的工具类
 *
 */
public class DecimalFormatUtils {

    /**
     * 格式化数字
     *
     * @param number          需要格式化的数字
     * @param numberFmt       格式
     * @param roundingMode    舍入模式
     * @param maxFractionDigits 数字最大小数位数
     * @return 格式化后的数字
     */
    public static String formatDecimal(double number, String numberFmt, int maxFractionDigits,
                                       RoundingMode roundingMode) {

        if (ObjectUtils.isEmpty(numberFmt)) {
            numberFmt = "0.00";
        }

        DecimalFormat df = new DecimalFormat(numberFmt);
        if (!ObjectUtils.isEmpty(roundingMode)) {
            df.setRoundingMode(roundingMode);
        }
        df.setMaximumFractionDigits(maxFractionDigits);
        return df.format(number);
    }

    /**
     * 格式化数字，舍入模式为 DOWN
     *
     * @param number          需要格式化的数字
     * @param numberFmt       格式
     * @param maxFractionDigits 数字最大小数位数
     * @return 格式化后的数字
     */
    public static String formatDecimalDown(double number, String numberFmt,
                                           int maxFractionDigits) {

        return formatDecimal(number, numberFmt, maxFractionDigits,
                RoundingMode.DOWN);
    }
}
