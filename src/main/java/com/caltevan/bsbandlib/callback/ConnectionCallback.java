/*
 * Connection callback with three void notifications and one method that returns a String to its
 * caller.
 */
package com.caltevan.bsbandlib.callback;

public interface ConnectionCallback {
    void onConnectSucceed(); //连接成功。
    void onFailedToConnect();//连接失败。
    void onDisconnect();//断开连接。
    String onReuqestVerificationCode(); //连接验证码。

}
