/*
 * Runs a camera QR scanner screen and sends each decoded text to the matching transfer, payment,
 * invoice, merchant or web flow. Text reaches handleResultString from handleDecode (live camera),
 * from onSuccess(String) and from onResume replaying a stored result. The camera is opened in
 * onResume through initCamera, which waits for the preview surface when it does not exist yet, and
 * it is released in onPause and onDestroy. Merchant and invoice codes start a server query whose
 * reply comes back to onSuccess(JsonObject, api) with the tag given at request time, and that tag
 * picks the next screen. Static flags read from the launching intent in setUpViews change where
 * results go.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.kpinvoice.MyKpAppointmentActivity;
import com.evvinia.tonglianqianbao.activity.kpinvoice.MyKpCompanyActivity;
import com.evvinia.tonglianqianbao.activity.kpinvoice.MyKpCompanyConfirmActivity;
import com.evvinia.tonglianqianbao.activity.quick.BarcodeActivity;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;
import com.evvinia.tonglianqianbao.activity.trans.TransToAccountActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.callback.ServiceGateway;
import com.evvinia.tonglianqianbao.callback.SoaResponseHandler;
import com.evvinia.tonglianqianbao.common.DelayController;
import com.minofen.finance.thirdPart.qrcode.zxing.QrDecoder;
import com.evvinia.tonglianqianbao.common.LoadingDialog;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.constant.ViewFlags;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;
import com.evvinia.tonglianqianbao.merchant.MerchantWebActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.FileUtils2;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.zxing.camera.IMECameraManager;
import com.evvinia.tonglianqianbao.zxing.decoding.IMECaptureActivityHandler;
import com.evvinia.tonglianqianbao.zxing.decoding.InactivityTimer;
import com.evvinia.tonglianqianbao.zxing.view.IMEViewfinderView;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, decode callback, network callback and capture callback, so all
 * these events arrive on this one instance.
 */
public class IMEMQrcodeCaptureActivity extends BaseActivity implements OnClickListener, QrDecoder.DecodeCallback,
        ApiCallback, IMECaptureActivityHandler.CaptureCallback {

    private InactivityTimer inactivityTimer;

    private MediaPlayer mediaPlayer;
    /**
     * Cleared in initCamera when the ringer mode is not normal, so silent and vibrate modes get no
     * beep sound.
     */
    private boolean playBeep = false;
    /**
     * Set to true on every initCamera call; no other code here clears it.
     */
    private boolean vibrate;
    /**
     * Passed to MediaPlayer.setVolume for both the left and the right channel, so the beep plays
     * at one tenth of full stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * True once the preview surface exists; surfaceDestroyed resets it, and initCamera then
     * registers a new surface callback instead of opening the camera directly.
     */
    private boolean hasSurface;
    /**
     * Only changed by the flash button in onClick; a failing toggle resets it to false.
     */
    private boolean flashOn = false;// 闪光灯是否打开

    /**
     * Null whenever no decoding handler is running; every place that replaces it first calls
     * quitSynchronously on the old one.
     */
    private IMECaptureActivityHandler captureHandler;
    private IMEViewfinderView viewfinderView;

    private AipApplication app;

    private ImageView ivCode = null;// 条形码图标
    private ImageView ivPhoto = null;// 相册图标
    private ImageView ivLed = null;// 扫码闪光灯
    private Dialog progressDialog = null;

    /**
     * Filled, together with branchCode, by the merchant-code branch of handleResultString, then
     * read by requestMerchantInfo and passed on to the merchant screen.
     */
    private String shopCode = "";// 商家编号
    private String branchCode = "";

    /**
     * Stays -1 unless the launcher supplied a "reqCode" extra; any other value makes a logged-in
     * scan return the text to the caller.
     */
    private int reqCode = -1;// 请求码
    /**
     * Holds the last text given to handleResultString, which onResume routes again when
     * hasPendingResult is true.
     */
    public String resultString = "";
    public static Boolean isFromPayment = false;// 为了标识是否是从交费模块点击扫一扫的
    /**
     * Static and public; this class only clears it, in setUpViews and onResume.
     */
    public static boolean hasPendingResult = false;
    public static Boolean isForInvoice = false;// 为了标识是否是开通发票入口

    private static final String TAG = IMEMQrcodeCaptureActivity.class
            .getSimpleName();// TAG

    @Override
    public void initContentView() {
        setContentView(R.layout.qrcode_scan);

    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();

        // Below API 19 the title bar gets a fixed height scaled from 64 and its padding is
        // cleared; at 19 and above the layout values stay as they are.
        if (Build.VERSION.SDK_INT < 19) {
            View v = findViewById(R.id.ll_title);
            v.getLayoutParams().height = CommonUtils.scaleDimension(activity,
                    64.0F);
            v.setPadding(0, 0, 0, 0);
        }

        // These static flags live beyond this instance, so they are reset first and then set only
        // from the current intent's extras.
        IMEMQrcodeCaptureActivity.hasPendingResult = false;
        isFromPayment = false;
        isForInvoice = false;

        if (getIntent() != null && getIntent().getExtras() != null) {
            isFromPayment = getIntent().getBooleanExtra("isJiaofei", false);
            isForInvoice = getIntent().getBooleanExtra("isForKp", false);

        }
        viewfinderView = findViewById(R.id.qrcode_viewfinder_view);
        ivCode = findViewById(R.id.qrcode_scan_tv_code);
        ivPhoto = findViewById(R.id.qrcode_scan_tv_photo);
        ivLed = findViewById(R.id.qrcode_scan_tv_led);

        ivCode.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivLed.setOnClickListener(this);

        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        // Read outside the extras check above; getIntExtra returns the default -1 when the extra
        // is absent.
        reqCode = getIntent().getIntExtra("reqCode", -1);
        // 加载（显示）Loading
        progressDialog = new LoadingDialog(this, R.style.custom_progress_dialog);
        // Starts false so the first initCamera waits for the surface callback instead of opening
        // the camera at once.
        hasSurface = false;
        // The camera manager is initialised once here; the later IMECameraManager.get() calls in
        // initCamera, onPause and onDestroy operate on it.
        IMECameraManager.init(getApplication());
        inactivityTimer = new InactivityTimer(this);
        // The viewfinder overlay stays hidden until openCamera succeeds and shows it.
        viewfinderView.setVisibility(View.GONE);
    }

    private void initCamera() {
        // 加载（显示）Loading
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Flash is switched off on every start, but flashOn is not reset here.
        IMECameraManager.get().offLight(); // 关闭扫码闪光灯

        // Any handler left from an earlier start is stopped first, so only one decoding handler is
        // ever active.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        /** 相机界面区域 */
        SurfaceView surfaceView = findViewById(R.id.qrcode_preview_view);
        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // With an existing surface the camera opens right away; otherwise opening is deferred to
        // surfaceCreated.
        if (hasSurface) {
            openCamera(surfaceHolder);
            // 取消Loading
            progressDialog.dismiss();
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                }

                @Override
                public void surfaceCreated(final SurfaceHolder holder) {
                    // The open is delayed through DelayController instead of happening directly
                    // inside surfaceCreated; the loading dialog stays up until the delay ends.
                    new DelayController(activity, new DelayController.DelayListener() {
                        @Override
                        public void onFinished() {
                            if (!hasSurface) {
                                hasSurface = true;
                                openCamera(holder);
                            }

                            openCamera(holder);
                            // 取消Loading
                            progressDialog.dismiss();
                        }
                    }).startDelay();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The callback removes itself, so each later initCamera without a surface adds
                    // exactly one fresh callback.
                    holder.removeCallback(this);
                    hasSurface = false;
                }
            });
            // The push-buffer surface type is required for camera preview on old platform versions
            // and ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal turns the beep off; initBeepSound then creates no
        // player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();

        vibrate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause closes the driver.
        initCamera();
        // A stored result is routed after the camera restart, using resultString with no bitmap.
        if (IMEMQrcodeCaptureActivity.hasPendingResult) {
            hasPendingResult = false;
            handleResultString(this.resultString, null);
        }
    }

    @Override
    protected void onPause() {
        // 取消Loading
        progressDialog.dismiss();
        // Flash off, handler stopped, then driver closed; the handler is stopped before the driver
        // it reads frames from is closed.
        IMECameraManager.get().offLight(); // 关闭扫码闪光灯
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        IMECameraManager.get().closeDriver();
        super.onPause();
    }

    /**
     * 页面关闭
     */
    @Override
    protected void onDestroy() {
        // 取消Loading
        progressDialog.dismiss();
        // Same teardown as onPause plus the inactivity timer and the beep player; each step checks
        // for null or tolerates an already closed camera, so running after onPause is expected.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        IMECameraManager.get().offLight(); // 关闭扫码闪光灯
        IMECameraManager.get().closeDriver();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * 二维码的解析处理
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Every decode counts as user activity for the inactivity timer before feedback and
        // routing.
        inactivityTimer.onActivity();
        // 播放扫描二维码后应答的声音
        playBeepAndVibrate();
        // The bitmap is passed along, but routing depends only on the decoded text.
        handleResultString(result.getText(), barcode);
    }

    /**
     * 打开相机
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // If opening the driver throws, the method returns with no handler created and the
        // viewfinder still hidden, so no decoding starts.
        try {
            IMECameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            return;
        }
        // The handler is only created after the driver opened and only when none exists, so a
        // second call on the same surface does not start a second one.
        if (captureHandler == null) {
            captureHandler = new IMECaptureActivityHandler(this, null, null);
        }

        viewfinderView.setVisibility(View.VISIBLE);
    }

    public IMEViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 播放声音效果
     */
    private void initBeepSound() {
        // The player is built once per instance; later calls do nothing while mediaPlayer exists
        // or while playBeep is false.
        if (playBeep && mediaPlayer == null) {
            // Hardware volume keys on this screen then control the music stream the beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                // The raw resource is read through its descriptor, start offset and length,
                // because raw resources are packed inside the app file rather than stored as
                // separate files.
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (Exception e) {
                // On any failure the player is dropped, and playBeepAndVibrate then only vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // Sound needs both the ringer check and a prepared player; vibration needs only the
        // vibrate flag.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 milliseconds.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * 提示音播放完后回到开头
     */
    private final OnCompletionListener beepCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the next start() replay the whole beep from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qrcode_scan_tv_code) {
            // 条形码输入界面
            startActivity3(BarcodeActivity.class, false);
        } else if (v.getId() == R.id.qrcode_scan_tv_photo) {
            // 读取相册中的二维码图片
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
            innerIntent.setType("image/*");
            // The chooser result comes back to onActivityResult with REQUEST_PICK_IMAGE.
            Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
            startActivityForResult(wrapperIntent, REQUEST_PICK_IMAGE);
        } else if (v.getId() == R.id.qrcode_scan_tv_led) {
            // 打开或关闭扫码闪光灯
            try {
                // The flag and the light change together; if either camera call throws, the flag
                // is set to false whatever state the light is in.
                if (flashOn) {
                    IMECameraManager.get().offLight();
                    flashOn = false;
                } else {
                    IMECameraManager.get().openLight();
                    flashOn = true;
                }
            } catch (Exception ex) {
                flashOn = false;
            }


        } else if (v.getId() == R.id.btn_back) {
            // 返回上一页
            finish();
        }
    }

    /**
     * REQUEST_PICK_IMAGE leads to a crop request, and REQUEST_CROP leads to decoding the cropped
     * file.
     */
    private static final int REQUEST_CROP = 1;
    public static final int REQUEST_PICK_IMAGE = 2;

    /**
     * Set in the pick step and read in the crop step, so it must live in this field between the
     * two results; when no pick step set it in this instance the crop result shows the empty-image
     * toast.
     */
    private Uri cropUri = null;

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only successful results are handled; a cancelled pick or crop does nothing.
        if (resCode == RESULT_OK) {// 相册返回
            switch (reqCode) {

                case REQUEST_PICK_IMAGE://从相册返回
                    if (resCode == 0) {
                        showShortToast("点击取消从相册选择");
                        return;
                    }

                    // A new image file is created first so that cropImage can name it as the crop
                    // output.
                    cropUri = Uri.fromFile(FileUtils2.createImageFile(this));
                    // Crops to a 400 by 400 output whose result returns with REQUEST_CROP.
                    cropImage(data.getData(), 400, 400, REQUEST_CROP);

                    break;
                case REQUEST_CROP://从裁剪应用返回
                    if (cropUri == null) {
                        Toast.makeText(IMEMQrcodeCaptureActivity.this, "获取图片为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        // The crop app wrote into cropUri, so the file path comes from that URI
                        // and not from the returned intent.
                        String path = getPathFromUri(IMEMQrcodeCaptureActivity.this, cropUri);
                        if (ObjectUtils.isEmpty(path)) {
                            Toast.makeText(IMEMQrcodeCaptureActivity.this, "获取图片为空！", Toast.LENGTH_SHORT).show();
                        }else{
                            // The file is decoded to a bitmap and then scanned off the calling
                            // thread; the decoded text comes back through the decode callback.
                            QrDecoder.decodeBitmapAsync(android.graphics.BitmapFactory.decodeFile(path), this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Sends the image to a crop activity with the implicit crop action; outputX and outputY
        // set the size of the output in pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // For one device brand the aspect ratio is 9998:9999 instead of 1:1; the output stays
        // square through outputX and outputY.
        if(android.os.Build.BRAND.toLowerCase().contains("huawei")) { // 对华为手机特殊处理
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        }else{
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // The result is written to cropUri, which the caller must set first, and with return-data
        // false no bitmap comes back in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 根据Uri获取绝对路径
     *
     * @param context
     * @param uri
     * @return
     */
    public String getPathFromUri(Context context, Uri uri) {
        // Returns a file path for a URI, or null when none can be found.
        String result = null;
        if (uri == null) {
            result = null;
        } else {
            String scheme = uri.getScheme();
            // A URI with no scheme or a file scheme is already a path and is returned as is.
            if (scheme == null)
                result = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // For a content URI the media DATA column is queried, and the first row's value is
                // the path; a missing cursor, empty result or missing column leaves null.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                result = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(
                                MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            result = cursor.getString(index);
                        }
                    }
                    // The cursor is closed on every non-null path, including when moveToFirst
                    // finds no row.
                    cursor.close();
                }
            }
        }
        // Any other scheme, such as http, also returns null.
        return result;
    }

    /**
     * 获取二维码图片解析结果
     */
    private void handleResultString(String strResult, Bitmap barcode) {
        Logger.debug(TAG, "resultString--->" + strResult);
        // Stored before any check, so a later replay in onResume uses this exact text.
        resultString = strResult;
        if (ObjectUtils.isEmpty(strResult)) {
            Toast.makeText(IMEMQrcodeCaptureActivity.this, "扫描二维码错误！",
                    Toast.LENGTH_SHORT).show();
        } else {
            // An empty token means nobody is logged in; then only three outcomes exist: login for
            // recognised in-app codes, the system browser for anything starting with http, and the
            // plain result screen for the rest.
            if (ObjectUtils.isEmpty(app.constants.token)) {// 未登录状态
                if (ViewFlags.isKnownHost(strResult)) {// 业务内二维码
                    // The login screen gets this class as its target, so scanning can continue
                    // here after login.
                    LoginActivity.startWithTarget(activity,
                            IMEMQrcodeCaptureActivity.class.getSimpleName(),
                            IMEMQrcodeCaptureActivity.class.getName());

                } else if (strResult.startsWith("http")) {// 普通网址
                    Uri uri = Uri.parse(strResult);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    openScanResult(strResult);
                }
            } else {// 已登录的情况

                // A scan started from the payment flow hands the raw text back under "scanResult"
                // and closes, skipping all the pattern checks below.
                if (isFromPayment) {// 是从交费模块点击扫一扫的
                    Intent intent = new Intent();
                    intent.putExtra("scanResult", strResult);

                    setResult(RESULT_OK, intent);
                    finish();
                } else {

                    // When a request code was given, the raw text goes back to the caller under
                    // "qrResult" instead of being routed.
                    if (reqCode != -1) {// 请求码不为-1，直接返回结果
                        Intent intent = new Intent();
                        intent.putExtra("qrResult", strResult);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (strResult.startsWith(AppConstants.cashierUrl
                            + "/cqr/")
                            || strResult.startsWith("http://staging.walletco.example/cqr/") // 兼容测试环境
                            || hasHostAndPath(strResult, "app.walletco.example", "/cqr/")
                            || hasHostAndPath(strResult, "checkout.walletco.example", "/cqr/")) {// 扫个人二维码（转账）

                        // Everything after the first "/cqr/" is the transfer id; the +5 skips the
                        // five characters of "/cqr/", so a path ending in /cqr/ab12 yields "ab12".
                        int index = strResult.indexOf("/cqr/");
                        String StrInvoiceId = strResult.substring(index + 5);
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", StrInvoiceId);
                        IMEMQrcodeCaptureActivity.this.startActivity4(
                                TransToAccountActivity.class, bundle, true);

                    } else if (strResult.startsWith(AppConstants.h5BaseUrl
                            + "/invoiceApp/sqr/")
                            ) {// 扫个人二维码（开发票）

                        // Personal invoice codes open the in-app web view with the scanned link.
                        AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL,
                                strResult);


                    } else if (strResult.startsWith(AppConstants.h5BaseUrl
                            + "/invoiceApp/kpqr/yykp/")
                            ) {// 扫预约开发票二维码

                        // The +11 skips "/kpqr/" and "yykp/" (6 plus 5 characters), so a path
                        // ending in /kpqr/yykp/M01 yields merchant id "M01".
                        String merchantId = strResult.substring(strResult.indexOf("/kpqr/") + 11);

                        queryYyKp(merchantId);

                    } else if (strResult.startsWith(AppConstants.h5BaseUrl
                            + "/invoiceApp/kpqr/sskp/")
                            ) {// 扫实时开发票二维码

                        // Same +11 offset, here skipping "/kpqr/" and "sskp/".
                        String merchantId = strResult.substring(strResult.indexOf("/kpqr/") + 11);

                        queryShopKp(merchantId);

                    } else if (strResult.startsWith(AppConstants.cashierUrl
                            + "/bqr/")
                            || hasHostAndPath(strResult, "app.walletco.example", "/bqr/")
                            || strResult.startsWith("http://staging.walletco.example/bqr/")) {// 扫描商家二维码
                        // The part after "/bqr/" is split on slashes: "S1/B2" gives shop S1 and
                        // branch B2, and "S1" alone gives shop S1 with branch "0001"; a remainder
                        // made only of slashes gives an empty array and the message dialog.
                        String b[] = strResult.substring(
                                strResult.indexOf("/bqr/") + 5).split("\\/");
                        if (b.length > 0) {
                            if (b.length == 1) {
                                shopCode = b[0];
                                branchCode = "0001";
                            } else {
                                shopCode = b[0];
                                branchCode = b[1];
                            }
                            requestMerchantInfo();
                        } else {
                            CustomDialog.showMessage(activity, "对不起，应用不支持该二维码\n" + strResult);
                        }

                    } else if (strResult
                            .startsWith("{\"from\":\"i-share\",\"type\":\"shared\",")) {// 扫快速绑定商家二维码
                        // The prefix check only looks at the first characters; text that then
                        // fails to parse as JSON ends the routing silently.
                        JsonObject json = null;
                        try {
                            json = new JsonObject(strResult);
                        } catch (JSONException e) {
                            return;
                        }
                        // Only the "content" field is forwarded, and the binding request tags its
                        // reply "quickBindMerchantInfo".
                        String content = json.getString("content");

                        quickBindMerchant(content);

                    } else if (strResult
                            .startsWith("{\"from\":\"i-share\",\"type\":\"merchant\",")) {// 商家推广时的商家二维码
                        JsonObject json = null;
                        try {
                            json = new JsonObject(strResult);
                        } catch (JSONException e) {
                            return;
                        }
                        // The "content" field goes to the merchant lookup, whose reply is tagged
                        // "queryMerchantInfo".
                        String content = json.getString("content");

                        queryMerchant(content);

                    } else if (isOrigin(strResult, "http://transfer.walletco.example")
                            || isOrigin(strResult, "https://transfer.walletco.example")
                            || isOrigin(strResult, "http://merchants.walletco.example")
                            || isOrigin(strResult, "https://merchants.walletco.example")
                            || isOrigin(strResult, "https://sandbox.walletco-region.example")
                            || isOrigin(strResult, "http://sandbox.walletco-region.example")) {
                        // These origins open the merchant login page with the scanned link, and
                        // this screen closes.
                        MerchantWebActivity.openLoginPage(activity,
                                AppConstants.merchantCodeBO,
                                strResult, "");
                        finish();
                    } else if (strResult.startsWith("http://qa.walletco-mall.example/yz/Scan/Index")
                            || strResult.startsWith("https://shop.walletco.example/yz/Scan/Index")
                            || strResult.startsWith("https://shop.walletco.example/yz/mmp/QrCode")
                            || strResult.startsWith("http://qa.walletco-mall.example/QrCode")) {
                        // These prefixes open a signed merchant page under one merchant code; the
                        // next group uses another code. Neither branch closes this screen.
                        MerchantWebActivity.openSignedPage(activity,
                                AppConstants.merchantCodeBP,
                                strResult, "", "","");
                    } else if (strResult.startsWith("http://qa.walletco-mall.example/mmpapp")
                            || strResult.startsWith("https://qa.walletco-mall.example/mmpapp")
                            || strResult.startsWith("http://shop.walletco.example/yz/mmp/HxfQrCode")
                            || strResult.startsWith("https://shop.walletco.example/yz/mmp/HxfQrCode")
                            || hasAuthority(strResult, "192.168.12.210:8003")) {
                        MerchantWebActivity.openSignedPage(activity,
                                AppConstants.merchantCodeBQ,
                                strResult, "", "","");
                    } else if (strResult.startsWith("http://")
                            || strResult.startsWith("https://")) {
                        // Among the remaining web links, those from this origin open in the in-app
                        // web view; all others need the user's confirmation first.
                        if (isOrigin(strResult, "http://app.walletco.example")
                                || isOrigin(strResult, "https://app.walletco.example")
                            ) {

                            AgreementH5Activity.startAgreementWithUrl(activity, AgreementH5Activity.CUSTOM_URL,
                                    strResult);

                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("是否打开").append(strResult).append("链接地址？");
                            // On cancel a fresh capture handler is created so scanning resumes,
                            // and on OK the link opens in an external viewer.
                            showAlert(sb.toString(), BaseStyle.AlertType.OK, new OnAlertResultListener() {
                                @Override
                                public void onAlertResult(String result) {
                                    if ("cancel".equals(result)) {
                                        if (captureHandler != null) {
                                            captureHandler.quitSynchronously();
                                            captureHandler = null;
                                        }
                                        if (captureHandler == null) {
                                            captureHandler = new IMECaptureActivityHandler(
                                                    IMEMQrcodeCaptureActivity.this, null, null);
                                        }
                                    } else {
                                        Uri uri = Uri.parse(strResult);
                                        Intent it = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                }
                            });
                        }
                    } else {
                        // Text that matched no pattern is shown as plain text on the result
                        // screen.
                        openScanResult(strResult);
                    }
                }
            }
        }

    }

    private static boolean isOrigin(String url, String origin) {
        if (!url.startsWith(origin)) {
            return false;
        }
        String host = Uri.parse(origin).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private static boolean hasHostAndPath(String url, String host, String path) {
        if (url.startsWith(host + path)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String uriPath = uri.getPath();
        return host.equalsIgnoreCase(uri.getHost()) && uri.getPort() == -1
                && uriPath != null && uriPath.startsWith(path);
    }

    private static boolean hasAuthority(String url, String authority) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String value = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
        return value.equalsIgnoreCase(authority);
    }

    /**
     * Shows the raw text on the result screen.
     */
    private void openScanResult(String strResult) {
        Bundle bundle = new Bundle();
        bundle.putString("result", strResult);
        IMEMQrcodeCaptureActivity.this.startActivity4(
                ScanningResultActivity.class, bundle, true);

    }

    private void handleUrl(String url) {
        if (ObjectUtils.isEmpty(url)) {
            showShortToast("链接地址为空！");
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            if (captureHandler == null) {
                captureHandler = new IMECaptureActivityHandler(
                        IMEMQrcodeCaptureActivity.this, null, null);
            }
        } else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                StringBuilder sb = new StringBuilder();
                sb.append("是否打开").append(url).append("链接地址？");
                showAlert(sb.toString(), BaseStyle.AlertType.OK, new OnAlertResultListener() {
                    @Override
                    public void onAlertResult(String result) {
                        if ("cancel".equals(result)) {
                            if (captureHandler != null) {
                                captureHandler.quitSynchronously();
                                captureHandler = null;
                            }
                            if (captureHandler == null) {
                                captureHandler = new IMECaptureActivityHandler(IMEMQrcodeCaptureActivity.this, null, null);
                            }
                        } else {
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    }
                });
            } else {
                openScanResult(url);
            }
        }
    }

    // ---------------------------------------------------------------------条码信息查询与处理
    public interface OnAlertResultListener {
        /**
         * Receives "ok" or "cancel" from showAlert.
         */
        void onAlertResult(String result); // ok or cancel
    }

    /**
     * Sends the stored user uuid with the scanned content; the reply comes back tagged
     * "queryMerchantInfo".
     */
    private void queryMerchant(String content) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("uuid", app.constants.uuid);
        paramsMap.put("content", content);
        ServiceGateway.getMerchatInfoByQr(activity, paramsMap,
                new SoaResponseHandler(this, "queryMerchantInfo"));
    }

    /**
     * Uses the same query type and endpoint as queryYyKp; only the reply tag differs, and
     * onSuccess uses it to choose between the live and the appointment invoice flow.
     */
    private void queryShopKp(String shopId) {
        JsonObject paramsMap = new JsonObject();
        paramsMap.put("CXLX", "CM");// 查询类型
        paramsMap.put("SHBH", shopId);// 商户编号
        WalletApi.invokeR1006_0001_20(activity, paramsMap,
                new ActionResponseHandler(this, "querySSKP"));
    }

    private void queryYyKp(String shopId) {
        JsonObject paramsMap = new JsonObject();
        paramsMap.put("CXLX", "CM");// 查询类型
        paramsMap.put("SHBH", shopId);// 商户编号
        WalletApi.invokeR1006_0001_20(activity, paramsMap,
                new ActionResponseHandler(this, "queryYYKP"));
    }

    /**
     * 查询商户信息
     */
    private void requestMerchantInfo() {
        // 组装报文
        JsonObject paramsMap = new JsonObject();
        // Query type differs from the invoice lookups; the branch defaults to "0001" when
        // branchCode is empty, as in the single-part merchant code case.
        paramsMap.put("CXLX", "KPZF");// 查询类型
        paramsMap.put("SHBH", shopCode);// 商户编号
        paramsMap.put("MDBH",
                ObjectUtils.isEmpty(branchCode) ? "0001" : branchCode);// 门店编号

        // 调用接口
        WalletApi.invokeR1006_0001_20(activity, paramsMap,
                new ActionResponseHandler(this, "getMerchantInfo"));
    }

    /**
     * The reply tag "quickBindMerchantInfo" leads onSuccess to the confirmation dialog and then to
     * the invoice company list.
     */
    private void quickBindMerchant(String content) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("uuid", app.constants.uuid);
        paramsMap.put("content", content);
        ServiceGateway.swiftCmp(activity, paramsMap,
                new SoaResponseHandler(this, "quickBindMerchantInfo"));
    }

    // ----------------------------------------------------------扫描二维码结果回调

    @Override
    public void onSuccess(String result) {
        // Decoded text given here goes through the same routing as a live camera scan, with no
        // bitmap.
        handleResultString(result, null);

    }

    @Override
    public void onEmpty() {
        Toast.makeText(this, "扫描二维码错误！", Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------客户端自定义样式DIALOG

    protected void showAlert(String msg, BaseStyle.AlertType type, final OnAlertResultListener listener) {
        // The cancel button only dismisses; the dismiss listener then reports "cancel" because the
        // OK flag is still false.
        final Dialog dialog = new Dialog(
                IMEMQrcodeCaptureActivity.this, R.style.custom_dialog);

        // A map serves as a mutable holder, since the listener classes below can only capture
        // final locals; it records whether OK was pressed.
        final Map<String, Object> resultMap = new HashMap<String, Object>();

        resultMap.put("isOK", false);
        View custom_view = LayoutInflater.from(IMEMQrcodeCaptureActivity.this).inflate(
                R.layout.activity_default_alert, null);
        FontUtils.applyFont(IMEMQrcodeCaptureActivity.this, custom_view,
                "font/scyahei.ttf");
        ImageView ivHint = (ImageView) custom_view
                .findViewById(R.id.toast_iv_hint);
        // A null type hides the icon; types other than OK and ERROR keep the layout's default
        // image.
        if (type == null) {
            // 隐藏图标显示
            ivHint.setVisibility(View.GONE);
        } else {
            if (type == BaseStyle.AlertType.OK) {
                ivHint.setImageResource(R.drawable.com_icon_succblue);
            } else if (type == BaseStyle.AlertType.ERROR) {
                ivHint.setImageResource(R.drawable.com_icon_failure);
            }
        }

        TextView tvHint = (TextView) custom_view
                .findViewById(R.id.toast_tv_hint);
        tvHint.setText(msg);

        Button okBtn = custom_view.findViewById(R.id.alert_ok_btn);
        Button cancelBtn = (Button) custom_view
                .findViewById(R.id.alert_cancel_btn);

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before dismissing, so the dismiss listener that runs next does
                // not also report "cancel".
                resultMap.put("isOK", true);
                dialog.dismiss();

                if (listener != null) {
                    listener.onAlertResult("ok");
                }
            }
        });

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!(Boolean) resultMap.get("isOK") && listener != null) {
                    listener.onAlertResult("cancel");
                }
            }
        });

        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!(Boolean) resultMap.get("isOK") && listener != null) {
                    listener.onAlertResult("cancel");
                }
            }
        });

        dialog.setContentView(custom_view);
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog, so the buttons are the normal way out.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The dialog is 80 percent of the screen width, for example 864 pixels on a screen 1080
        // pixels wide.
        lp.width = (int) (getScreenWidth() * 0.8); // 设置宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Returns the default display's width in pixels.
     */
    public int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    // ------------------------------------------------------------------------网络请求回调

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject json, String api) {
        // Each branch matches a tag passed to a request method above, so a tag added there needs a
        // branch here.
        if ("getMerchantInfo".equals(api)) {
            final String shopName = json.getString("SHMC");
            final String companyAdress = json.getString("LGLJ");
            final String shopId = json.getString("ZXSH");
            // Only the exact string "1" counts as registered, for payment and for invoicing alike.
            final boolean isUseEvvinia = "1".equals(json.getString("ZCZF"));// 是否注册支付
            final boolean isUsedInvoice = "1".equals(json.getString("ZCKP"));// 是否注册开票
            final String branchId = json.getString("SHBH");
            final String isTravel = json.getString("BDSJ");

            // The two flags give four cases: both lets the user choose (or goes straight to
            // invoicing when opened for invoicing), invoice only goes to invoicing, payment only
            // opens the merchant payment screen, and neither shows a message.
            if (isUseEvvinia && isUsedInvoice) {// 商家注册支付并且注册开票
                if (isForInvoice) {
                    showKpCompany(shopName, shopId);
                } else {
                    CustomDialog customDialog = new CustomDialog(activity);
                    customDialog.showDoubleButtonWithTitles("", "", "请选择您接下来的操作",
                            "开发票", "去支付", new CustomDialog.DoubleButtonListener() {

                                @Override
                                public void onRightBtnListener() {
                                    // The right button pays using the shop and branch codes parsed
                                    // from the scanned code together with the server's branch id.
                                    QRmerchantActivity.start(activity, shopCode, branchCode, branchId);
                                    finish();
                                }

                                @Override
                                public void onLeftBtnListener() {
                                    showKpCompany(shopName, shopId);
                                }
                            });
                }

            } else if (isUsedInvoice && !isUseEvvinia) {// 注册了开票 但是没有完成支付的注册
                showKpCompany(shopName, shopId);

            } else if (!isUsedInvoice && isUseEvvinia) {// 没有注册开票，但是注册了支付

                QRmerchantActivity.start(activity, shopCode, branchCode, branchId);
                finish();

            } else if (!isUsedInvoice && !isUseEvvinia) {
                if (isForInvoice) {
                    CustomDialog.showMessage(activity, "该商家二维码暂不支持开票");
                } else {
                    CustomDialog.showMessage(activity, "该二维码暂时不可用");
                }
            }
        } else if ("quickBindMerchantInfo".equals(api)) {
            // Expects a nested "scanTheShared" object holding the company name.
            String compName = json.getJsonObject("scanTheShared").getString("compName");

            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.showSingleButton("", "", "您已成功添加\n" + compName + "\n的发票信息", "确定",
                    new CustomDialog.SingleButtonListener() {

                        @Override
                        public void onOkListener() {
                            IMEMQrcodeCaptureActivity.this.startActivity3(
                                    MyKpCompanyActivity.class, true);
                        }
                    });
        } else if ("queryMerchantInfo".equals(api)) {
            String merchantNameCn = json.getString("merchantName");
            String shopId = json.getString("merchantId");
            showKpCompany(merchantNameCn, shopId);
        } else if ("queryYYKP".equals(api)) {
            // An empty reply stops here with a toast, before any field is read.
            if (ObjectUtils.isEmpty(json)) {
                showShortToast("获取预约信息为空");
                return;
            }

            final String merchantId = json.getString("ZXSH");
            final String merchantName = json.getString("SHMC");
            final JsonArray arr = json.getJsonArray("CJXX");

            String CJMS = "";
            // Only the first CJXX entry's description is used; with no entries the description
            // stays empty.
            if (!ObjectUtils.isEmpty(arr)) {
                CJMS = arr.getJsonObject(0).getString("CJMS");
            }
            // The merchant is saved under keys prefixed with the user id, the same keys
            // showKpCompany writes.
            CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantId", merchantId);
            CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantName", merchantName);
            MyKpAppointmentActivity.start(activity, merchantName, CJMS);

            finish();

        } else if ("querySSKP".equals(api)) {
            String merchantId = json.getString("ZXSH");
            String merchantName = json.getString("SHMC");
            showKpCompany(merchantName, merchantId);
        }

    }

    protected void showKpCompany(String compName, String compId) {
        CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantId", compId);
        CommonUtils.setPrefString(activity, app.constants.userId + "_kpMerchantName", compName);

        // With no saved company data for this user the mode becomes "1" and the company screen
        // opens; otherwise the mode becomes "2" and the confirm screen opens.
        if (ObjectUtils.isEmpty(CommonUtils.getPrefString(activity, app.constants.userId + "_kpCompVo"))) {
            CommonUtils.setPrefString(activity, app.constants.userId + "_kpMode", "1");// new
            IMEMQrcodeCaptureActivity.this.startActivity3(
                    MyKpCompanyActivity.class, true);
        } else {
            CommonUtils.setPrefString(activity, app.constants.userId + "_kpMode", "2");// have
            IMEMQrcodeCaptureActivity.this.startActivity3(
                    MyKpCompanyConfirmActivity.class, true);
        }
    }

    @Override
    public void onFailure(JsonObject json, String api) {
        // Failures of every request show the server's "message" field in a dialog.
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String response) {
        showShortToast(R.string.cancel);
    }

    /**
     * The request code is sent both as an extra and as the activity request code, so a logged-in
     * scan returns its text to from's onActivityResult under "qrResult".
     */
    public static void start(Activity from, int reqCode) {
        Intent intent = new Intent(from, IMEMQrcodeCaptureActivity.class);
        intent.putExtra("reqCode", reqCode);
        from.startActivityForResult(intent, reqCode);
    }

    /**
     * Without a reqCode extra the field stays -1 and scans are routed inside this screen.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, IMEMQrcodeCaptureActivity.class);
        from.startActivity(intent);
    }
}
