/*
 * Static helpers that group, shorten and mask card-number strings. Each returns an empty string
 * when ObjectUtils.isEmpty reports the input empty.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.utils.ObjectUtils;

public class CardNumberFormatter {
	public static  String formatWithSpaces(String cardNumber) {
		String ret = cardNumber;
		
		if (ObjectUtils.isEmpty(cardNumber)) {
			ret = "";
		} else {
			int len = cardNumber.length();
			// Four characters or fewer are returned unchanged; for example, 123456789 becomes 1234
			// 5678 9.
			if (len > 4) {			
				ret = "";
				int i=4;
				for (; i <= len; i+=4){
					ret += " " + cardNumber.substring(i-4, i);
				}
				if (len % 4 != 0) {
					ret += " ";
					ret += cardNumber.substring(len-len%4);
				}
				ret = ret.substring(1);
			}
		}
		
		return ret;
	}
	
	public static  String removeSpaces(String cardNumber) {
		String ret = cardNumber;
		
		if (ObjectUtils.isEmpty(cardNumber)) {
			ret = "";
		} else {
			ret = cardNumber.replace(" ", "");
			int len = ret.length();
			// Keeps only the last four characters after stripping spaces, so 1234 5678 9 gives
			// 6789.
			if (len > 4) {
				ret = ret.substring(len-4);
			}
		} 
		
		return ret;
	}
	
	public static  String maskMiddle(String cardNumber) {
		String ret = cardNumber;
		
		if (ObjectUtils.isEmpty(cardNumber)) {
			ret = "";
		} else {
			int len = cardNumber.length();
			if (len > 4) {
				// Always takes the first and last four characters, so short inputs overlap: 12345
				// becomes 1234 **** **** 2345.
				ret = cardNumber.substring(0, 4) + " **** **** " + cardNumber.substring(len-4);
			}
		} 
		
		return ret;
	}
	
	public static  String maskPartially(String cardNumber) {
		String ret = cardNumber;
		
		if (ObjectUtils.isEmpty(cardNumber)) {
			ret = "";
		} else {
			int len = cardNumber.length();
			if (len > 4) {
				ret = cardNumber.substring(0, 2) + "**************" + cardNumber.substring(len-2);
			}
		} 
		
		return ret;
	}
}
