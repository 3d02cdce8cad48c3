/*
 * Looks up the user status upload address from the shared service configuration; null when unset.
 */
package com.zaltevio.face.utilities.backend;

import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;

public class ServiceURLs {

    public static String getStatusUploadURL() {
        return YituServiceConfigSDK.getServiceURL(YituServiceConfigSDK.ServiceType.YITU_USER_STATUS_UPLOAD);
    }
}
