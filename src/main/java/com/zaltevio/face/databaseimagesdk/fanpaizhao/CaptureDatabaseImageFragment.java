/*
 * Shows a camera preview with an ID-card outline and takes a photo when the button is pressed. The
 * photo is cropped to the outline, its size is normalised, it is checked for a usable face, and
 * the JPEG bytes and face rectangle are handed to a listener on the handler's thread. Construction
 * goes through newInstance, which fills the fields the lifecycle methods need. onCreateView then
 * inflates the layout and starts the photo module, whose lifecycle follows the fragment's resume,
 * pause, stop and detach. The button listener records outline and preview geometry in fields that
 * cutIdcardImage reads when onPictureTaken receives the picture.
 */
package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.face.utilities.algorithms.DetectedRect;
import com.zaltevio.face.utilities.algorithms.FaceDetectionUtil;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

import java.util.List;

public class CaptureDatabaseImageFragment extends Fragment implements View.OnTouchListener, CameraManager.CameraPictureCallback {

    public static final String TAG = CaptureDatabaseImageFragment.class.getSimpleName();
    /**
     * These are the outline bounds in layout coordinates, sampled at each button press.
     */
    private int skeletonLeft, skeletonRight, skeletonTop, skeletonBottom;
    /**
     * This is a preview-sized rectangle centred on the preview view, computed at button press. The
     * crop math measures the outline's top and right edges against it.
     */
    private int cropTop, cropLeft, cropRight, cropBottom;
    private int previewWidth, previewHeight;

    private Activity activity;
    private String packageName;
    private AccessInfo accessInfo;
    private OnDatabaseImageCapturedEventListener listener;

    private PhotoModule photoModule;

    private ImageButton takePictureButton;
    private ImageView skeletonView;
    private View previewView;
    private Handler handler;
    private View rootView;
    /**
     * The default is the front side; newInstance overwrites it.
     */
    private int captureMode = CAPTURE_MODE_IDCARD_FRONT;

    public static final int CAPTURE_MODE_IDCARD_FRONT = 0;
    public static final int CAPTURE_MODE_IDCARD_BACK = 1;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so other handling of the event still runs.
        photoModule.autoFocus();
        return false;
    }

    public static CaptureDatabaseImageFragment newInstance(Activity activity, AccessInfo accessInfo,
                                                           OnDatabaseImageCapturedEventListener listener, int capturemode) {
        // Defaults to a handler on the activity's main looper, so listener callbacks arrive on the
        // UI thread.
        return CaptureDatabaseImageFragment.newInstance(activity, accessInfo, listener, capturemode, new Handler(activity.getMainLooper()));
    }

    public static CaptureDatabaseImageFragment newInstance(Activity activity, AccessInfo accessInfo, OnDatabaseImageCapturedEventListener listener,
                                                           int capturemode, Handler handler) {
        // Fills every field that onCreateView and the lifecycle callbacks read; a fragment built
        // with the plain constructor has none of them set.
        CaptureDatabaseImageFragment fragment = new CaptureDatabaseImageFragment();
        fragment.handler = handler;
        fragment.photoModule = new PhotoModule();
        fragment.activity = activity;
        fragment.packageName = activity.getPackageName();
        fragment.listener = listener;
        fragment.accessInfo = accessInfo;
        fragment.captureMode = capturemode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupCamera() {
        // 设置能拍最大尺寸的照片
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // Each back-facing camera overwrites the same extras, so when there are several, the last
        // one's index wins.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                activity.getIntent().putExtra("android.intent.extras.CAMERA_FACING", i);
                // These extras are written to the activity's intent before photoModule.init runs
                // below. 1.77 approximates a 16:9 preview.
                activity.getIntent().putExtra("max-picture-size", 1920);

                // 设置需要的长宽
                float targetRatio = 1.77F;
                activity.getIntent().putExtra("target-preview-ratio", targetRatio);
            }
        }

        int previewViewResourceId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_cameraPreviewView");
        previewView = rootView.findViewById(previewViewResourceId);
        // init needs the preview view found above, which is why setupCamera can only run after the
        // layout has been inflated.
        this.photoModule.init(this.activity, previewView);
        this.photoModule.setPlaneMode(true, false);
        this.photoModule.onStart();
        // Registers this fragment so onPictureTaken receives the shot that the button starts.
        this.photoModule.setShutterRawDataCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.photoModule.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is found by name in the host application's package, like every resource in
        // this class.
        int layoutResId = ResourceGetter.getResourceIdByName(packageName, "layout", "yitu_database_image_fanpai");
        rootView = inflater.inflate(layoutResId, container, false);

        int takePictureButtonResourceId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_takePictureButton");
        takePictureButton = rootView.findViewById(takePictureButtonResourceId);
        takePictureButton.setOnClickListener(takePictureListener);

        int skeletonResourceId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_idcardSkeletonImageView");
        skeletonView = rootView.findViewById(skeletonResourceId);

        // Must come after rootView is assigned, because setupCamera looks up the preview view
        // inside it.
        setupCamera();

        // Back mode uses the back-side hint and outline image. Any other mode value takes the
        // front-side branch.
        if (captureMode == CAPTURE_MODE_IDCARD_BACK) {
            int hintTextViewId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_hintTextView");
            TextView textView = rootView.findViewById(hintTextViewId);
            textView.setText(ResourceGetter.getResourceIdByName(
                    packageName, "string", "yitu_face_database_image_hint_back"));

            int skeletonDrawableId = ResourceGetter.getResourceIdByName(
                    packageName, "drawable", "yitu_face_idcard_shade_skeleton_minimum1");
            skeletonView.setImageResource(skeletonDrawableId);
        } else {
            int hintTextViewId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_hintTextView");
            TextView textView = rootView.findViewById(hintTextViewId);
            textView.setText(ResourceGetter.getResourceIdByName(
                    packageName, "string", "yitu_face_database_image_hint_front"));

            int skeletonDrawableId = ResourceGetter.getResourceIdByName(
                    packageName, "drawable", "yitu_face_idcard_shade_skeleton_minimum2");
            skeletonView.setImageResource(skeletonDrawableId);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The photo module is released on detach, which the lifecycle calls after pause and stop
        // have already run.
        this.photoModule.onDestory();
    }

    private View.OnClickListener takePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Positions are sampled at the moment of the press, so a layout change between the
            // press and the picture does not move the crop.
            skeletonBottom = skeletonView.getBottom();
            skeletonLeft = skeletonView.getLeft();
            skeletonRight = skeletonView.getRight();
            skeletonTop = skeletonView.getTop();
            Point size = photoModule.getPreviewSize();
            previewWidth = size.x;
            previewHeight = size.y;

            int previewCenterX = (previewView.getLeft() + previewView.getRight()) / 2;
            int previewCenterY = (previewView.getTop() + previewView.getBottom()) / 2;
            // Example: a preview view spanning 0..1080 by 0..1920 has its centre at (540, 960).
            // With a 1920x1080 preview size, cropRight is 960 + 540 = 1500 and cropTop is 960 -
            // 540 = 420.
            cropLeft = previewCenterX - previewWidth / 2;
            cropRight = previewWidth / 2 + previewCenterX;
            cropTop = previewCenterY - previewHeight / 2;
            cropBottom = previewCenterX + previewHeight / 2;

            // The picture arrives later through onPictureTaken, which reads the fields set above.
            photoModule.captureWithCallBack(false);
        }
    };

    /**
     * Turns the outline into fractions of the preview size and applies them to the photo with axes
     * crossed. The outline's top offset and height scale the bitmap's width, while its offset from
     * the crop's right edge and its width scale the bitmap's height. createBitmap throws
     * IllegalArgumentException if the resulting rectangle reaches outside the photo.
     */
    public Bitmap cutIdcardImage(Bitmap originalBitmap) {
        int originalBitmapWidth = originalBitmap.getWidth();
        int originalBitmapHeight = originalBitmap.getHeight();

        double croppedTop, croppedLeft, croppedHeight, croppedWidth;

            croppedTop = (double) (skeletonTop - cropTop) / previewHeight;
            croppedLeft = (double) (cropRight - skeletonRight) / previewWidth;
            croppedHeight = (double) (skeletonBottom - skeletonTop) / previewHeight;
            croppedWidth = (double) (skeletonRight - skeletonLeft) / previewWidth;

        // Worked example: preview 1000x800, cropTop 100, cropRight 1000 and outline 200..900 by
        // 300..700 give fractions 0.25, 0.1, 0.5 and 0.7. On a 2000x1500 photo the crop then
        // starts at (500, 150) and is 1000x1050.
        int X1 = (int) (originalBitmapWidth * croppedTop);
        int Y1 = (int) (originalBitmapHeight * croppedLeft);

        int X2 = (int) (originalBitmapWidth * croppedHeight);
        int Y2 = (int) (originalBitmapHeight * croppedWidth);

        return Bitmap.createBitmap(originalBitmap, X1, Y1, X2, Y2);
    }

    @Override
    public void onPictureTaken(byte[] ysDataByte, CameraManager.CameraProxy camera) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // RGB_565 uses two bytes per pixel instead of four and has no alpha, which a camera JPEG
        // does not need.
        Bitmap bm = BitmapFactory.decodeByteArray(ysDataByte, 0, ysDataByte.length, options);
        bm = cutIdcardImage(bm);

        // Scale image to a width of 1920 if width > 1925
        if (bm.getWidth() > 1925) {
            int originWidth = bm.getWidth();
            int originHeight = bm.getHeight();

            // E.g. a 2400x1350 crop gives a ratio of 0.8 and a height of 1080. An odd result such
            // as 1081 drops to 1080 below.
            float ratio = 1920.0f / originWidth;
            int destHeigth = (int) (ratio * originHeight);

            if (1 == (destHeigth & 1)) {
                destHeigth -= 1;
            }

            bm = Bitmap.createScaledBitmap(bm, 1920, destHeigth, true);
        }

        // calculate width & height being even number
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Both sides are forced even, e.g. 1919x1081 becomes 1918x1080. getSubBitmap is called
        // only when a side actually changed.
        if ((height & 1) == 1) {
            height = height - 1;
        }
        if ((width & 1) == 1) {
            width = width - 1;
        }

        // if final width & height are not equal to original bitmap, crop original bitmap
        if (height != bm.getHeight() || width != bm.getWidth()) {
            bm = ImageUtil.getSubBitmap(bm, width, height);
        }

        final Bitmap bitmap = bm;

        // get face rect
        boolean hasFace = true;
        // Only the first detected rectangle is judged and passed on; any others are ignored.
        final List<DetectedRect> faces = FaceDetectionUtil.DetectAndroid(bitmap);
        if (faces.isEmpty()) {
            hasFace = false;
            LogUtil.w(TAG, "no face on image");
        } else {
            DetectedRect first = faces.get(0);
            // a face lying entirely in the left half of the image is invalid
            if (first.rect.right * 2 < bitmap.getWidth()) {
                hasFace = false;
            } else if (first.rect.width() < 140 || first.rect.height() < 140) {
                // Both sides must be at least 140 pixels in the final bitmap, so e.g. a 150x130
                // face is rejected.
                hasFace = false;
                LogUtil.e(TAG, "should bigger than 140");
                LogUtil.e(TAG, "Current size: " + first.rect.width() + " * " + first.rect.height());
            }
        }
        // convert bitmap to byte array
        final byte[] jpegBytes = ImageUtil.convertBitmapToJPEGByteArray(bitmap, 80);
        // The JPEG is encoded at quality 80 whether or not the face check passed, so the listener
        // always gets the image.
        final boolean detected = hasFace;
        // Only the listener call moves to the handler's thread. Decoding, detection and encoding
        // run on the thread that delivered the picture.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null rectangle tells the listener that the face check failed.
                listener.OnDatabaseImageCaptured(jpegBytes,
                        detected ? faces.get(0) : null);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks cover a fragment whose photo module was never set by newInstance.
        if (this.photoModule != null) {
            this.photoModule.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.photoModule != null) {
            this.photoModule.onPause();
        }
    }
}
