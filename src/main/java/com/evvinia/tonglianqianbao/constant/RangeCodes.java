/*
 * Holds two shared int constants, 1000 and 2000, with no other logic.
 */
package com.evvinia.tonglianqianbao.constant;

public class RangeCodes {
    public static final int CODE_BASE_1000 = 1000;

    public static final int CODE_BASE_2000 = 2000;
}
