package minofen.com.idbankcard.idcard;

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
import android.view.View;
import android.widget.TextView;

import com.minofen.idbankcard.R;
import com.minofen.sdkauthcheck.callback.CheckResultCallback;

import java.io.ByteArrayOutputStream;

import minofen.com.idbankcard.AuthConfig;
import minofen.com.idbankcard.OcrRequestFactory;
import minofen.com.idbankcard.bankcard.util.Util;
import minofen.com.idbankcard.idcard.model.VerifyResult;
import minofen.com.sdkManager.ZAIDBankCardSDKManager;

/**
 * Scans one side of an ID card ("side": 0 front, 1 back). Once the licence check passes, a preview
 * frame is sent to the OCR server; a recognized card returns RESULT_OK with "side",
 * "KEY_VERIFY_RESULT" and "idcardImg" (Base64 JPEG). A refused licence returns result code 10 with
 * "msg", an unusable camera 11.
 */
public class IDCardScanActivity extends Activity implements Camera.PreviewCallback,
        TextureView.SurfaceTextureListener, CheckResultCallback, OCRCallBack {

    private TextureView textureView;
    private View progressLayout;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean hasSurface;
    private int side;
    private volatile boolean authorized;
    private volatile boolean recognizing;
    private String lastImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcardscan_layout);
        side = getIntent().getIntExtra("side", 0);
        com.minofen.sdkauthcheck.AuthChecker.check(this, AuthConfig.getAppKey(),
                AuthConfig.getAppSecret(), AuthConfig.getProductCode(), this);
        textureView = findViewById(R.id.idcardscan_layout_surface);
        textureView.setSurfaceTextureListener(this);
        progressLayout = findViewById(R.id.progressBar_layout);
        ((TextView) findViewById(R.id.resutl_layout_title)).setText(side == 0 ? "扫描身份证正面" : "扫描身份证反面");
        findViewById(R.id.title_layout_returnRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onGetCheckResult(String status, String msg) {
        if ("0".equals(status)) {
            authorized = true;
        } else {
            endWith(ZAIDBankCardSDKManager.RESULT_NOT_VALID, msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open(0);
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            endWith(ZAIDBankCardSDKManager.RESULT_CAN_NOT_USE_CAMERA, "无法打开摄像头,请检查权限");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        previewSize = Util.getNearestRatioSize(parameters, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        startPreview();
    }

    private void startPreview() {
        if (hasSurface && camera != null) {
            try {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!authorized || recognizing || previewSize == null) {
            return;
        }
        recognizing = true;
        // frames come in landscape; the card is held upright, so turn them by 90 degrees first
        byte[] rotated = YuvRotator.rotate(data, previewSize.width, previewSize.height, 90);
        int w = previewSize.height, h = previewSize.width;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(rotated, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 80, out);
        lastImage = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        OcrRequestFactory.setImage(lastImage, side);
        progressLayout.setVisibility(View.VISIBLE);
        IdCardRecognizer.getInstance().start(this, this);
    }

    @Override
    public void onOCRSuccess(final VerifyResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("side", side);
                intent.putExtra("KEY_VERIFY_RESULT", result);
                intent.putExtra("idcardImg", lastImage);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onOCRFailuer(final int status, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                if (status == IdCardRecognizer.CODE_UNAUTHORIZED) {
                    endWith(ZAIDBankCardSDKManager.RESULT_NOT_VALID, message);
                } else if (status == ZAIDBankCardSDKManager.ZA_DETECT_NET_ERROR || status >= 500) {
                    endWith(ZAIDBankCardSDKManager.ZA_OCR_FAILURE, message);
                } else {
                    // the card was not read from this frame: try the next one
                    recognizing = false;
                }
            }
        });
    }

    private void endWith(int resultCode, String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(resultCode, intent);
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
