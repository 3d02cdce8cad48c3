/*
 * Keeps a single instance holding the host's settings. init loads the native verifier factory on a
 * background thread and stores it only after getVerifier succeeds. Each call to
 * getLivenessDetectionFragment stops any previous session and builds a new fragment joined to a
 * new SessionManager. start, recycleFragment and shutdown act on that current session.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.sdk;

import android.app.Activity;
import android.app.Fragment;

import com.zaltevio.face.nativecode.facial_action.FacialActionVerifierNativeFactoryWrapper;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.activities.DebugView;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierFactory;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManager;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientImpl2;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListener;
import com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection.VerificationResultListenerAdapter;

/**
 * Entry of the liveness SDK. The host sets the listener and verify type (0 liveness only, 3 also
 * compares the face with the user's registered one), calls init, adds the fragment it gets once
 * init finished, and calls start (unless silent, where the fragment starts the session itself).
 */
public class LivenessDetectionSDK {
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls get the same object.
     */
    private static LivenessDetectionSDK instance;

    private VerificationResultListener listener;
    private FaceImageVerificationClientIf client;
    private int verifyType;
    private Activity activity;
    private UserInfo userInfo;
    private boolean silent;
    /**
     * Null until init succeeds. It is written on the init thread and read in
     * getLivenessDetectionFragment.
     */
    private FacialActionVerifierFactory factory;
    private SessionManager sessionManager;

    private LivenessDetectionSDK() {
    }

    public static synchronized LivenessDetectionSDK getInstance() {
        if (instance == null) {
            instance = new LivenessDetectionSDK();
        }
        return instance;
    }

    public void setVerificationResultListener(VerificationResultListener listener) {
        this.listener = listener;
    }

    public void setDebugMode(boolean debugMode) {
        DebugView.setDebugMode(debugMode);
    }

    public void setFaceImageVerificationClient(FaceImageVerificationClientIf client) {
        this.client = client;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    /** Loads the verifier off the UI thread; onFinish comes on the UI thread. */
    public void init(final Activity activity, UserInfo userInfo, final OnInitializeFinishEventListener initListener,
                     boolean silent) {
        // All three arguments are required; a null one throws before any state changes.
        if (activity == null || userInfo == null || initListener == null) {
            throw new IllegalArgumentException("activity, userInfo and listener are required");
        }
        this.activity = activity;
        this.userInfo = userInfo;
        this.silent = silent;
        // A default client is made only when type 3 is set before init. If type 3 is set after
        // init, client stays null and sessions skip the face comparison.
        if (verifyType == 3 && client == null) {
            client = new FaceImageVerificationClientImpl2();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FacialActionVerifierFactory f = new FacialActionVerifierNativeFactoryWrapper();
                    // Calls getVerifier once, so any loading failure surfaces here rather than
                    // during a session.
                    f.getVerifier();
                    factory = f;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initListener.onFinish();
                        }
                    });
                } catch (Exception e) {
                    // Unlike onFinish, onFail is called directly on the init thread.
                    initListener.onFail(e);
                }
            }
        }, "yitu-init").start();
    }

    public LivenessDetectionFragment getLivenessDetectionFragment(Activity activity) {
        if (factory == null) {
            throw new IllegalStateException("init has not finished");
        }
        // Stops the earlier session, so only the newest fragment's session can run.
        if (sessionManager != null) {
            sessionManager.stop();
        }
        LivenessDetectionFragment fragment = LivenessDetectionFragment.newInstance(silent);
        // The fragment is the UI callback, and the adapter wraps the host's listener. The client
        // is passed only for type 3.
        sessionManager = new SessionManager(factory, fragment, new VerificationResultListenerAdapter(activity, listener),
                userInfo, verifyType, verifyType == 3 ? client : null);
        fragment.setSessionManager(sessionManager);
        return fragment;
    }

    /**
     * Needs a fragment from getLivenessDetectionFragment. In silent mode the fragment starts the
     * session itself, and a start while it runs is ignored.
     */
    public void start() {
        if (sessionManager == null) {
            throw new IllegalStateException("no liveness fragment");
        }
        sessionManager.start();
    }

    public void recycleFragment(Fragment fragment, Activity activity) {
        if (sessionManager != null) {
            sessionManager.stop();
        }
        // Removes the fragment only if it is added. commitAllowingStateLoss lets the removal go
        // through even after the activity's state was saved.
        if (fragment != null && activity != null && fragment.isAdded()) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Stops and drops the session and clears the activity and listener; the factory and userInfo
     * stay set.
     */
    public void shutdown() {
        if (sessionManager != null) {
            sessionManager.stop();
            sessionManager = null;
        }
        activity = null;
        listener = null;
    }
}
