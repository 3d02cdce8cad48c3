/*
 * Runs a face liveness-detection check in a full-screen activity and closes once a result is in.
 * onCreate registers an endpoint URL for each SDK service type, then calls startVerification.
 * startVerification sets up the singleton SDK with this activity as the result listener and starts
 * initialization. The SDK reports the end of init through onFinish, which attaches the SDK's
 * detection fragment and, unless silent mode is on, shows a prompt whose button starts detection.
 * Success, failure and startup errors all end by finishing the activity, and onStop, onRestart and
 * onDestroy recycle, re-create and shut down the SDK state.
 */
package com.calvonix.activity.open;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.LivenessDetectionSDK;
import com.zaltevio.face.yitulivenessdetectionsdk.sdk.OnInitializeFinishEventListener;
import com.calvonix.activity.R;
import com.calvonix.view.MessageDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class YTHTActivity extends Activity implements VerificationResultListener, OnInitializeFinishEventListener {
    private static final String TAG = YTHTActivity.class.getSimpleName();
    /**
     * Credentials wrapped into userInfo, which startVerification hands to init on the default
     * (type 0) path.
     */
    private AccessInfo accessInfo = new AccessInfo("YOUR_ACCESS_ID", "YOUR_ACCESS_KEY");
    private UserInfo userInfo = new UserInfo("test_uid_sample", accessInfo);
    /**
     * Passed to sdk.setDebugMode on every startVerification call.
     */
    private boolean debugMode = true;
    /**
     * Static, so shared by every instance of this activity; when false, onFinish shows the prompt
     * and detection begins only from its button.
     */
    private static boolean silentMode = false;
    /**
     * Assigned in startVerification; onStop and onDestroy dereference it and rely on onCreate
     * having already run startVerification.
     */
    private LivenessDetectionSDK sdk;
    /**
     * Set in onFinish and handed to recycleFragment in onStop; if onStop comes before onFinish it
     * is null or still the previous round's fragment.
     */
    private LivenessDetectionFragment livenessFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zt_ytht_activity);
        // Each URL is host + "/" + apiVer + path, so with apiVer "1.2.1" every path below sits
        // under "/1.2.1/face/v1/".
        String host = "https://www.yitu-test.com";
        String apiVer = "1.2.1";
        // All seven URLs are registered before startVerification runs init.
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_START_PAIR_VERIFICATION, host + "/" + apiVer + "/face/v1/application/identity_verification/session_start");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_PAIR_VERIFICATION, host + "/" + apiVer + "/face/v1/application/identity_verification/verify_with_session");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_END_PAIR_VERIFICATION, host + "/" + apiVer + "/face/v1/application/identity_verification/session_finish");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_UPLOAD_DATABASE_IMAGE, host + "/" + apiVer + "/face/v1/application/identity_verification/user/upload_database_image");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_CHECK_DATABASE_IMAGE, host + "/" + apiVer + "/face/v1/application/identity_verification/user");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_USER_MARK_UPLOAD_SERVICE, host + "/" + apiVer + "/face/v1/service/user_usage_mark");
        YituServiceConfigSDK.setServiceURL(YituServiceConfigSDK.ServiceType.YITU_USER_STATUS_UPLOAD, host + "/" + apiVer + "/face/v1/application/upload_user_status");

        // Both arguments null: no custom verification client, and verify type 0 with userInfo.
        startVerification(null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void startVerification(UserInfo pairUserInfo, FaceImageVerificationClientIf faceImageVerificationClientIf) {
        // Made visible again here because onStop hides the container and onRestart comes back
        // through this method.
        findViewById(R.id.livenessDetectionFragment).setVisibility(View.VISIBLE);
        sdk = LivenessDetectionSDK.getInstance();
        sdk.setVerificationResultListener(this);
        sdk.setDebugMode(debugMode);

        // The client is replaced only when one is given; otherwise the SDK keeps whatever client
        // it already holds.
        if (faceImageVerificationClientIf != null) {
            sdk.setFaceImageVerificationClient(faceImageVerificationClientIf);
        }

        // A non-null pairUserInfo selects verify type 3 and initializes with it; otherwise type 0
        // uses userInfo. Init exceptions are logged and reported through onFail.
        if (pairUserInfo != null) {
            sdk.setVerifyType(3);
            try {
                sdk.init(this, pairUserInfo, this, silentMode);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                onFail(e);
            }
        } else {
            sdk.setVerifyType(0);
            try {
                sdk.init(this, userInfo, this, silentMode);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                onFail(e);
            }
        }

    }

    @Override
    public void onVerificationSuccess(float livenessScore, String imageToken, List<byte[]> bestImageBytesList, String userID, String verificationRecordID) {
        // Score, token, images and IDs are not used; success only shows a toast and closes.
        Toast.makeText(this, "活体认证成功", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onVerificationFail(VerificationResultListener.VerificationFailReason failureReason, float livenessScore, String imageToken, List<byte[]> imageBytesList, String verificationRecordID) {
        new Intent();
        // Every failure reason gets the same toast and close.
        Toast.makeText(this, "活体认证 失败", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFail(final Exception e) {
        // Builds and shows the dialog on the UI thread, so onFail may be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(YTHTActivity.this).setTitle("抱歉，启动活体检测失败").setMessage("请检查网络，返回并重新尝试").setPositiveButton("知道了!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is the only action offered, and it closes the activity.
                        YTHTActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onFinish() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh fragment is taken from the SDK on each init round and kept so onStop can recycle
        // it.
        livenessFragment = sdk.getLivenessDetectionFragment(this);
        fragmentTransaction.add(R.id.livenessDetectionFragment, livenessFragment, LivenessDetectionFragment.TAG);
        // commitAllowingStateLoss lets the add go through even if this callback arrives after the
        // activity state was saved, where commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();

        // In silent mode no prompt is shown and sdk.start is not called from here.
        if (!silentMode) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("活体检测");
            dialog.setMessageText("请在光照良好的室内进行比对");
            // Not cancelable, so the right button is the only way to close the prompt and trigger
            // sdk.start.
            dialog.setCancelable(false);
            dialog.getRightButton().setTextColor(Color.BLUE);
            dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        sdk.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        YTHTActivity.this.onFail(e);
                    }
                    // Dismissed whether or not start throws; a start exception is reported through onFail.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The fragment is recycled on every stop; onRestart re-runs init, whose onFinish adds a
        // new one.
        sdk.recycleFragment(livenessFragment, this);
        // Stays hidden until startVerification makes it visible again.
        findViewById(R.id.livenessDetectionFragment).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restart runs the whole init again with the default user, which leads to a new onFinish.
        startVerification(null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is shut down only here; onStop just recycles the fragment.
        sdk.shutdown();
    }

    @SuppressLint("SdCardPath")
	private String saveImage(byte[] imageDataBytes) throws IOException {
        // The file name ends with the current time in milliseconds plus ".jpg", and the full path
        // is returned.
        String targetPath = "/sdcard/AAAAAAAAAA" + "yitu_" + System.currentTimeMillis() + ".jpg";
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(new File(targetPath)));
        outStream.write(imageDataBytes);
        outStream.flush();
        outStream.close();
        return targetPath;
    }
}
