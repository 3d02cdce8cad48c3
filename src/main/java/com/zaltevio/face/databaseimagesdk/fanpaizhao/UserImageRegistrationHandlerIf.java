package com.zaltevio.face.databaseimagesdk.fanpaizhao;

/**
 * Progress of registering a user's picture: taken, then uploaded or failed (1 unusable picture,
 * 2 network).
 */
public interface UserImageRegistrationHandlerIf {
    void onImageTaken(byte[] imageData);

    void onImageUploadFail(int errorId, String message);

    void onImageUploadSuccess();
}
