package com.evvinia.tonglianqianbao.util.base64;

import java.io.IOException;

/**
 * <p>
 * Character Encoding 流耗尽异常类
 * </p>
 * 
 */
public class CEStreamExhausted extends IOException {

}
