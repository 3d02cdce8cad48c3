package com.caltevan.bsbandlib.net;

/**
 * A server's answer; code 0 means the request was served.
 */
public class NetResult {
    public int code = -1;
}
