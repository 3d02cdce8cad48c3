package com.minofen.liveness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.TextureView;
import android.widget.TextView;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.FaceInfoChecker;
import com.minofen.liveness.util.ResultDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;

/**
 * The liveness check screen: the front camera's frames go to the detector; once a frame passes
 * the quality check, bean.times actions are asked for, each within bean.duration seconds. The
 * outcome is shown in a ResultDialog and returned under ZALivenessSDK.ZA_DETECT_MSG as the bean,
 * with result, resultMsg and (on success) bestImage, a Base64 JPEG.
 */
public class LivenessActivity extends Activity implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener, Detector.DetectionListener {

    private static final Detector.DetectionType[] ACTIONS = {Detector.DetectionType.BLINK,
            Detector.DetectionType.MOUTH, Detector.DetectionType.POS_YAW, Detector.DetectionType.POS_PITCH};
    private static final String[] ACTION_PROMPTS = {"请眨眼", "请张嘴", "请左右摇头", "请上下点头"};

    private LivenessBean bean;
    private Detector detector;
    private FaceInfoChecker checker;
    private ResultDialog resultDialog;
    private FaceMask faceMask;
    private TextView promptText;
    private TextView timeText;
    private TextureView textureView;
    private Camera camera;
    private Camera.Size previewSize;
    private int cameraId;
    private int rotation;
    private boolean hasSurface;
    private boolean started;
    private boolean finished;
    private int actionsDone;
    private int actionIndex;
    private byte[] lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getIntent().getParcelableExtra("key_bean");
        if (bean == null) {
            bean = new LivenessBean();
        }
        setContentView(res("layout", "liveness_layout"));
        textureView = findViewById(res("id", "liveness_layout_textureview"));
        textureView.setSurfaceTextureListener(this);
        faceMask = findViewById(res("id", "liveness_layout_facemask"));
        promptText = findViewById(res("id", "liveness_layout_promptText"));
        timeText = findViewById(res("id", "liveness_layout_timeText"));
        checker = new FaceInfoChecker(0.5f, 0.5f);
        resultDialog = new ResultDialog(this);
        detector = new Detector(this, (long) (bean.duration * 1000));
        detector.init(this, null, "");
        detector.setDetectionListener(this);
        actionIndex = bean.random == 0 ? new Random().nextInt(ACTIONS.length) : 0;
    }

    private int res(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finished) {
            return;
        }
        cameraId = 0;
        boolean front = false;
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
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            end(ZALivenessSDK.ZA_DETECT_START_DEVICE_ERROR, "无法打开摄像头");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        camera.setParameters(parameters);
        previewSize = camera.getParameters().getPreviewSize();
        // front camera frames are turned by 270 degrees to stand upright on a portrait screen
        rotation = front ? 270 : 90;
        faceMask.setFrontal(front);
        camera.setDisplayOrientation(90);
        startPreview();
    }

    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // the smallest size at least 640 wide keeps detection fast
            if (s.width >= 640 && (best == null || s.width < best.width)) {
                best = s;
            }
        }
        return best != null || sizes.isEmpty() ? best : sizes.get(0);
    }

    private void startPreview() {
        if (hasSurface && camera != null) {
            try {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detector.release();
        resultDialog.detach();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (finished || previewSize == null) {
            return;
        }
        lastFrame = data;
        detector.doDetection(data, previewSize.width, previewSize.height, rotation);
    }

    @Override
    public void onFrameDetected(long timeout, DetectionFrame frame) {
        faceMask.setFaceInfo(frame.getFaceInfo() == null ? null : frame);
        if (started) {
            timeText.setText(String.valueOf((timeout + 999) / 1000));
            return;
        }
        List<FaceInfoChecker.ErrorType> errors = checker.checkFrame(frame);
        if (errors == null) {
            started = true;
            nextAction();
            detector.changeDetectionType(ACTIONS[actionIndex]);
        } else {
            promptText.setText(prompt(errors.get(0)));
        }
    }

    private void nextAction() {
        actionIndex = bean.random == 0 ? new Random().nextInt(ACTIONS.length) : (actionIndex + 1) % ACTIONS.length;
        promptText.setText(ACTION_PROMPTS[actionIndex]);
    }

    private String prompt(FaceInfoChecker.ErrorType error) {
        switch (error) {
            case FACE_NOT_FOUND:
                return "请让我看到您的正脸";
            case FACE_TOO_DARK:
                return "请让光线再亮点";
            case FACE_TOO_BRIGHT:
                return "请让光线再暗点";
            case FACE_TOO_SMALL:
                return "请再靠近一些";
            case FACE_TOO_LARGE:
                return "请再离远一些";
            case FACE_TOO_BLURRY:
                return "请避免侧光和背光";
            case FRAME_HOD_LESS:
                return "请保持不动";
            default:
                return "请将正脸置于框内";
        }
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame frame) {
        bean.bestImage = jpeg(lastFrame);
        if (++actionsDone >= bean.times) {
            end(ZALivenessSDK.ZA_DETECT_SUCCESS, "检测成功");
            return Detector.DetectionType.DONE;
        }
        nextAction();
        return ACTIONS[actionIndex];
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        bean.bestImage = null;
        switch (type) {
            case TIMEOUT:
                end(ZALivenessSDK.ZA_DETECT_OVER_TIME, "检测超时");
                break;
            case FACELOSTNOTCONTINUOUS:
                end(ZALivenessSDK.ZA_DETECT_NO_FACE, "检测过程中人脸丢失");
                break;
            default:
                end(ZALivenessSDK.ZA_DETECT_NO_MATCH, "动作不符合要求");
                break;
        }
    }

    private String jpeg(byte[] nv21) {
        if (nv21 == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, previewSize.width, previewSize.height, null)
                .compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void end(int result, String msg) {
        finished = true;
        bean.result = result;
        bean.resultMsg = msg;
        stopCamera();
        promptText.setText(msg);
        resultDialog.show(msg);
    }

    /** Called when the result dialog is confirmed. */
    public void handleResult() {
        Intent data = new Intent();
        data.putExtra(ZALivenessSDK.ZA_DETECT_MSG, bean);
        setResult(bean.result == ZALivenessSDK.ZA_DETECT_SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        hasSurface = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
