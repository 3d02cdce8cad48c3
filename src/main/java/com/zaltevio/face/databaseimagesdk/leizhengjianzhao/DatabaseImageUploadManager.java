/*
 * Receives a taken picture as JPEG bytes, decodes it for the capture listener, shows the progress
 * view and uploads the original bytes through DatabaseImageSDK on a new background thread. The
 * upload's outcome becomes a code (1 accepted, 2 timeout or I/O failure, 3 refused by the service)
 * that is posted to the main looper. There the progress view is hidden and the code goes first to
 * the fragment, if it implements OnUploadResultListener, then to the result listener. The setters
 * must be called before the picture arrives, since the worker thread reads userInfo and
 * databaseImageType when it runs.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.face.databaseimagesdk.upload.DatabaseImageSDK;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Takes the shutter's picture, shows it through OnCaptureIDCardEventListener and uploads it as the
 * user's database image; the outcome goes to the fragment (when it listens) and to the host's
 * listener, on the main thread.
 */
public class DatabaseImageUploadManager implements CameraManager.CameraPictureCallback {
    private static final String TAG = "DatabaseImageUploadManager";

    public interface OnCaptureIDCardEventListener {
        void onCaptured(Bitmap bitmap);
    }

    private final Fragment fragment;
    private final String userId;
    private final OnUploadResultListener resultListener;
    private final OnCaptureIDCardEventListener captureListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final DatabaseImageSDK sdk = new DatabaseImageSDK();
    private UserInfo userInfo;
    private ProgressBar progressView;
    private int databaseImageType;

    public DatabaseImageUploadManager(Fragment fragment, String userId, OnUploadResultListener resultListener,
                                      OnCaptureIDCardEventListener captureListener) {
        this.fragment = fragment;
        this.userId = userId;
        this.resultListener = resultListener;
        this.captureListener = captureListener;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUploadProgressView(ProgressBar progressView) {
        this.progressView = progressView;
    }

    public void setDatabaseImageType(int databaseImageType) {
        this.databaseImageType = databaseImageType;
    }

    @Override
    public void onPictureTaken(final byte[] data, CameraManager.CameraProxy camera) {
        // decodeByteArray returns null for bytes it cannot decode; then the capture listener is
        // skipped, but the raw bytes are still uploaded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            captureListener.onCaptured(bitmap);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int outcome;
                try {
                    // A nonzero rtn from the service comes back as a RuntimeException, and so does
                    // the IllegalStateException for an unset upload address; both take the code 3
                    // branch.
                    sdk.uploadDatabaseImage(userInfo, databaseImageType, data);
                    outcome = 1;
                } catch (TimeoutException | IOException e) {
                    LogUtil.e(TAG, "upload of " + userId, e);
                    outcome = 2;
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "upload of " + userId + " refused", e);
                    outcome = 3;
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final int result = outcome;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                        // The fragment hears first; report ignores a null listener.
                        report(fragment instanceof OnUploadResultListener ? (OnUploadResultListener) fragment : null, result);
                        report(resultListener, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Maps 1 to success, 2 to fail and any other value to refused; onUploadCancel is not called
     * from here.
     */
    private static void report(OnUploadResultListener listener, int result) {
        if (listener == null) {
            return;
        }
        if (result == 1) {
            listener.onUploadSuccess();
        } else if (result == 2) {
            listener.onUploadFail();
        } else {
            listener.onUploadRefused();
        }
    }
}
