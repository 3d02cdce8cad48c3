package dalravex.idcard;

import android.content.Intent;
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
public class IDCardEditActivity extends CameraRecoActivity {
    public static final int RESULT_DONE = 200;
    private static final String[] FIELDS = {"IDCardNameEditText", "IDCardSexEditText", "IDCardNationEditText",
            "IDCardBirthdayEditText", "IDCardAddressEditText", "IDCardCodeEditText", "IDCardOfficeEditText",
            "IDCardValidDateEditText"};

    private final EditText[] fields = new EditText[FIELDS.length];
    private TextureView preview;
    private EXIDCardResult recoResult = new EXIDCardResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(id("layout", "idcardrstedit"));
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i] = findViewById(id("id", FIELDS[i]));
        }
        preview = findViewById(id("id", "IDpreview_view"));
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
    protected boolean recognize(byte[] frame, int width, int height) {
        EXIDCardResult result = EXOCREngine.recognizeIDCard(frame, width, height);
        if (result != null) {
            recoResult = result;
            show(result);
        }
        return result != null;
    }
}
