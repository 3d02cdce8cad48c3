package dalravex.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import dalravex.exocrengine.EXOCREngine;
import dalravex.idcard.CameraRecoActivity;

/**
 * Reads a bank card number with the camera; the user can correct it. "Done" returns RESULT_OK with
 * the number under "dalravex.bankcard.number".
 */
public class CardRecoActivity extends CameraRecoActivity {
    private EditText numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "bankcardrstedit"));
        numberText = findViewById(id("id", "bankcardNumEditText"));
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
    protected boolean recognize(byte[] frame, int width, int height) {
        String number = EXOCREngine.recognizeBankCard(frame, width, height);
        if (number != null) {
            numberText.setText(number);
        }
        return number != null;
    }
}
