package com.zaltevio.face.yitufaceverificationsdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevio.face.uicomponents.CircularCountDownProgressBar;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerificationUiCallback;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.MotionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManager;

import java.util.List;

/**
 * The liveness screen: front camera preview whose frames go to the session, the prompt of the
 * action asked for, and its countdown. In silent mode the session starts by itself once the camera
 * runs.
 */
public class LivenessDetectionFragment extends Fragment implements VerificationUiCallback,
        Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    public static final String TAG = "LivenessDetectionFragment";

    private SessionManager sessionManager;
    private boolean silent;
    private TextureView preview;
    private TextView promptView;
    private CircularCountDownProgressBar countDown;
    private Camera camera;
    private boolean front;

    public static LivenessDetectionFragment newInstance(boolean silent) {
        LivenessDetectionFragment fragment = new LivenessDetectionFragment();
        fragment.silent = silent;
        return fragment;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    private int id(String type, String name) {
        return ResourceGetter.getResourceIdByName(getActivity().getPackageName(), type, name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(id("layout", "yitu_liveness_detection_fragment"), container, false);
        preview = root.findViewById(id("id", "yitu_face_previewTextureView"));
        promptView = root.findViewById(id("id", "yitu_face_promptTextView"));
        countDown = root.findViewById(id("id", "yitu_face_countDownView"));
        preview.setSurfaceTextureListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countDown.destory();
    }

    private void openCamera() {
        if (camera != null || sessionManager == null) {
            return;
        }
        int cameraId = 0;
        front = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                front = true;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot open camera", e);
            promptView.setText("无法打开摄像头");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        SessionManager.setFrameModel(size.width, size.height, front);
        camera.setDisplayOrientation(90);
        startPreview();
        if (silent) {
            sessionManager.start();
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        if (preview.isAvailable()) {
            try {
                camera.setPreviewTexture(preview.getSurfaceTexture());
            } catch (Exception e) {
                LogUtil.w(TAG, "preview texture: " + e);
            }
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (sessionManager != null) {
            sessionManager.onFrame(data);
        }
    }

    private void onUi(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    private void prompt(final String text) {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (promptView != null) {
                    promptView.setText(text);
                }
            }
        });
    }

    @Override
    public void nextAction(int action, long backendAnalysingLatency) {
        prompt("请" + MotionVerifier.actionName(action));
    }

    @Override
    public void updateProgress(int action, ProgressResult result) {
        if (result == ProgressResult.PROGRESS_PASS) {
            prompt(MotionVerifier.actionName(action) + " 通过");
        }
    }

    @Override
    public void onFacialVerificationFinish(int resultCode, float verificationScore, final String message,
                                           List<ActionResult> stepVerificationResult, UserInfo userInfo,
                                           FacePairVerifierClientIf facePairVerifierClientIf) {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (countDown != null) {
                    countDown.stop();
                }
                closeCamera();
                if (promptView != null) {
                    promptView.setText(message);
                }
            }
        });
    }

    @Override
    public void updateReadyNotification(boolean is_ready) {
    }

    @Override
    public void updateTimeOut(final long milliSeconds) {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (countDown != null) {
                    countDown.start(milliSeconds);
                }
            }
        });
    }

    @Override
    public void playSampleVideo(int action) {
    }

    @Override
    public void stopSampleVideo() {
    }

    @Override
    public void popWaitToast(long milliSeconds, String message) {
        prompt(message);
    }

    @Override
    public void withDrawToast() {
    }

    @Override
    public void updateUI(int result, String title, String message) {
        prompt(message);
    }

    @Override
    public void readyVideo(int action) {
    }

    @Override
    public void playAudio(int res) {
    }

    @Override
    public void onPairVerificationImg(List<DetectionFrame> frames, String img) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
