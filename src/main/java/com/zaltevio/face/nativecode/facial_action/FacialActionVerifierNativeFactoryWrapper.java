/*
 * Hands out a single shared native-backed facial action verifier, built lazily from the model
 * path, and forwards session restarts to it.
 */
package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierFactory;

public class FacialActionVerifierNativeFactoryWrapper implements FacialActionVerifierFactory {
  /**
   * Static, so every factory instance shares the same verifier.
   */
  private static FacialActionVerifier sFacialActionVerifier;

  @Override
  public FacialActionVerifier getVerifier() {
    // init throws on a bad model path before the field is assigned, so a failed load is not cached
    // and the next call tries again.
    if (sFacialActionVerifier == null) {
      FacialActionVerifier verifier = new FacialActionVerifierNativeWrapper(
          new FacialActionVerifierForJava()
      );
      verifier.init(ApplicationParameters.MODEL_PATH);
      sFacialActionVerifier = verifier;
    }
    return sFacialActionVerifier;
  }

  @Override
  public void restartSession(int userFailureCount) {
    // A restart before the first getVerifier call is only logged.
    if (sFacialActionVerifier != null) {
      sFacialActionVerifier.restartSession(userFailureCount);
    } else {
      LogUtil.e("FacialActionVerifierNativeFactoryWrapper2", "restart session before sFacialActionVerifier initialized...");
    }
  }
}
