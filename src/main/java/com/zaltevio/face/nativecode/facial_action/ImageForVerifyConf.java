package com.zaltevio.face.nativecode.facial_action;

/**
 * Native description of the camera frames fed to the verifier (size, channels, type, optics,
 * facing). Deleted with its native object on release or finalization.
 */
public class ImageForVerifyConf {
  private long nativeHandle;
  protected boolean ownsNativeHandle;

  protected ImageForVerifyConf(long cPtr, boolean cMemoryOwn) {
    ownsNativeHandle = cMemoryOwn;
    nativeHandle = cPtr;
  }

  public ImageForVerifyConf(int imageWidth, int imageHeight, int channel, int imageType, float diopter,
                            float fieldOfView, int longerEdge, int shorterEdge, boolean isFront) {
    this(facial_action_verifier_for_javaJNI.new_ImageForVerifyConf(imageWidth, imageHeight, channel, imageType,
        diopter, fieldOfView, longerEdge, shorterEdge, isFront), true);
  }

  protected static long getCPtr(ImageForVerifyConf obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (nativeHandle != 0) {
      if (ownsNativeHandle) {
        ownsNativeHandle = false;
        facial_action_verifier_for_javaJNI.delete_ImageForVerifyConf(nativeHandle);
      }
      nativeHandle = 0;
    }
  }
}
