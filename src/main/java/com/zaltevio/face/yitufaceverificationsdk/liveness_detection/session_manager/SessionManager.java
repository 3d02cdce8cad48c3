package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager;

import android.util.Base64;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.YituServiceConfigSDK;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerificationUiCallback;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestResultRecorder;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.DefaultFacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationWorker;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierFactory;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.MotionVerifier;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationClientIf;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationParameter;
import com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification.FaceImageVerificationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Runs one liveness session: asks for ACTION_COUNT actions in turn, each checked by a
 * DefaultFacialActionVerifier that the worker feeds with camera frames, within ACTION_TIMEOUT ms.
 * With verify type 3 the last action's image is then compared with the user's registered face by
 * the verification client. The UI callback follows the session; the handler gets the outcome.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    public static final int ACTION_COUNT = 3;
    public static final long ACTION_TIMEOUT = 10000;
    private static final int[] ACTIONS = {1, 2, 51, 52, 53, 54};

    private final FacialActionVerifierFactory factory;
    private final VerificationUiCallback ui;
    private final LivenessVerificationHandlerIf handler;
    private final UserInfo userInfo;
    private final int verifyType;
    private final FaceImageVerificationClientIf client;
    private volatile FacialActionVerifier current;
    private FrameBuffer frameBuffer;
    private FacialActionVerificationWorker worker;
    private Thread sessionThread;
    private volatile boolean running;
    private int frameId;

    public SessionManager(FacialActionVerifierFactory factory, VerificationUiCallback ui, LivenessVerificationHandlerIf handler,
                          UserInfo userInfo, int verifyType, FaceImageVerificationClientIf client) {
        this.factory = factory;
        this.ui = ui;
        this.handler = handler;
        this.userInfo = userInfo;
        this.verifyType = verifyType;
        this.client = client;
    }

    public FacialActionVerifier getFacialActionVerifier() {
        return current;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        sessionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runSession();
            }
        }, "yitu-session");
        sessionThread.start();
    }

    /** A camera frame (NV21, as Frame.model describes) for the current action. */
    public void onFrame(byte[] data) {
        FacialActionVerifier verifier = current;
        if (!running || verifier == null || frameBuffer == null) {
            return;
        }
        Frame frame = new Frame();
        frame.data = data;
        frame.frameId = frameId++;
        frame.timestamp = System.currentTimeMillis();
        try {
            frameBuffer.put(frame, verifier);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void stop() {
        running = false;
        if (sessionThread != null) {
            sessionThread.interrupt();
        }
        stopWorker();
    }

    private synchronized void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        if (frameBuffer != null) {
            frameBuffer.close();
            frameBuffer = null;
        }
        current = null;
    }

    private void runSession() {
        TestResultRecorder.startTest();
        List<DetectionFrame> frames = new ArrayList<>();
        int failStatus = 0;
        String message = "活体检测通过";
        float score = 0f;
        try {
            MotionVerifier motionVerifier = new MotionVerifier(factory.getVerifier());
            if (verifyType == 3 && client != null) {
                client.initClient(YituServiceConfigSDK.getServiceURL(YituServiceConfigSDK.ServiceType.YITU_START_PAIR_VERIFICATION),
                        YituServiceConfigSDK.getServiceURL(YituServiceConfigSDK.ServiceType.YITU_PAIR_VERIFICATION),
                        YituServiceConfigSDK.getServiceURL(YituServiceConfigSDK.ServiceType.YITU_END_PAIR_VERIFICATION),
                        userInfo.getAccessInfo());
                FaceImageVerificationParameter parameter = new FaceImageVerificationParameter();
                parameter.actionCount = ACTION_COUNT;
                client.startSession(userInfo.getUserId(), parameter);
            }
            Random random = new Random();
            for (int i = 0; i < ACTION_COUNT && failStatus == 0; i++) {
                Semaphore semaphore = new Semaphore(0);
                int actionId = ACTIONS[random.nextInt(ACTIONS.length)];
                DefaultFacialActionVerifier verifier = new DefaultFacialActionVerifier(motionVerifier, actionId,
                        semaphore, ACTION_TIMEOUT, false);
                current = verifier;
                if (worker == null) {
                    synchronized (this) {
                        frameBuffer = new FrameBuffer(10);
                        worker = new FacialActionVerificationWorker(this, frameBuffer, null);
                        worker.start();
                    }
                }
                TestResultRecorder.recordAction(actionId);
                ui.nextAction(actionId, 0);
                ui.updateTimeOut(ACTION_TIMEOUT);
                FacialActionVerifier.ActionState state = verifier.getState();
                while (state != FacialActionVerifier.ActionState.PASS && state != FacialActionVerifier.ActionState.FAIL
                        && state != FacialActionVerifier.ActionState.TIME_OUT) {
                    if (!running) {
                        throw new InterruptedException("session stopped");
                    }
                    semaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
                    state = verifier.getState();
                }
                boolean passed = state == FacialActionVerifier.ActionState.PASS;
                TestResultRecorder.recordActionResult(passed);
                DetectionFrame frame = new DetectionFrame();
                frame.actionOrder = i;
                frame.actionType = verifier.getActionId();
                frame.actionSucc = passed;
                if (passed) {
                    frame.image = verifier.getActionImage(0, Frame.model != null);
                }
                frames.add(frame);
                if (passed) {
                    ui.updateProgress(actionId, VerificationUiCallback.ProgressResult.PROGRESS_PASS);
                } else if (state == FacialActionVerifier.ActionState.TIME_OUT) {
                    ui.updateProgress(actionId, VerificationUiCallback.ProgressResult.PROGRESS_TIME_OUT);
                    failStatus = 8;
                    message = "检测超时";
                } else {
                    ui.updateProgress(actionId, VerificationUiCallback.ProgressResult.PROGRESS_FAILED);
                    failStatus = 16;
                    message = "活体检测失败";
                }
            }
            stopWorker();
            if (failStatus == 0) {
                score = 1f;
                if (verifyType == 3 && client != null) {
                    client.sendImageToVerify(userInfo.getUserId(), Collections.singletonList(frames.get(frames.size() - 1)));
                    FaceImageVerificationResult result = client.getVerificationResult();
                    score = result.similarity;
                    if (result.result != 0) {
                        failStatus = 4;
                        message = "检测到的人脸不是用户本人";
                    }
                }
            }
        } catch (InterruptedException e) {
            failStatus = 32;
            message = "检测过程被用户取消";
        } catch (java.io.IOException e) {
            LogUtil.e(TAG, "pair verification", e);
            failStatus = 64;
            message = "网络出错";
        } catch (Exception e) {
            LogUtil.e(TAG, "session", e);
            failStatus = 128;
            message = "SDK内部错误";
        } finally {
            stopWorker();
            running = false;
        }
        TestResultRecorder.recordFinalResult(failStatus == 0 || failStatus == 4, failStatus == 0,
                (int) (score * 100), failStatus == 0);
        TestResultRecorder.saveTestResult();
        ui.onFacialVerificationFinish(failStatus, score, message, client != null ? client.getActionResults() : null, userInfo, client);
        if (failStatus == 0) {
            handler.onVerificationSuccess(score, message);
        } else {
            handler.onVerificationFail(failStatus, score, message);
        }
        String best = null;
        for (DetectionFrame f : frames) {
            if (f.image != null) {
                best = Base64.encodeToString(f.image, Base64.NO_WRAP);
            }
        }
        handler.onPairVerificationImg(frames, null, best);
    }

    /** The frame description shared by all frames, made when the camera starts. */
    public static void setFrameModel(int width, int height, boolean front) {
        Frame.model = new ImageForVerifyConf(width, height, 1, 17, 0f, 60f, Math.max(width, height),
                Math.min(width, height), front);
    }
}
