/*
 * Callback with two methods, each taking on and enable booleans, without any status.
 */
package com.caltevan.bsbandlib.callback;

public interface SwitchPairListener {
    void onFirstSwitch(boolean on, boolean enable);

    void onSecondSwitch(boolean on, boolean enable);
}
