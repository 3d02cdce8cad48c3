/*
 * Keeps one address per service type in a map shared by the whole process; set and get synchronize
 * on the class, so each thread sees the others' writes.
 */
package com.zaltevio.face.yitufaceverificationsdk;

import java.util.EnumMap;
import java.util.Map;

/**
 * The service addresses the face SDK talks to, set by the host before init.
 */
public class YituServiceConfigSDK {
    public enum ServiceType {
        YITU_START_PAIR_VERIFICATION,
        YITU_PAIR_VERIFICATION,
        YITU_END_PAIR_VERIFICATION,
        YITU_UPLOAD_DATABASE_IMAGE,
        YITU_CHECK_DATABASE_IMAGE,
        YITU_USER_MARK_UPLOAD_SERVICE,
        YITU_USER_STATUS_UPLOAD
    }

    private static final Map<ServiceType, String> urls = new EnumMap<>(ServiceType.class);

    public static synchronized void setServiceURL(ServiceType type, String url) {
        urls.put(type, url);
    }

    public static synchronized String getServiceURL(ServiceType type) {
        // Returns null for a type never set; the upload checks for that before sending.
        return urls.get(type);
    }
}
