/*
 * Receives a captured ID-card image and reports it to the registration handler. When a face
 * rectangle comes with it, the image is uploaded through the SDK on a new worker thread, and
 * success or failure is posted back through the handler. Every outcome also saves the image to
 * external storage, with a file name recording whether a face was found and whether the upload
 * succeeded. Error code 1 covers a missing face or a runtime failure during upload; code 2 covers
 * a timeout or IO failure.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import android.os.Handler;

import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class RegisterListenerAdapter implements OnDatabaseImageCapturedEventListener {
    private static final String TAG = "RegisterListenerAdapter";
    private DatabaseImageSDK sdk;
    private UserInfo userInfo;
    private Integer userId;
    private UserImageRegistrationHandlerIf registrationHandler;
    private Handler handler;

    public RegisterListenerAdapter(DatabaseImageSDK sdk, UserInfo userInfo, Integer userId,
                                   UserImageRegistrationHandlerIf registrationHandler, Handler handler) {
        this.sdk = sdk;
        this.userInfo = userInfo;
        this.userId = userId;
        this.registrationHandler = registrationHandler;
        this.handler = handler;
    }

    @Override
    public void OnDatabaseImageCaptured(final byte[] imageData, DetectedRect faceRect) {
        // This runs first on the caller's thread, so the handler sees the image before any upload
        // result.
        registrationHandler.onImageTaken(imageData);

        // With no face the call fails at once with code 1 and saves the image as noface and
        // reject, without starting a thread.
        if (faceRect == null) {
            registrationHandler.onImageUploadFail(1, "检测不到人脸");
            saveDatabaeImage(imageData, /* detected: */ false, /*uploaded: */false);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts at 2 so that both network exceptions keep it. Only a normal return
                    // sets 0, and a RuntimeException sets 1.
                    int errorId = 2;
                    String errorMessage = "";

                    // worker thread
                    try {
                        // The upload blocks this worker thread, not the caller's thread.
                        sdk.uploadDatabaseImage(userInfo, userId, imageData);
                        errorId = 0;
                    } catch (TimeoutException e) {
                        LogUtil.e(TAG, "Upload user image", e);
                        errorMessage = "网络超时";
                    } catch (IOException e) {
                        LogUtil.e(TAG, "upload user image", e);
                        errorMessage = "网络异常";
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "uplaod user image", e);
                        errorId = 1;
                        errorMessage = "照片质量不合格";
                    }

                    final int finalErrorId = errorId;
                    final String finalErrorMessage = errorMessage;
                    // report the result on the handler's thread
                    handler.post(new Runnable() {
                        // The callbacks and the save of an uploaded image run on the handler's
                        // thread, not on the worker.
                        @Override
                        public void run() {
                            if (finalErrorId == 0) {
                                registrationHandler.onImageUploadSuccess();
                                saveDatabaeImage(imageData, /* detected: */ true, /*uploaded: */true);
                            } else {
                                registrationHandler.onImageUploadFail(
                                        finalErrorId, finalErrorMessage);
                                saveDatabaeImage(imageData, /* detected: */ true, /*uploaded: */false);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void saveDatabaeImage(byte[] image, boolean detected, boolean uploaded) {
        try {
            // The timestamp has second resolution, so two saves in the same second with the same
            // user and flags produce the same name, and the later file replaces the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is the access id, user id, detected or noface, uploaded or reject, then the
            // timestamp, in appdata/fanpai under external storage.
            File f = new File(String.format(FileUtil.EXTERNAL_STORAGE_DIRECTORY.getAbsolutePath() + "/appdata/fanpai/%s_%s_%s_%s_%s.jpg",
                    userInfo.getAccessInfo().getAccessId(), userInfo.getUserId(), detected?"detected":"noface", uploaded?"uploaded":"reject", sdf.format(new Date())));
            // Creates any missing directories. The result is ignored, so a failure surfaces as
            // FileNotFoundException on the next line and is only logged.
            f.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(f);
            // The stream is closed even if the write throws. Both exception types are logged and
            // never rethrown, so a failed save cannot undo the callbacks already made.
            try {
                fos.write(image);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "无法保存翻拍的证件照", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "无法保存翻拍的证件照", e);
        }
    }
}
