package minofen.com.idbankcard.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import minofen.com.sdkManager.ZAIDBankCardSDKManager;
import stubs.identity.IdentityServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankCardScanActivityTest {
    private IdentityServer server;

    @Before
    public void startServer() {
        server = IdentityServer.start(0);
        System.setProperty("tl.sdkauth.url", "http://127.0.0.1:" + server.port() + "/sdkauthcheck/v1/check");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tl.sdkauth.url");
    }

    @Test
    public void scanEndsWithTheLicenceRefusal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the finance page's scanBankID call starts it
        ZAIDBankCardSDKManager.getInstance().verifyBankCard(host, 259, "YOUR_APP_ID", "YOUR_APP_SECRET", "client_credentials");
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;

        ActivityController<BankCardScanActivity> controller = Robolectric.buildActivity(BankCardScanActivity.class, scan).setup();
        BankCardScanActivity activity = controller.get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20); // the licence check answers on the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(ZAIDBankCardSDKManager.RESULT_NOT_VALID, shadowOf(activity).getResultCode());
        assertEquals("缺少授权参数，SDK未授权", shadowOf(activity).getResultIntent().getStringExtra("msg"));
        controller.pause().stop().destroy();
    }

    @Test
    public void previewComesBackAfterPauseAndResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<BankCardScanActivity> controller = Robolectric.buildActivity(BankCardScanActivity.class).setup();
        BankCardScanActivity activity = controller.get();
        activity.onSurfaceTextureAvailable(null, 1080, 1920);
        assertTrue(shadowOf(activity.mCamera).isPreviewing());

        // a dialog or the screen lock pauses the screen; the preview surface stays
        controller.pause().resume();
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
        controller.pause().stop().destroy();
    }
}
