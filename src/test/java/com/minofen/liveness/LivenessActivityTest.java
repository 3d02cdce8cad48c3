package com.minofen.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.minofen.liveness.model.LivenessBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivenessActivityTest {

    /** A 640x480 NV21 frame: a dark background with a textured, lighter square in the middle (its texture's phase 0 or 1). */
    private static byte[] frame(int phase) {
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 60);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int y = 150; y < 330; y++) {
            for (int x = 230; x < 410; x++) {
                nv21[y * w + x] = (byte) (((x / 8 + y / 8 + phase) & 1) == 0 ? 150 : 190);
            }
        }
        return nv21;
    }

    /** The check opened through the SDK for one action of 2 seconds. */
    private static LivenessActivity open() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LivenessBean bean = new LivenessBean();
        bean.times = 1;
        bean.duration = 2;
        Thread.sleep(1100); // the SDK drops a start that comes within a second of the one before
        ZALivenessSDK.getInstance().startDetect(host, bean, "", "", "", 7);
        Intent check = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LivenessActivity.class, check).setup().get();
    }

    /** Feeds frames of the given texture phases until the result dialog shows, confirms it; the result. */
    private static LivenessBean result(LivenessActivity activity, int... phases) {
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            activity.onPreviewFrame(frame(phases[i % phases.length]), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getParcelableExtra(ZALivenessSDK.ZA_DETECT_MSG);
    }

    @Test
    public void stillFrameTimesOutTheAction() throws Exception {
        LivenessBean result = result(open(), 0);
        assertEquals(ZALivenessSDK.ZA_DETECT_OVER_TIME, result.result);
        assertEquals("检测超时", result.resultMsg);
    }

    @Test
    public void movingFacePassesOnceTheAppRanLongerThanAnAction() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the app has run longer than one action's 2 s
        LivenessBean result = result(open(), 0, 1);
        assertEquals(ZALivenessSDK.ZA_DETECT_SUCCESS, result.result);
    }
}
