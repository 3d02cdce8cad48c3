/*
 * Decides whether the app is out of the user's view. It first checks the top task's package, then
 * finds the app's own process entry and combines its importance with the keyguard input state.
 */
package com.tl.tlbandlib.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class NormalUtil {

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, so the first entry is the top task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if (context.getPackageName().equals(topActivity.getPackageName())) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                        // Any importance other than foreground or visible counts as background, so
                        // a locked screen alone is also enough to return true.
                        boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                        boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();

                        return isBackground || isLockedState;
                    }
                }
                // Own package is on top but no process matches the package name, so this reports
                // foreground.
                return false;
            }
        }
        // Reached when no task is reported or another package owns the top activity.
        return true;
    }
}
