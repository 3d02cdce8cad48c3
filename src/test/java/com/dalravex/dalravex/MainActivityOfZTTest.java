package com.dalravex.dalravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.idcard.IDCardEditActivity;
import dalravex.idcard.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityOfZTTest {

    @Test
    public void idCardEditedByHandComesBack() {
        MainActivityOfZT main = Robolectric.buildActivity(MainActivityOfZT.class).setup().get();
        String pkg = main.getPackageName();
        main.findViewById(ResourceUtil.getIdentifier(pkg, "id", "iv_FirstActivity_GoOCR")).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;

        IDCardEditActivity editor = Robolectric.buildActivity(IDCardEditActivity.class, edit).setup().get();
        byte[] frame = new byte[640 * 480 * 3 / 2];
        editor.onPreviewFrame(frame, null); // the stand-in engine reads no card from it
        ((EditText) editor.findViewById(ResourceUtil.getIdentifier(pkg, "id", "IDCardNameEditText"))).setText("张三");
        ((EditText) editor.findViewById(ResourceUtil.getIdentifier(pkg, "id", "IDCardCodeEditText"))).setText("110101199001011234");
        editor.findViewById(ResourceUtil.getIdentifier(pkg, "id", "okButton")).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(IDCardEditActivity.RESULT_DONE, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        EXIDCardResult card = data.getParcelableExtra("dalravex.idcard.finalResult");
        assertEquals(1, card.type);
        assertEquals("110101199001011234", card.cardnum);
        assertTrue(data.getBooleanExtra("dalravex.idcard.edited", false));
        // the demo screen reads both cards back
        shadowOf(main).receiveResult(edit, IDCardEditActivity.RESULT_DONE, data);
    }
}
