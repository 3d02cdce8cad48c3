/*
 * Wraps a native frame object by its handle; width, height and pixels are read through JNI calls
 * that pass the handle together with this wrapper. release frees the native object only when this
 * wrapper owns it, and finalize calls release for wrappers never released by hand.
 */
package com.zaltevio.face.nativecode.facial_action;

/**
 * A frame the native verifier picked, as ARGB pixels.
 */
public class FacialActionCapturedFrame {
  private long nativeHandle;
  protected boolean ownsNativeHandle;

  protected FacialActionCapturedFrame(long cPtr, boolean cMemoryOwn) {
    ownsNativeHandle = cMemoryOwn;
    nativeHandle = cPtr;
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    // Zeroing the handle makes repeated release calls, including the one from finalize, do
    // nothing.
    if (nativeHandle != 0) {
      if (ownsNativeHandle) {
        ownsNativeHandle = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionCapturedFrame(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public int getWidth() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_width_get(nativeHandle, this);
  }

  public int getHeight() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_height_get(nativeHandle, this);
  }

  public int[] getImage() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_getImage(nativeHandle, this);
  }

  public void freePixels() {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_freePixels(nativeHandle, this);
  }
}
