/*
 * Holds the one disconnect alarm mode, whose timeout is 60 seconds, read through
 * getTimeoutSeconds().
 */
package com.caltevan.bsbandlib.sdk;

public enum DisconnectAlarmMode {

    DISCONN_ALARM_MODE_DEFALUT(60);

    private int timeoutSeconds;

    DisconnectAlarmMode(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

}
