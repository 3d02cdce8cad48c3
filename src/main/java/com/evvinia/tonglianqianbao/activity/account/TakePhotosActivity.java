/*
 * Runs a landscape camera screen that takes one photo, shrinks and rotates it, saves it to
 * external storage and hands the saved path back to the caller. setUpViews picks the starting
 * camera (front unless hintsHidden is set) and registers the surface callbacks. surfaceCreated
 * opens, configures and previews the camera and starts the orientation listener; surfaceDestroyed
 * and onDestroy release it. The shutter button autofocuses and then takes a JPEG, which
 * PhotoProcessTask scales, compresses and rotates off the UI thread, keeping the bitmap in the
 * static faceBitmap and the file path in facePhotoData. Commit returns that path under
 * "faceImgPath" with RESULT_OK, and retake restarts the preview.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.CameraSizeUtil;
import com.dratania.ofa.httpclient.file.FileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TakePhotosActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener, OnTouchListener {
    private String tag = TakePhotosActivity.class.getSimpleName();

    private ImageView backButton, takePhotosButton, reTakeButton, commitButton, hintText01View, hintText02View;
    private CheckBox flashCheckBox;
    private Camera camera;
    private SurfaceView previewSurface;
    private ImageView changeCameraButton;
    /**
     * Stays -1 when no camera of a usable facing is found; surfaceCreated then opens nothing and
     * no preview appears.
     */
    private int cameraId = -1;
    private int frontCameraId = -1;
    private int backCameraId = -1;
    /**
     * Path returned by FileManager.saveBitmapToExternal for the last processed photo, or null
     * before any capture or after a failed save; commit sends it back as is.
     */
    private String facePhotoData = null;
    private OrientationListener orientationListener;

    /**
     * Probes by opening the default camera and releasing it at once, so the real open later can
     * succeed; returns true only when open neither throws nor returns null.
     */
    public static boolean isCameraAvailable() {
        boolean available = false;
        Camera camera = null;
        boolean opened = true;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            opened = false;
        }
        if (camera != null) {
            if (opened) {
                camera.release();
            }
            available = opened;
        }
        return available;
    }

    public static final String TAKE_PHOTO_FACE_KEY = "takePhotoFace";
    /**
     * Static, so the setting is shared by every instance: when true the hint images are hidden and
     * the back camera is preferred, otherwise the front camera is.
     */
    public static Boolean hintsHidden = false;


    /**
     * Records the last front and last back camera ids, and sets cameraId to the one matching the
     * preferred facing; if none matches it falls back to the back camera. Example: camera 0 back,
     * camera 1 front, hintsHidden false gives cameraId 1; with only a front camera and hintsHidden
     * true, cameraId stays -1.
     */
    private void initCameraIds() {
        CameraInfo info = new CameraInfo();
        int camNum = Camera.getNumberOfCameras();
        // Needs changeCameraButton already looked up, which is why setUpViews calls this after
        // findViewById.
        if (camNum <= 1) {
            changeCameraButton.setVisibility(View.GONE);
        }
        for (int i = 0; i < camNum; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
                if (!hintsHidden) {
                    cameraId = i;
                }
            } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                if (hintsHidden) {
                    cameraId = i;
                }
            }
        }
        if (cameraId == -1) {
            if (backCameraId != -1) {
                cameraId = backCameraId;
            }
        }
    }

    /**
     * Swaps only when the other facing exists; with a single camera neither branch runs and
     * nothing changes. The current camera is stopped and released before the other is opened, then
     * reconfigured for the current surface size, reattached to the holder and restarted; cameraId
     * is updated last so it always names the open camera.
     */
    private void switchCamera() {
        if (cameraId == frontCameraId && backCameraId != -1) {
            camera.stopPreview();
            camera.release();
            camera = null;
            camera = Camera.open(backCameraId);
            configureCamera(previewSurface.getWidth(), previewSurface.getHeight());

            flashCheckBox.setEnabled(true);

            try {
                camera.setPreviewDisplay(previewSurface.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            cameraId = backCameraId;
        } else if (cameraId == backCameraId && frontCameraId != -1) {
            camera.stopPreview();
            camera.release();
            camera = null;
            camera = Camera.open(frontCameraId);
            configureCamera(previewSurface.getWidth(), previewSurface.getHeight());

            // The front camera gets no flash control, so the box is also unchecked to keep the UI
            // from showing flash as on.
            flashCheckBox.setEnabled(false);
            flashCheckBox.setChecked(false);

            try {
                camera.setPreviewDisplay(previewSurface.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            cameraId = frontCameraId;
        }
    }


    /**
     * 打开或关闭闪光灯
     */
    private void toggleFlash(boolean open) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Torch is set only when asked to open and not already in torch mode; every other
            // case, including open=true while already torch, writes FLASH_MODE_OFF.
            if (!"torch".equals(parameters.getFlashMode()) && open) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_flash_light:
                // The checkbox has already flipped its state when the click arrives, so isChecked
                // gives the requested state.
                toggleFlash(flashCheckBox.isChecked());
                break;
            case R.id.iv_take_photos:
                // Blocks a second capture while one is in flight; only the retake branch enables
                // it again.
                takePhotosButton.setEnabled(false);
                takePhoto();
                break;
            case R.id.iv_commit:
                Intent intent = new Intent(this, IDOCRCollectActivity.class);
                // May be null if saving failed; the caller receives whatever the last processing
                // step produced.
                intent.putExtra("faceImgPath", this.facePhotoData);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_re_take_photos:
                // Restores the shooting buttons and restarts the preview that
                // PhotoProcessTask.onPreExecute stopped; facePhotoData keeps the old path until
                // the next capture overwrites it.
                commitButton.setVisibility(View.GONE);
                takePhotosButton.setVisibility(View.VISIBLE);
                takePhotosButton.setEnabled(true);
                reTakeButton.setVisibility(View.GONE);
                camera.startPreview();
                break;
            case R.id.iv_change_camera:
                switchCamera();
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens only when no camera is held and an id was chosen, so a repeated callback does not
        // open a second instance.
        if (camera == null && cameraId != -1) {
            camera = Camera.open(cameraId);
            configureCamera(previewSurface.getWidth(), previewSurface.getHeight());
            // The flash box is enabled only when the camera reports a non-empty flash mode.
            if (camera.getParameters().getFlashMode() == null || "".equals(camera.getParameters().getFlashMode())) {
                flashCheckBox.setEnabled(false);
            } else {
                flashCheckBox.setEnabled(true);
            }
            try {
                camera.setPreviewDisplay(previewSurface.getHolder());
                camera.getParameters().setPreviewSize(previewSurface.getWidth(), previewSurface.getHeight());
                camera.startPreview();

                //开启监听
                orientationListener.enable();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Sets camera to null so the next surfaceCreated reopens it, and disables the listener so
        // rotation updates stop while no camera is open.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;

            //注销监听
            orientationListener.disable();
        }
    }

    /**
     * Turns the device tilt into the JPEG rotation parameter of the open camera, so saved pictures
     * carry the matching orientation.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            if (ORIENTATION_UNKNOWN == orientation) return;

            CameraInfo info = new CameraInfo();

            Camera.getCameraInfo(cameraId, info);

            // Rounds to the nearest multiple of 90: 50 gives 95/90*90 = 90, and 359 gives 360,
            // which the modulo below folds back to 0.
            orientation = (orientation + 45) / 90 * 90;
            int rotation = 0;
            // Front cameras are mirrored, so the tilt is subtracted; back cameras add it. Example:
            // back sensor 90 with tilt 270 gives (90+270)%360 = 0; front sensor 270 with tilt 90
            // gives (270-90+360)%360 = 180.
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {

                rotation = (info.orientation + orientation) % 360;
            }

            // Only the picture rotation changes; the preview display orientation stays at the
            // fixed value set in configureCamera.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(rotation);
                camera.setParameters(parameters);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera if the surface callback has not already done so; previewSurface is
        // cleared only in that case.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewSurface = null;
        }
        super.onDestroy();
    }

    /**
     * Requires an open camera. Picks picture and preview sizes whose aspect ratio is closest to
     * width/height, resizes the surface to that picture aspect, and sets JPEG quality, focus mode
     * and display orientation, applying them all in one setParameters call at the end.
     */
    public void configureCamera(int width, int height) {

        Camera.Parameters parameters = camera.getParameters(); // 获取各项参数
		/* 根据当前分辨率计算最接近的预览和图片尺寸 */
        Size pictureSize = CameraSizeUtil.findBestPreviewSize(parameters.getSupportedPictureSizes(), (float) width / height);
        Size previewSize = CameraSizeUtil.findBestPreviewSize(parameters.getSupportedPreviewSizes(), (float) width / height);
        if (pictureSize != null && previewSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            float pictureWidth = pictureSize.width;
            float pictureHeight = pictureSize.height;
            // Keeps the surface width and derives the height from the picture aspect: width 1920
            // with a 4000x3000 picture gives 1920*3000/4000 = 1440. If either size is null, sizes
            // and layout are left unchanged.
            previewSurface.setLayoutParams(new FrameLayout.LayoutParams(width, (int) (pictureHeight * width / pictureWidth)));
        }
        parameters.setJpegQuality(100);
		/* 设定相机的连续对焦模式 */
        if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.cancelAutoFocus();
        // Orientation 0 matches the landscape lock set in initContentView.
        camera.setDisplayOrientation(0);
        camera.setParameters(parameters);
    }

    private void takePhoto() {
        // The picture is taken in the focus callback whether focusing succeeded or not; the JPEG
        // bytes go to pictureCallback and no raw callback is passed.
        camera.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.takePicture(shutterCallback, null, pictureCallback);
            }
        });
    }

    /**
     * Does nothing when the shutter fires.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {

            // AsyncTask.execute must be called on the UI thread, so the task is started from
            // there; the "" argument is ignored by encodeImage.
            TakePhotosActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new PhotoProcessTask(data).execute("");

                }
            });


        }
    };

    /**
     * Re-encodes as JPEG and lowers quality by 10 per pass until the result is at most 150 KB,
     * then decodes the final bytes. Because the decrement follows the compress, a 300 KB first
     * result is retried at 100, then 90, 80, and so on.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        //循环判断如果压缩后图片是否大于150kb，大于继续压缩
        while (baos.toByteArray().length / 1024 > 150) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Encodes at quality 100, falls back to quality 50 above 1024 KB, reads only the bounds, and
     * picks inSampleSize from the larger side against 800 (landscape) or 480 (portrait) before
     * decoding and passing the result to compressBitmap. Example: 4000x3000 gives 4000/800 = 5,
     * which the decoder may round down to a power of two; square images keep ratio 1.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int targetWidth = 800;
        int targetHeight = 480;
        int ratio = 0;
        ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos0);
        if ((baos0.toByteArray().length / 1024) > 1024) {//判断如果图片大于1M,进行压缩
            baos0.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos0);//这里压缩50%，把压缩后的数据存放到baos中
        }

        ByteArrayInputStream in = new ByteArrayInputStream(baos0.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;

        // A bounds-only decode fills outWidth and outHeight without building a bitmap and consumes
        // the stream, which is why a fresh stream is made before the real decode.
        BitmapFactory.decodeStream(in, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (w > h && w > targetWidth) {//如果宽度大的话根据宽度固定大小缩放
            ratio = (int) (newOpts.outWidth / (float) targetWidth);
        } else if (w < h && h > targetHeight) {//如果高度高的话根据高度固定大小缩放
            ratio = (int) (newOpts.outHeight / (float) targetHeight);
        }
        if (ratio <= 0) ratio = 1;
        newOpts.inSampleSize = ratio;

        in = new ByteArrayInputStream(baos0.toByteArray());
        bitmap = BitmapFactory.decodeStream(in, null, newOpts); //此时返回bm为压缩后的bitmap
        bitmap = compressBitmap(bitmap);
        return bitmap;
    }


    /**
     * Builds an h x w target, so width and height are swapped, rotates the source by rot, and
     * draws the rotated image scaled to fill the target. Example: an 800x600 source gives a
     * 600x800 result; angles other than ±90 get stretched into that swapped size.
     */
    private Bitmap rotateBitmap(Bitmap source, float rot) {

        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap newb = Bitmap.createBitmap(h, w, Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);
        Matrix m = new Matrix();
        m.postRotate(rot);
        source = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
                new Rect(0, 0, h, w), null);
        return newb;
    }


    @Override
    public void initContentView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_take_photos);
    }

    @Override
    public void setUpViews() {
        // Order matters below: changeCameraButton must be found before initCameraIds, and
        // orientationListener must exist before surfaceCreated can run.
        backButton = findViewById(R.id.iv_back);
        takePhotosButton = findViewById(R.id.iv_take_photos);
        reTakeButton = findViewById(R.id.iv_re_take_photos);
        commitButton = findViewById(R.id.iv_commit);
        hintText01View = findViewById(R.id.iv_hint_text_01);
        hintText02View = findViewById(R.id.iv_hint_text_02);
        if (hintsHidden) {
            hintText01View.setVisibility(View.INVISIBLE);
            hintText02View.setVisibility(View.INVISIBLE);
        }
        flashCheckBox = findViewById(R.id.cb_flash_light);

        previewSurface = findViewById(R.id.sv_take_photos);
        changeCameraButton = findViewById(R.id.iv_change_camera);

        backButton.setOnClickListener(this);
        reTakeButton.setOnClickListener(this);
        takePhotosButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        flashCheckBox.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);

        initCameraIds();
        previewSurface
                .getHolder()
                .addCallback(this);
        orientationListener = new OrientationListener(this);
        // Needed for camera preview on older Android versions; later versions ignore it and set
        // the type themselves.
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and normal handling continues.
        return false;
    }

    /**
     * One task per capture. onPreExecute shows the loading dialog and stops the preview on the UI
     * thread, doInBackground scales, rotates and saves the photo, and onPostExecute switches to
     * the commit/retake buttons. The returned string is always null.
     */
    class PhotoProcessTask extends AsyncTask<String, Integer, String> {
        private byte[] imageData = null;


        @Override
        protected String doInBackground(String... params) {
            return encodeImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showPreview(result);
        }

        public PhotoProcessTask(byte[] imageData) {
            this.imageData = imageData;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            TakePhotosActivity.this.showLoadingDialog(); // loading
            TakePhotosActivity.this.camera.stopPreview();
        }

        protected String encodeImage(String... paths) {
            // The front camera image is turned -90 degrees and the back one +90, using cameraId as
            // it stands when processing runs.
            if (cameraId == frontCameraId) {
                faceBitmap = rotateBitmap(scaleBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length)), -90);//前置
            } else {
                faceBitmap = rotateBitmap(scaleBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length)), 90); //后置
            } //完成缩放
            try {
                // On failure the error is logged and facePhotoData becomes null, but the buttons
                // still switch to commit in onPostExecute.
                facePhotoData = FileManager.saveBitmapToExternal(faceBitmap);
            } catch (IOException e) {
                facePhotoData = null;
                Log.e(tag, e.toString());
            }
            return null;
        }

        protected void showPreview(String result) {
            // The shutter button stays disabled here and is only enabled again by retake.
            super.onPostExecute(result);

            TakePhotosActivity.this.dismissLoadingDialog();// loading
            commitButton.setVisibility(View.VISIBLE);
            takePhotosButton.setVisibility(View.GONE);
            reTakeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so the last processed bitmap outlives this activity and is shared by every instance.
     */
    public static Bitmap faceBitmap = null;
}
