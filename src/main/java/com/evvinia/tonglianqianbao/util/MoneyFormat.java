/*
 * Converts money amounts between fen (hundredths) and yuan text for display, and also provides a
 * percentage formatter and an Android input filter that limits typed digits. Most fen-to-yuan
 * methods work purely on the string: they remove the sign, then place a decimal point two
 * characters from the end, so precision never passes through floating point. centsToAmountText and
 * centsToTrimmedAmount instead divide a parsed double and format it with the default locale's
 * NumberFormat. All members are static and hold no state.
 */
package com.evvinia.tonglianqianbao.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.dratania.ofa.utils.ObjectUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 钱格式化显示类
 */
public class MoneyFormat {
	/** 金额0 */
	private static final String zeroAmount = "0.00";
	private static final String zero = "0";

	/**
	 * 分转元显示字符串
	 * 
	 * @param fen
	 *            ： 输入的准备转换的整型数值
	 * @return java.lang.String 格式化为元后的的字符串
	 */
	public static String fenToYuan(String fen) {
		String result = zeroAmount;
		if (null == fen || "".equals(fen)) {
			return result;
		}
		// Input that already has a decimal point is treated as yuan and returned unchanged.
		// Examples: "5" gives "0.05", "-12345" gives "-123.45", and a lone "-" leaves an empty
		// string, which gives "0.00".
		if (!fen.contains(".")) {
			String yuan = "";
			String prelabel = "";
			if (fen.contains("-")) {
				fen = fen.replace("-", "");
				prelabel = "-";
			} else if (fen.contains("+")) {
				fen = fen.replace("+", "");
				prelabel = "+";
			}
			int len = fen.length();
			if (len <= 0) {
				yuan = result;
			} else if (len == 1) {
				yuan = prelabel + "0.0" + fen;
			} else if (len == 2) {
				yuan = prelabel + "0." + fen;
			} else {
				yuan = prelabel + fen.substring(0, len - 2) + "." + fen.substring(len - 2);
			}
			return yuan;
		}
		return fen;
	}

	public static String fenToYuanWithSign(String fen) {// 支持正负号
		String result = zeroAmount;
		if (null == fen || "".equals(fen)) {
			return result;
		}

		if (!fen.contains(".")) {
			String yuan = "";
			// The sign defaults to "+", so unsigned input is shown as a credit: "5" gives "+0.05".
			String prelabel = "+";
			if (fen.contains("-")) {
				fen = fen.replace("-", "");
				prelabel = "-";
			} else if (fen.contains("+")) {
				fen = fen.replace("+", "");
				prelabel = "+";
			}

			int len = fen.length();
			if (len <= 0) {
				yuan = result;
			} else if (len == 1) {
				yuan = prelabel + "0.0" + fen;
			} else if (len == 2) {
				yuan = prelabel + "0." + fen;
			} else {
				yuan = prelabel + fen.substring(0, len - 2) + "." + fen.substring(len - 2);
			}

			return yuan;
		}

		return fen;
	}

	/**
	 * 分转元显示字符串，最多保留四位小数
	 * 
	 * @param fen
	 * @return
	 */
	public static String centsToAmountText(String fen) {
		String result = zeroAmount;
		if (null == fen || "".equals(fen)) {
			return result;
		}
		// Non-numeric input makes parseDouble throw NumberFormatException. Grouping separators
		// follow the default locale.
		double yuan = Double.parseDouble(fen) / 100;
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumIntegerDigits(1);
		nf.setMaximumFractionDigits(4);
		return nf.format(yuan);
	}

	public static String centsToTrimmedAmount(String fen, boolean isTrim) {
		String result = zero;
		if (null == fen || "".equals(fen)) {
			return result;
		}
		double yuan = Double.parseDouble(fen) / 100;
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumIntegerDigits(1);
		// The minimum fraction digit count is left at its default, so whole results have no
		// decimals: "1050" gives "10.5" and "1000" gives "10".
		nf.setMaximumFractionDigits(2);
		String temp = nf.format(yuan);
		if (temp.endsWith(".00")) {
			temp = temp.substring(0, temp.length() - 3);
		} else if (temp.endsWith("0")) {
			if (temp.contains(".")) {
				temp = temp.substring(0, temp.length() - 2);
			} else {
				// This loop only runs when isTrim is true. It drops trailing '0' characters from a
				// result that has no decimal point and stops at the first other character.
				while (isTrim) {
					if (temp.endsWith("0") && (!temp.contains("."))) {
						temp = temp.substring(0, temp.length() - 1);
					} else
						break;
				}
			}
		}
		return temp;
	}

	/**
	 * 元转分
	 * 
	 * @param yuan
	 *            ： 输入的准备转换的元金额字符串
	 * @return java.lang.String 单位为分的金额
	 */
	public static String yuanToFen(String yuan) {
		String fen = zero;
		if (ObjectUtils.isEmpty(yuan))
			return fen;
		// Appending "00" pads the fraction, so the two-character substring below cannot run short.
		// "12.5" becomes "12.500" and then "1250", "12" becomes "1200", and commas are removed
		// afterwards, so "1,234.5" gives "123450". Fraction digits past the second are dropped,
		// not rounded.
		fen = yuan + "00";
		if (fen.contains(".")) {
			String ss[] = fen.split("\\.");
			fen = ss[0] + ss[1].substring(0, 2);
		}
		if (fen.contains(",")) {
			fen = fen.replace(",", "");

		}
		return fen;
	}

	/**
	 * 元显示数值规整化
	 * 
	 * @param yuan
	 *            ： 输入的准备规整化操作的元数值
	 * @return java.lang.String 规范化后的元数值字符串，参见zeroAmount
	 */
	public static String normalizeYuan(String yuan) {
		if (ObjectUtils.isEmpty(yuan))
			return zero;
		if (yuan.contains(".")) {
			// The leading "0" keeps ss[0] numeric for input like ".5", and parseInt then drops
			// leading zeros: ".5" gives "0.50" and "007.1" gives "7.10".
			yuan = "0" + yuan + "00";
			String ss[] = yuan.split("\\.");
			yuan = Integer.parseInt(ss[0]) + "." + ss[1].substring(0, 2);
		} else {
			yuan = yuan + ".00";
		}
		return yuan;
	}

	/**
	 * 金额小数位控制过滤器
	 * 
	 * @param digits
	 *            ： 传入的准备控制的小数位位数
	 * @return android.text.InputFilter InputFilter
	 */
	public static InputFilter decimalDigitsFilter(final int digits) {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Digit counts come from the whole existing text, not the cursor position. The
				// excess is cut from the end of the typed text: with digits 2 and "3.45" already
				// present, typing "6" gives 2+1-2=1, so nothing is kept. Returning null accepts
				// the input as typed.
				if (!"".equals(source.toString())) {
					String text = dest.toString();
					// 限制小数位数 //
					String[] str = text.split("\\.");
					if (str.length > 1) {
						if ((str[1].length() + 1 - digits) > 0) {
							return source.subSequence(start, end - (str[1].length() + 1 - digits));
						}
					}
					// 限制整数位数 //
					if (!".".equals(source) && !text.contains(".")) {
						// When no point exists yet, the integer part is capped at 8 digits.
						if (str[0].length() + 1 - 8 > 0) {
							return source.subSequence(start, end - (str[0].length() + 1 - 8));
						}
					}
				}

				return null;
			}

		};
	}

	public static String fenToWholeYuan(String fen) {
		String yuan = zero;
		if (ObjectUtils.isEmpty(fen)) {
			yuan = zero;
		} else {
			// Examples: "12345" gives "123", and "12.34" gives the text before its last point,
			// "12".
			if (fen.length() <= 2) {
				yuan = zero;
			} else if (fen.contains(".")) {
				yuan = fen.substring(0, fen.lastIndexOf("."));
			} else {
				int length = fen.length();
				yuan = fen.substring(0, length - 2);
			}
		}
		return yuan;
	}

	public static String formatPercent(double d) {
		// The % suffix multiplies by 100, and the pattern requires two decimals: 0.1234 gives
		// "12.34%".
		DecimalFormat fnum = new DecimalFormat("##.00%");
		return fnum.format(d);

	}

	/**
	 * 分转万元
	 * 
	 * @param fen
	 * @return
	 */
	public static String fenToWanText(String fen) {
		String result = zeroAmount;
		if (null == fen || "".equals(fen)) {
			return result;
		}

		if (!fen.contains(".")) {
			String yuan = "";
			String prelabel = "";
			if (fen.contains("-")) {
				fen = fen.replace("-", "");
				prelabel = "-";
			} else if (fen.contains("+")) {
				fen = fen.replace("+", "");
				prelabel = "+";
			}

			int len = fen.length();
			if (len <= 0) {
				yuan = result;
			} else if (len == 1) {
				yuan = prelabel + "0.0" + fen;
			} else if (len == 2) {
				yuan = prelabel + "0." + fen;
			} else if (len >= 7) {
				yuan = prelabel + fen.substring(0, len - 6) + "万";
			} else {
				yuan = prelabel + fen.substring(0, len - 2);
			}

			return yuan;
		}

		return fen;
	}

	/**
	 * 单位为分的金额数，增加单位解释
	 * 
	 * @param fen
	 * @return
	 */
	public static String formatLimitAmount(String fen) {
		String yuan = zeroAmount;
		if (null == fen || "".equals(fen)) {
			return yuan;
		}

		if (!fen.contains(".")) {
			long dValue;
			try {
				dValue = Long.parseLong(fen);
			} catch (NumberFormatException e) {
				return fen;
			}
			// -1 is the sentinel for no limit. From 1000000 fen upward, the amount is shown in
			// whole 万元, so "2500000" gives "限额2万元". Smaller amounts show whole yuan, truncated.
			if (-1 == dValue) {
				yuan = "不限额度";
			} else if (dValue >= 1000000) {
				long count = dValue / 1000000;
				yuan = "限额" + count + "万元";
			} else {
				long count = dValue / 100;
				yuan = "限额" + count + "元";
			}

			return yuan;
		}

		return fen;
	}

}
