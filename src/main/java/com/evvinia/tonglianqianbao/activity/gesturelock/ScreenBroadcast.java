/*
 * Receives screen broadcasts and logs each action; only screen-off changes any state, by setting
 * the shared static AipApplication.gesturePwdEnabled flag to true.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.dratania.ofa.utils.Logger;

public class ScreenBroadcast extends BroadcastReceiver {
    private static final String TAG = ScreenBroadcast.class.getSimpleName();
    private String action = null;
    private AipApplication application;
    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        Logger.log(TAG, action);
        if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            Logger.log(TAG, "开屏");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
            // Screen-off sets the flag back to true; SetPasswordActivity sets it false again after
            // saving a new pattern.
            AipApplication.gesturePwdEnabled = true;
            Logger.log(TAG, "锁屏");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
            Logger.log(TAG, "解锁");
        }

    }
}
