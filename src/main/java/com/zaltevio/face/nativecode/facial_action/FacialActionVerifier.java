package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationResult;

import java.util.List;

/**
 * The native verifier as Java sees it: frames in, candidate actions and the verdict on the action
 * set out, plus the frame chosen for identity verification.
 */
public interface FacialActionVerifier {
  void init(String modelPath);

  void appendFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf, int methodIndex, long timestamp);

  void saveFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf, int methodIndex, long timestamp, String imagePath);

  void reset();

  List<Integer> getNextPotentialActions();

  void setFacialActionType(int facialActionType);

  FacialActionVerificationResult getVerificationResult();

  void restartSession(int userFailureCount);

  byte[] getVerificationImage(int methodIndex, boolean mirror);

  String getVerificationImageSignature();
}
