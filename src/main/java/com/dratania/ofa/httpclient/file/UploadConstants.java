/*
 * Shared string constants for upload status labels and the default platform code.
 */
package com.dratania.ofa.httpclient.file;

public class UploadConstants {

    /**
     * 上传文件的状态常量
     */
    public static final String UPLOADING_STATUS = "STATUS_UPLOADING";
    public static final String UPLOADED_STATUS = "STATUS_UPLOADED_SUCCESS";

    /**
     * 默认platform
     */
    public static final String DEFAULT_PLATFORM = "00004";
}
