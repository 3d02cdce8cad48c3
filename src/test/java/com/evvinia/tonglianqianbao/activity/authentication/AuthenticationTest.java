package com.evvinia.tonglianqianbao.activity.authentication;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.IDOCRCameraActivity;
import com.evvinia.tonglianqianbao.activity.account.IDOCRCollectActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** Real-name authentication: the status shows; an ID card is captured, its pictures uploaded and registered. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    private static final String ID_NO = "310101199001011234";

    @Test
    public void statusShowsTheMembersLevel() throws Exception {
        Bank.Member m = PayWorld.member("13800000931", "褚六", 0L, null);
        PayWorld.login(m);
        MyAuthenticationRevisionActivity status = Robolectric.buildActivity(MyAuthenticationRevisionActivity.class).setup().get();
        waitFor(() -> PayWorld.text(status.findViewById(R.id.tv_current_hint)).contains("中级认证"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.rl_go_for_level_III).getVisibility());
        assertTrue(PayWorld.text(status.findViewById(R.id.tv_id_regist_state)).contains("未提交"));
    }

    @Test
    public void theTitleBarLeadsToTheRecords() throws Exception {
        PayWorld.login(PayWorld.member("13800000933", "蒋八", 0L, null));
        MyAuthenticationRevisionActivity status = Robolectric.buildActivity(MyAuthenticationRevisionActivity.class).setup().get();
        assertEquals(View.VISIBLE, status.findViewById(R.id.btn_right).getVisibility());
        PayWorld.click(status, R.id.btn_right);
        assertEquals(AuthenticationRecordActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    /** Shows one side of the card to the camera screen: a preview frame, the typed field, the capture button. */
    private static void capture(IDOCRCameraActivity camera, String value) {
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        camera.onPreviewFrame(new byte[size.width * size.height * 3 / 2], null);
        ((EditText) camera.findViewById(R.id.et_idocr_value)).setText(value);
        PayWorld.click(camera, R.id.btn_idocr_capture);
    }

    @Test
    public void idPicturesAreCollectedAndUploaded() throws Exception {
        WalletServer server = PayWorld.server();
        System.setProperty("tl.upload.host", "127.0.0.1");
        ServerConfig.port = server.uploadPort(); // the app read tl.upload.port when it started

        Bank.Member m = PayWorld.member("13800000932", "卫七", 0L, null);
        m.idCardNo = ID_NO;
        PayWorld.login(m);
        IDOCRCollectActivity collect = Robolectric.buildActivity(IDOCRCollectActivity.class).setup().get();
        PayWorld.click(collect, R.id.btn_take_photos);
        Intent open = shadowOf(collect).getNextStartedActivityForResult().intent;
        IDOCRCameraActivity camera = Robolectric.buildActivity(IDOCRCameraActivity.class, open).setup().get();
        capture(camera, ID_NO);
        capture(camera, "20200101-20400101");
        assertTrue(camera.isFinishing());
        shadowOf(collect).receiveResult(open, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        PayWorld.click(collect, R.id.btn_commit);
        assertTrue(PayWorld.text(collect.findViewById(R.id.tv_ocr_check_idno)).contains(ID_NO));
        PayWorld.click(collect, R.id.btn_ocr_check_upload);
        waitFor(() -> collect.findViewById(R.id.ll_id_commit_result).getVisibility() == View.VISIBLE);
        JSONObject registration = (JSONObject) m.more.get("idRegistration");
        assertEquals(1L, registration.getLong("SHZT"));
        assertTrue(server.bank.files.containsKey(registration.getString("frontPhoto")));
        assertTrue(server.bank.files.get(registration.getString("backPhoto")).length > 0);
    }
}
