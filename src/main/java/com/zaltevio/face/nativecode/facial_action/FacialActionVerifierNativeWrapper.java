/*
 * Adapts the FacialActionVerifierForJava binding to the FacialActionVerifier interface. Frames go
 * in through appendFrame or saveFrame, null frames are logged and dropped, native vectors are
 * copied into Java lists and native result frames are turned into JPEG bytes. Other calls pass
 * straight through.
 */
package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationResult;

import java.util.ArrayList;
import java.util.List;

public class FacialActionVerifierNativeWrapper implements FacialActionVerifier {
  private static String TAG = "FacialActionVerifierNativeWrapper2";
  private FacialActionVerifierForJava verifier;

  private int currentActionType;

  public FacialActionVerifierNativeWrapper(FacialActionVerifierForJava verifier) {
    this.verifier = verifier;
  }

  @Override
  public void init(String modelPath) {
    // Any nonzero code from the native init is raised as an IllegalArgumentException carrying the
    // path and the code.
    int rtn = verifier.init(modelPath);
    if (rtn != 0) {
      throw new IllegalArgumentException("错误的位置: " + modelPath + ", rtn: " + rtn);
    }
  }

  @Override
  public void appendFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf, int methodIndex, long timestamp) {
    if (rawImage != null) {
      // The constants 70 and false are always passed with every appended frame.
      verifier.appendFrame(rawImage, imageForVerifyConf, methodIndex, timestamp,
          70, false);
    } else {
      LogUtil.w(TAG, "The appendFrame data string is null");
    }
  }

  @Override
  public void saveFrame(byte[] rawImage, ImageForVerifyConf imageForVerifyConf,
                        int methodIndex, long timestamp, String imagePath) {
    if (rawImage != null) {
      verifier.saveFrame(rawImage, imageForVerifyConf, methodIndex, timestamp, imagePath);
    } else {
      LogUtil.w(TAG, "The saveFrame data string is null");
    }
  }

  @Override
  public void reset() {
    verifier.reset();
  }

  /**
   * Copies the native VectorInt into a new ArrayList element by element; an empty vector gives an
   * empty list.
   */
  @Override
  public List<Integer> getNextPotentialActions() {
    List<Integer> rtnList = new ArrayList<>();
    VectorInt vectorInt = verifier.getNextPotentialActions();
    for (int i = 0; i < vectorInt.size(); i++) {
      rtnList.add(vectorInt.get(i));
    }
    return rtnList;
  }

  @Override
  public void setFacialActionType(int facialActionType) {
    verifier.setFacialActionType(facialActionType);
    currentActionType = facialActionType;
  }

  @Override
  public FacialActionVerificationResult getVerificationResult() {
    double startTime = System.currentTimeMillis();
    FacialActionVerificationResult
        result =
        new FacialActionVerificationResult(verifier.getVerificationResult());
    return result;
  }

  @Override
  public void restartSession(int userFailureCount) {
    verifier.restartSession(userFailureCount);
  }

  @Override
  public byte[] getVerificationImage(int methodIndex, boolean mirror) {
    double startTime = System.currentTimeMillis();
    // The frame's pixels come back as ARGB ints with their width and height and are encoded to
    // JPEG, passing 70 to the encoder.
    FacialActionCapturedFrame frame = verifier.getFrameForIdentityVerification(
        70, methodIndex, mirror);
    int width = frame.getWidth();
    int height = frame.getHeight();
    int[] intValues = frame.getImage();
    byte[] byteImageData = ImageUtil.convertARGBDataToJpegByteArray(intValues, width, height,
        70);
    // The native pixels are freed only after encoding, so the frame must not be read once this
    // call has run.
    frame.freePixels();
    return byteImageData;
  }

  @Override
  public String getVerificationImageSignature() {
    return verifier.getVerificationImageSignature();
  }
}
