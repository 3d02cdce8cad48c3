package dalravex.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.EXOCREngine;

/**
 * Reads an ID card with the camera and lets the user check and correct its fields. "Done" returns
 * result code 200 with the recognized card ("dalravex.idcard.recoResult"), the card as confirmed
 * ("dalravex.idcard.finalResult") and whether the user changed it ("dalravex.idcard.edited").
 */
public class IDCardEditActivity extends Activity implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    public static final int RESULT_DONE = 200;
    private static final String[] FIELDS = {"IDCardNameEditText", "IDCardSexEditText", "IDCardNationEditText",
            "IDCardBirthdayEditText", "IDCardAddressEditText", "IDCardCodeEditText", "IDCardOfficeEditText",
            "IDCardValidDateEditText"};

    private final EditText[] fields = new EditText[FIELDS.length];
    private TextureView preview;
    private Camera camera;
    private Camera.Size size;
    private EXIDCardResult recoResult = new EXIDCardResult();

    private int id(String type, String name) {
        return ResourceUtil.getIdentifier(getPackageName(), type, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "idcardrstedit"));
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i] = (EditText) findViewById(id("id", FIELDS[i]));
        }
        preview = (TextureView) findViewById(id("id", "IDpreview_view"));
        preview.setSurfaceTextureListener(this);
        findViewById(id("id", "okButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EXIDCardResult finalResult = fromFields();
                Intent data = new Intent();
                data.putExtra("dalravex.idcard.recoResult", recoResult);
                data.putExtra("dalravex.idcard.finalResult", finalResult);
                data.putExtra("dalravex.idcard.edited", !finalResult.equals(recoResult));
                setResult(RESULT_DONE, data);
                finish();
            }
        });
        findViewById(id("id", "idcardReturn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        show(recoResult);
    }

    private EXIDCardResult fromFields() {
        EXIDCardResult r = new EXIDCardResult();
        String[] v = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            v[i] = fields[i].getText().toString().trim();
            if (v[i].isEmpty()) {
                v[i] = null;
            }
        }
        r.name = v[0];
        r.sex = v[1];
        r.nation = v[2];
        r.birth = v[3];
        r.address = v[4];
        r.cardnum = v[5];
        r.office = v[6];
        r.validdate = v[7];
        // the back of the card carries the office and valid date, the front the rest
        r.type = r.office != null || r.validdate != null ? 2 : r.name != null || r.cardnum != null ? 1 : 0;
        return r;
    }

    private void show(EXIDCardResult r) {
        String[] v = {r.name, r.sex, r.nation, r.birth, r.address, r.cardnum, r.office, r.validdate};
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i].setText(v[i] == null ? "" : v[i]);
        }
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
        EXIDCardResult result = EXOCREngine.recognizeIDCard(data, size.width, size.height);
        if (result != null) {
            recoResult = result;
            show(result);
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
