package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

/**
 * Outcome of uploading a database image: accepted, failed (network), refused (unusable picture),
 * or given up by the user.
 */
public interface OnUploadResultListener {
    void onUploadSuccess();

    void onUploadFail();

    void onUploadRefused();

    void onUploadCancel();
}
