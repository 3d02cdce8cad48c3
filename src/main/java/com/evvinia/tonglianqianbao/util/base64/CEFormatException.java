package com.evvinia.tonglianqianbao.util.base64;

import java.io.IOException;

/**
 * <p>
 * Character Encoding 格式异常类
 * </p>
 * 
 */
public class CEFormatException extends IOException {

	/**
	 * As an IOException, it can be thrown through every decoder method's IOException signature.
	 */
	public CEFormatException(String s) {
		super(s);
	}
}
