package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvonix.idcard.IdentityService;
import com.calvonix.session.SessionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
    private IdentityServer server;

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

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tl.identity.url");
    }

    @Test
    public void faceScoreComesFromTheServer() throws Exception {
        server = IdentityServer.start(0);
        server.addPartner("P0001", APP_ID);
        System.setProperty("tl.identity.url", "http://127.0.0.1:" + server.port() + "/servlet/json");
        byte[] idFront = face(0);
        byte[] live = face(6);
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
        assertEquals(View.VISIBLE, activity.findViewById(activity.getResources()
                .getIdentifier("button_overSign_next", "id", activity.getPackageName())).getVisibility());
    }
}
