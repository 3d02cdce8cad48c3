// Stand-in for the dfqin "grantor" runtime-permission library (not served by any registry):
// a small working replacement over Android's permission API. Requests go through PermissionActivity,
// which asks the system and reports back to the listener.
package com.github.dfqin.grantor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.HashMap;

public class PermissionsUtil {
    static final HashMap<String, PermissionListener> listeners = new HashMap<>();
    static final HashMap<String, TipInfo> tips = new HashMap<>();

    public static class TipInfo {
        String title, content, cancel, ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Context context, PermissionListener listener, String[] permissions,
                                         boolean showTip, TipInfo tip) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        String key = String.valueOf(System.nanoTime());
        listeners.put(key, listener);
        if (showTip) {
            tips.put(key, tip);
        }
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra("permission", permissions).putExtra("key", key);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the system settings page of this app. */
    public static void gotoSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void showTip(final Context context, TipInfo tip, DialogInterface.OnDismissListener done) {
        new AlertDialog.Builder(context)
                .setTitle(tip.title != null ? tip.title : "帮助")
                .setMessage(tip.content != null ? tip.content : "当前应用缺少必要权限")
                .setNegativeButton(tip.cancel != null ? tip.cancel : "取消", null)
                .setPositiveButton(tip.ensure != null ? tip.ensure : "设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoSetting(context);
                    }
                })
                .setOnDismissListener(done)
                .show();
    }
}
