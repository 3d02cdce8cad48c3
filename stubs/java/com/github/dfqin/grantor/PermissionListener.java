// Stand-in for the dfqin "grantor" runtime-permission library (not served by any registry):
// the callback of PermissionsUtil.requestPermission.
package com.github.dfqin.grantor;

import android.support.annotation.NonNull;

public interface PermissionListener {
    void permissionGranted(@NonNull String[] permission);

    void permissionDenied(@NonNull String[] permission);
}
