package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvonix.idcard.IdentityService;
import com.calvonix.session.SessionState;
import com.calvonix.session.SimpleQuery;
import com.calvonix.support.HttpPoster;
import com.calvonix.view.MessageDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import stubs.identity.IdentityServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MpssimActivityTest {
    private static final String APP_ID = "9f3c1e7a5b2d4c6e8a0b";
    // one server for the class: the identity SDK reads its address once (AppConstants.Server)
    private static final IdentityServer server = IdentityServer.start(0);

    /** A face-like drawing: a light oval with two dark eyes, shifted by dx. */
    private static byte[] face(int dx) throws Exception {
        BufferedImage img = new BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 60, 90));
        g.fillRect(0, 0, 200, 240);
        g.setColor(new Color(230, 200, 170));
        g.fillOval(40 + dx, 30, 120, 170);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(70 + dx, 90, 18, 12);
        g.fillOval(112 + dx, 90, 18, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The session of a host that uploaded the ID card whose front is idFront. */
    private static SessionState uploaded(byte[] idFront) throws Exception {
        server.addPartner("P0001", APP_ID);
        System.setProperty("tl.identity.url", "http://127.0.0.1:" + server.port() + "/servlet/json");
        SessionState state = SessionState.getInstance();
        state.setAppId(APP_ID);
        state.setAgentId("P0001");
        state.setCertNo("6222000011112222");
        state.setAuthCode("STORE-01");
        state.setBankName("1");
        state.setChannelCode("");
        state.setReqBody(Base64.getEncoder().encodeToString(idFront));
        state.setRespBody(Base64.getEncoder().encodeToString(face(0)));
        IdentityService.getInstance().uploadIdCardImages(state);
        assertTrue(state.isInitialized());
        return state;
    }

    @Test
    public void faceScoreComesFromTheServer() throws Exception {
        byte[] idFront = face(0);
        byte[] live = face(6);
        uploaded(idFront);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpssimActivity.class)
                .putExtra("ISFAKEBODY", true).putExtra("", live);
        MpssimActivity activity = Robolectric.buildActivity(MpssimActivity.class, intent).setup().get();
        TextView score = (TextView) activity.findViewById(
                activity.getResources().getIdentifier("tv_overSign_result_score", "id", activity.getPackageName()));
        for (int i = 0; i < 200 && score.getText().length() == 0; i++) {
            Thread.sleep(25); // the score is asked for on the progress dialog's thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(String.valueOf(IdentityServer.similarity(idFront, live)), score.getText().toString());
        View next = activity.findViewById(activity.getResources()
                .getIdentifier("button_overSign_next", "id", activity.getPackageName()));
        assertEquals(View.VISIBLE, next.getVisibility());

        // the user goes back home: the open flow's screens close
        next.performClick();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        confirm.getRightButton().performClick();
        assertFalse(confirm.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsCodeAndIdNumberAreChecked() throws Exception {
        SessionState state = uploaded(face(0));
        IdentityService service = IdentityService.getInstance();
        String sent = service.requestSmsCode("13900001111", state.getCertNo(), "P0001", APP_ID);
        String serial = new JSONObject(sent).getJSONArray("results").getJSONObject(0).getString("sysseqnb");
        state.setPhone("13900001111");
        state.setIdNo("11010519491231002X");
        assertEquals("-7", new JSONObject(service.verifySmsCode(state, "x", serial)).getString("error_no"));
        assertEquals("0", new JSONObject(service.verifySmsCode(state, server.smsCode(serial), serial)).getString("error_no"));

        SimpleQuery check = new SimpleQuery();
        assertEquals("00", check.getStatus());
        assertEquals("1000", check.getRespCode());
        state.setIdNo("110105194912310021");
        assertEquals("2001", new SimpleQuery().getRespCode());
    }

    /** A store code with a space and an "&" in it reaches the server as it was signed. */
    @Test
    public void aStoreCodeWithAnAmpersandIsUploadedAsSigned() throws Exception {
        SessionState state = uploaded(face(0));
        state.setAuthCode("STORE 01&A");
        IdentityService.getInstance().uploadIdCardImages(state);
        assertTrue(state.getRecordId(), state.isInitialized());
    }

    @Test
    public void replyCutOffMidwayIsNoReply() throws Exception {
        java.net.ServerSocket listener = new java.net.ServerSocket(0);
        new Thread(() -> {
            try (java.net.Socket s = listener.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                int length = 0;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                in.skip(length);
                // the connection drops after the first line of a two-line reply
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n11\r\n{\"error_no\":\"0\",\n\r\n".getBytes());
            } catch (java.io.IOException e) {
            }
        }).start();
        assertNull(HttpPoster.post("http://127.0.0.1:" + listener.getLocalPort() + "/servlet/json", "&funcNo=2000102", "UTF-8"));
        listener.close();
    }
}
