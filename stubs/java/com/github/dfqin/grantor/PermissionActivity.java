// Stand-in for the dfqin "grantor" runtime-permission library (not served by any registry):
// the invisible screen that asks the system for the permissions and reports to the listener.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra("key");
        requestPermissions(getIntent().getStringArrayExtra("permission"), 64);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionListener listener = PermissionsUtil.listeners.remove(key);
        PermissionsUtil.TipInfo tip = PermissionsUtil.tips.remove(key);
        if (listener == null) {
            finish();
            return;
        }
        if (PermissionsUtil.hasPermission(this, permissions)) {
            listener.permissionGranted(permissions);
            finish();
        } else if (tip != null) {
            final String[] denied = permissions;
            PermissionsUtil.showTip(this, tip, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.permissionDenied(denied);
                    finish();
                }
            });
        } else {
            listener.permissionDenied(permissions);
            finish();
        }
    }
}
