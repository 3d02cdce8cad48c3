/*
 * Captures an ID card photo with the camera, shows it in a preview panel and switches between four
 * upload-state panels. onCreate rebuilds the UserInfo from the arguments and builds a
 * DatabaseImageUploadManager, giving it the host activity as result listener and this fragment as
 * capture listener. onCreateView wires every view and button by resource name, hands the progress
 * bar to the manager and starts a PhotoModule whose raw shutter data goes to the manager.
 * onCaptured swaps the capture panel for the preview, and the upload callbacks choose which result
 * panel is visible. The PhotoModule is created in onCreateView, so the start, resume, pause and
 * stop hooks rely on the view having been built.
 */
package com.zaltevio.face.databaseimagesdk.leizhengjianzhao;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltevio.camerasdk.PhotoModule;
import com.zaltevio.camerasdk.ui.CameraRootView;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.ui_utility.DisplayUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

/**
 * Page that captures an ID card photo with the camera, previews it and shows the upload result.
 * <p/>
 * The hosting activity must implement {@link OnUploadResultListener}.
 */
public class DatabaseImageUploadFragment extends Fragment
        implements DatabaseImageUploadManager.OnCaptureIDCardEventListener, OnUploadResultListener {

    public static final String TAG = "DBImageUploadFragment2";

    private DatabaseImageUploadManager uploadManager;

    private View fragmentView;

    private RelativeLayout captureLayout;

    private RelativeLayout idcardImagePreviewLayout;

    private RelativeLayout semiIDCardHintLayout;

    private CameraRootView cameraRootView;

    private ImageView idcardPreviewImageView;

    /**
     * Starts at 0 and is only ever set to 3, by startCaptureSemiIDCard; the re-upload buttons do
     * nothing until that method has run.
     */
    private int databaseImageType;

    private PhotoModule photoModule;

    /**
     * The UserInfo is stored as its toString form under UserInfo.BUNDLE_KEY, and onCreate reads it
     * back with UserInfo.fromString, so those two methods must round-trip.
     */
    public static DatabaseImageUploadFragment newInstance(
            UserInfo userInfo) {
        DatabaseImageUploadFragment fragment = new DatabaseImageUploadFragment();
        Bundle args = new Bundle();
        args.putString(UserInfo.BUNDLE_KEY, userInfo.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public DatabaseImageUploadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor instead of newInstance has no arguments and
        // fails here.
        if (getArguments() == null) {
            LogUtil.wtf(TAG, "You should at least set RequiredSDKParameters");
            throw new IllegalArgumentException("You should at least set RequiredSDKParameters");
        }
        UserInfo userInfo = UserInfo.fromString(getArguments().getString(UserInfo.BUNDLE_KEY));
        String userId = userInfo.getUserId();
        try {
            // uploadManager has to exist before onCreateView, which passes it the progress bar and
            // the shutter callback; a host that does not implement OnUploadResultListener gets a
            // ClassCastException that names the activity.
            OnUploadResultListener uploadResultListener = (OnUploadResultListener) getActivity();
            uploadManager = new DatabaseImageUploadManager(getFragment(), userId, uploadResultListener, this);
            uploadManager.setUserInfo(userInfo);
        } catch (ClassCastException cce) {
            LogUtil.e(TAG, "failed to create new DatabaseImageUploadManager, Exception: " + cce);
            throw new ClassCastException(getActivity().toString() + " must implement OnUploadResultListener");
        }
    }

    /**
     * Stores the index of a front-facing camera in the activity intent's CAMERA_FACING extra; with
     * several front cameras the last one found wins, and with none no extra is set. fragmentView
     * must already be inflated because the preview view is looked up in it.
     */
    private void initCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                getActivity().getIntent().putExtra(
                        "android.intent.extras.CAMERA_FACING", i);
            }
        }
        int cameraViewId = ResourceGetter.getResourceIdByName(getActivity().getPackageName(), "id",
                "yitu_face_cameraPreviewView");
        photoModule = new PhotoModule();
        photoModule.init(getActivity(), fragmentView.findViewById(cameraViewId));
        photoModule.setPlaneMode(true, false);
        // The manager receives the raw bytes of each shot, so the capture result reaches the
        // manager, not this fragment.
        photoModule.setShutterRawDataCallback(uploadManager);
    }

    /**
     * Every id is resolved by name at runtime, so a layout that lacks one of these names makes
     * findViewById return null and the following call throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String packageName = getActivity().getPackageName();
        int id = ResourceGetter.getResourceIdByName(packageName, "layout", "yitu_database_image_leiizhengjianzhao");
        fragmentView = inflater.inflate(id, container, false);
        int cameraViewId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_cameraPreviewView");
        cameraRootView = fragmentView.findViewById(cameraViewId);

        int takePictureId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_takePictureButton");
        ImageButton takePictureButton = fragmentView.findViewById(takePictureId);
        takePictureButton.setOnClickListener(takePictureClickListener);

        int previewImageViewId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardPreviewImageView");
        idcardPreviewImageView = fragmentView.findViewById(previewImageViewId);
        int captureLayoutId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_captureLayout");
        captureLayout = fragmentView.findViewById(captureLayoutId);
        int idcardImagePriviewLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_idcardImagePreviewLayout");
        idcardImagePreviewLayout = fragmentView.findViewById(idcardImagePriviewLayoutId);
        int captureHintLayoutId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_captureSemiIDCardHintLayout");
        semiIDCardHintLayout = fragmentView.findViewById(captureHintLayoutId);
        int progressBarId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_fileUploadProgressBar");
        uploadManager.setUploadProgressView((ProgressBar) fragmentView.findViewById(progressBarId));
        initCamera();

        // The layout has two re-upload and return button pairs; both pairs share the same
        // listeners.
        int reUplodButtonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_reUploadButton1");
        Button reUploadButton = fragmentView.findViewById(reUplodButtonId);
        int returnMainPageButtonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_returnMainPage1");
        Button returnMainPageButton = fragmentView.findViewById(returnMainPageButtonId);
        reUploadButton.setOnClickListener(semiCaptureClickListener);
        returnMainPageButton.setOnClickListener(returnMainPageClickListener);

        reUplodButtonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_reUploadButton2");
        reUploadButton = fragmentView.findViewById(reUplodButtonId);
        returnMainPageButtonId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_returnMainPage2");
        returnMainPageButton = fragmentView.findViewById(returnMainPageButtonId);
        reUploadButton.setOnClickListener(semiCaptureClickListener);
        returnMainPageButton.setOnClickListener(returnMainPageClickListener);


        int returnMainPageOKButtonId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_returnMainPageOK");
        Button returnMainPageOKButton = fragmentView.findViewById(returnMainPageOKButtonId);
        returnMainPageOKButton.setOnClickListener(returnMainPageClickListener);

        // Initial state: the capture panel and hint are visible, the preview panel is hidden and
        // only the progress panel of the four result panels is shown.
        showCaptureLayout();
        showUploadResult(0);

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        photoModule.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume pauses the module first and then resumes it.
        photoModule.onPause();
        photoModule.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        photoModule.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        photoModule.onStop();
    }

    private DatabaseImageUploadFragment getFragment() {
        return this;
    }

    /**
     * Forwards to the host activity's onUploadCancel; this fragment's own onUploadCancel is empty.
     */
    private View.OnClickListener returnMainPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((OnUploadResultListener) getActivity()).onUploadCancel();
        }
    };

    private View.OnClickListener semiCaptureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only type 3 restarts capture; any other value, including the initial 0, leaves the
            // screen as it is.
            switch (databaseImageType) {
                case 3:
                    startCaptureSemiIDCard();
                    break;
            }
        }
    };

    /**
     * Order: show the capture panel, record type 3, pass it to the manager, then resize the
     * preview and restart the camera module.
     */
    public void startCaptureSemiIDCard() {
        showCaptureLayout();
        databaseImageType = 3;
        uploadManager.setDatabaseImageType(databaseImageType);
        adjustCameraPreviewSize();
    }

    private View.OnClickListener takePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A RuntimeException from the capture is logged and dropped, so a failed focus or shot
            // leaves the capture panel in place instead of crashing.
            if (uploadManager != null) {
                try {
                    photoModule.captureWithCallBack();
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "Exception thrown by autoFocus(), " + e);
                }
            }
        }
    };

    @Override
    public void onCaptured(final Bitmap bitmap) {
        // View.post runs the panel switch on the UI thread, whatever thread delivered the bitmap.
        idcardPreviewImageView.post(new Runnable() {
            @Override
            public void run() {
                showIdcardPreviewLayout();
                idcardPreviewImageView.setImageBitmap(bitmap);
                // Posted again so the width is read after the now visible panel has been laid out.
                idcardPreviewImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = idcardPreviewImageView.getLayoutParams();
                        // Scales the height to keep the bitmap's aspect ratio at the view's width;
                        // e.g. a 1080-pixel-wide view with a 1600x1000 bitmap gets a height of
                        // 1080 / 1600 * 1000 = 675.
                        params.height = (int) (((double) idcardPreviewImageView.getWidth() / (double) bitmap.getWidth())
                                * (double) bitmap.getHeight());
                        idcardPreviewImageView.setLayoutParams(params);
                    }
                });
            }
        });
    }

    /**
     * Sets the preview to the full screen width with a height of 16/9 of it, e.g. a width of 1080
     * gives a height of 1920, then pauses and resumes the camera module after the resize.
     */
    private void adjustCameraPreviewSize() {
        Point point = DisplayUtil.getScreenMetrics(getActivity());
        ViewGroup.LayoutParams params = cameraRootView.getLayoutParams();
        params.width = point.x;
        //set the height with a 9:16 width to height ratio
        params.height = (int) ((double) point.x / 9.0 * 16.0);
        cameraRootView.setLayoutParams(params);
        photoModule.onPause();
        photoModule.onResume();
    }

    /**
     * Switching back to capture also resets the result panels to the progress state.
     */
    private void showCaptureLayout() {
        captureLayout.setVisibility(View.VISIBLE);
        idcardImagePreviewLayout.setVisibility(View.GONE);
        showUploadResult(0);
        semiIDCardHintLayout.setVisibility(View.VISIBLE);
    }

    private void showIdcardPreviewLayout() {
        captureLayout.setVisibility(View.GONE);
        idcardImagePreviewLayout.setVisibility(View.VISIBLE);
        showUploadResult(0);
    }

    // 0: progress, 1: upload ok, 2: upload failed, 3: upload refused
    private void showUploadResult(int uploadResult) {
        String packageName = getActivity().getPackageName();
        int progressBarLayoutId = ResourceGetter.getResourceIdByName(packageName, "id", "yitu_face_progressBarLayout");
        RelativeLayout progressBarLayout = fragmentView.findViewById(progressBarLayoutId);
        int idcardLeiZhengJianZhaoOkId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultOk");
        RelativeLayout idcardLeiZhengJianZhaoOkLayout = fragmentView.findViewById(idcardLeiZhengJianZhaoOkId);
        int idcardLeiZhengJianZhaoFailId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultFail");
        RelativeLayout idcardLeiZhengJianZhaoFailLayout = fragmentView.findViewById(idcardLeiZhengJianZhaoFailId);
        int idcardLeiZhengJianZhaoRefusedId = ResourceGetter.getResourceIdByName(packageName, "id",
                "yitu_face_hintUploadResultRefused");
        RelativeLayout idcardLeiZhengJianZhaoRefusedLayout = fragmentView.findViewById(idcardLeiZhengJianZhaoRefusedId);
        progressBarLayout.setVisibility(uploadResult == 0 ?
                View.VISIBLE : View.GONE);
        idcardLeiZhengJianZhaoOkLayout.setVisibility(uploadResult == 1 ?
                View.VISIBLE : View.GONE);
        idcardLeiZhengJianZhaoFailLayout.setVisibility(uploadResult == 2 ?
                View.VISIBLE : View.GONE);
        idcardLeiZhengJianZhaoRefusedLayout.setVisibility(uploadResult == 3 ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Upload outcomes map to result panels 1 (ok), 2 (failed) and 3 (refused).
     */
    @Override
    public void onUploadSuccess() {
        showUploadResult(1);
    }

    @Override
    public void onUploadFail() {
        showUploadResult(2);
    }

    @Override
    public void onUploadRefused() {
        showUploadResult(3);
    }

    @Override
    public void onUploadCancel() {
    }
}
