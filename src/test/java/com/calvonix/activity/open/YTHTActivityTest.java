package com.calvonix.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.calvonix.activity.R;
import com.calvonix.view.MessageDialog;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YTHTActivityTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void stillFaceFailsTheLivenessCheck() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        YTHTActivity activity = Robolectric.buildActivity(YTHTActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MessageDialog);
        ((MessageDialog) prompt).getRightButton().performClick();

        LivenessDetectionFragment fragment = (LivenessDetectionFragment)
                activity.getFragmentManager().findFragmentByTag(LivenessDetectionFragment.TAG);
        assertNotNull(fragment);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 160; y < 320; y++) {
            for (int x = 213; x < 427; x++) {
                frame[y * 640 + x] = (byte) (((x / 6 + y / 6) & 1) == 0 ? 90 : 200);
            }
        }
        // the action waits SessionManager.ACTION_TIMEOUT (10 s) for a movement that never comes
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            fragment.onPreviewFrame(frame, null);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("活体认证 失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detectionComesBackAfterTheUserReturns() throws Exception {
        ActivityController<YTHTActivity> controller = Robolectric.buildActivity(YTHTActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        controller.pause().stop().restart().start().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        YTHTActivity activity = controller.get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LivenessDetectionFragment.TAG));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.livenessDetectionFragment).getVisibility());
    }
}
