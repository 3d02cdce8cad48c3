/*
 * Reports whether a package is installed by looking it up through the given activity's
 * PackageManager. A null result, or any exception from the lookup, gives false.
 */
package com.evvinia.tonglianqianbao.util;

import android.app.Activity;
import android.content.pm.PackageInfo;

/**
 * 检测应用程序是否安装
 */
public class PackageChecker {

    /**
     * activity belongs to this instance; each PackageChecker uses the activity it was created with.
     */
    private Activity activity = null;
    public PackageChecker(Activity activity) {
        this.activity = activity;
    }
    public boolean isPackageInstalled(String packageName){
        boolean status = true;
        try {
            
            PackageInfo packageInfo=activity.getPackageManager().getPackageInfo(packageName, 1);  
            if (packageInfo==null){
               status = false;
            }
            
        } catch (Exception e) {
            // A package that is not installed makes the lookup throw, so it reads here as not
            // installed.
            status = false;
            e.printStackTrace();
        }
        return status;
    }
}
