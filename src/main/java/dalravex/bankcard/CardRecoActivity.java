package dalravex.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import dalravex.exocrengine.EXOCREngine;
import dalravex.idcard.ResourceUtil;

/**
 * Reads a bank card number with the camera; the user can correct it. "Done" returns RESULT_OK with
 * the number under "dalravex.bankcard.number".
 */
public class CardRecoActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private EditText numberText;
    private Camera camera;
    private Camera.Size size;

    private int id(String type, String name) {
        return ResourceUtil.getIdentifier(getPackageName(), type, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "bankcardrstedit"));
        numberText = (EditText) findViewById(id("id", "bankcardNumEditText"));
        ((TextureView) findViewById(id("id", "IDpreview_view"))).setSurfaceTextureListener(this);
        findViewById(id("id", "okButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberText.getText().toString().replace(" ", "");
                if (number.length() < 12) {
                    numberText.setError("卡号不完整");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("dalravex.bankcard.number", number));
                finish();
            }
        });
        findViewById(id("id", "bankcardReturn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open(0);
            size = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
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
    public void onPreviewFrame(byte[] data, Camera cam) {
        String number = EXOCREngine.recognizeBankCard(data, size.width, size.height);
        if (number != null) {
            numberText.setText(number);
            stopCamera();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Exception ignored) {
                // frames still come without a visible preview
            }
        }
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
