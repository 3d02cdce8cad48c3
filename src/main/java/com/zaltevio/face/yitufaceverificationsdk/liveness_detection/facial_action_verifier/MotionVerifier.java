package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.utils.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Drives one native-level verifier for the action at hand: feeds it frames, reads its verdict and
 * candidate actions, and takes the action's image from it.
 */
public class MotionVerifier {
    private final com.zaltevio.face.nativecode.facial_action.FacialActionVerifier verifier;
    private int action;

    public MotionVerifier(com.zaltevio.face.nativecode.facial_action.FacialActionVerifier verifier) {
        this.verifier = verifier;
    }

    public void reset() {
        action = 0;
        verifier.reset();
    }

    public void feedFrame(byte[] frame, ImageForVerifyConf conf, int frameId, long timestamp) {
        verifier.appendFrame(frame, conf, frameId, timestamp);
    }

    /** Keeps the frame as a file under appdata/&lt;tag&gt;/ in external storage. */
    public void feedFrameWithTag(byte[] frame, ImageForVerifyConf conf, int frameId, long timestamp, String tag) {
        File dir = new File(FileUtil.EXTERNAL_STORAGE_DIRECTORY, "appdata/" + tag);
        dir.mkdirs();
        verifier.saveFrame(frame, conf, frameId, timestamp, new File(dir, frameId + "_" + timestamp + ".nv21").getPath());
    }

    public MotionVerifyResult getResult() {
        return new MotionVerifyResult(verifier.getVerificationResult().code);
    }

    public List<Integer> getCandidateActions() {
        return verifier.getNextPotentialActions();
    }

    public void setAction(int action) {
        this.action = action;
        verifier.setFacialActionType(action);
    }

    /** The JPEG of the frame chosen for identity verification; mirrored when asked to rectify. */
    public byte[] getActionImage(int rectAngle, boolean returnRectified) {
        return verifier.getVerificationImage(rectAngle, returnRectified);
    }

    public String getActionName() {
        return actionName(action);
    }

    public static String actionName(int action) {
        switch (action) {
            case 1:
                return "眨眼";
            case 2:
                return "张嘴";
            case 3:
                return "微笑";
            case 4:
                return "皱眉";
            case 51:
                return "向左转头";
            case 52:
                return "向右转头";
            case 53:
                return "抬头";
            case 54:
                return "低头";
            default:
                return "";
        }
    }
}
