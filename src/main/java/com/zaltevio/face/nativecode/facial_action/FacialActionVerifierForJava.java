/*
 * Holds the address of a native verifier object and forwards each call to the matching JNI
 * function, passing both that address and itself. ownsNativeHandle decides whether release frees
 * the native object, and the no-argument constructor creates a new native object that it owns.
 * Most methods return the native int status unchanged; getNextPotentialActions and
 * getFrameForIdentityVerification wrap a returned native address in a Java object built with the
 * owner flag set.
 */
package com.zaltevio.face.nativecode.facial_action;

public class FacialActionVerifierForJava {
  /**
   * When true, release deletes the native object; it is cleared before the delete, so a later
   * release cannot delete the object a second time.
   */
  protected boolean ownsNativeHandle;
  /**
   * Native object address, set to 0 once release has run.
   */
  private long nativeHandle;

  public FacialActionVerifierForJava(long cPtr, boolean cMemoryOwn) {
    ownsNativeHandle = cMemoryOwn;
    nativeHandle = cPtr;
  }

  /**
   * Lets garbage collection free the native object if release was never called explicitly.
   */
  @Override
  protected void finalize() {
    release();
  }

  /**
   * Synchronized and idempotent: the first call with a nonzero handle deletes the object only if
   * it is owned and then zeroes the handle, and every later call does nothing.
   */
  public synchronized void release() {
    if (nativeHandle != 0) {
      if (ownsNativeHandle) {
        ownsNativeHandle = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionVerifierForJava(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public FacialActionVerifierForJava() {
    // Creates a fresh native verifier and marks it as owned, so release will free it.
    this(facial_action_verifier_for_javaJNI.new_FacialActionVerifierForJava(), true);
  }

  public int init(String modelPath) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Init(nativeHandle, this, modelPath);
  }

  public int appendFrame(byte[] rawImage, ImageForVerifyConf clientConf, int methodIndex, long timestamp, int jpegQuality, boolean mirror) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_AppendFrame(nativeHandle, this, rawImage, ImageForVerifyConf.getCPtr(clientConf), clientConf, methodIndex, timestamp, jpegQuality, mirror);
  }

  public int saveFrame(byte[] rawImage, ImageForVerifyConf clientConf, int methodIndex, long timestamp, String imagePath) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SaveFrame(nativeHandle, this, rawImage, ImageForVerifyConf.getCPtr(clientConf), clientConf, methodIndex, timestamp, imagePath);
  }

  public int reset() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Reset(nativeHandle, this);
  }

  /**
   * The returned native vector is wrapped with the owner flag true, the same flag this class's
   * constructor uses for ownership.
   */
  public VectorInt getNextPotentialActions() {
    return new VectorInt(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetNextPotentialActions(nativeHandle, this), true);
  }

  public int setFacialActionType(int facialActionType) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SetFacialActionType(nativeHandle, this, facialActionType);
  }

  public int getVerificationResult() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFacialActionVerificationResult(nativeHandle, this);
  }

  /**
   * The native frame is also wrapped with the owner flag true; it carries the requested JPEG
   * quality, method index and mirror flag to the native side.
   */
  public FacialActionCapturedFrame getFrameForIdentityVerification(int jpegQuality, int methodIndex, boolean mirror) {
    return new FacialActionCapturedFrame(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFrameForIdentityVerification(nativeHandle, this, jpegQuality, methodIndex, mirror), true);
  }

  public String getVerificationImageSignature() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetVerificationImageSignature(nativeHandle, this);
  }

  public int restartSession(int userFailureCount) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_RestartSession(nativeHandle, this, userFailureCount);
  }
}
