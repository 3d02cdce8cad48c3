package com.zaltevio.face.utilities.datatype;

/**
 * The credentials a client signs its service requests with.
 */
public class AccessInfo {
    private final String accessId;
    private final String accessKey;

    public AccessInfo(String accessId, String accessKey) {
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
