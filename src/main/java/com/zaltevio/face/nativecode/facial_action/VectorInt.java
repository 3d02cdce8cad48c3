/*
 * Holds a native int vector by handle and reads its length and elements through JNI; the native
 * object is deleted only when owned, on release or finalization.
 */
package com.zaltevio.face.nativecode.facial_action;

/**
 * Native std::vector&lt;int&gt;, read only.
 */
public class VectorInt {
  private long nativeHandle;
  protected boolean ownsNativeHandle;

  protected VectorInt(long cPtr, boolean cMemoryOwn) {
    ownsNativeHandle = cMemoryOwn;
    nativeHandle = cPtr;
  }

  @Override
  protected void finalize() {
    release();
  }

  public synchronized void release() {
    if (nativeHandle != 0) {
      // Clearing ownership before the delete means this wrapper frees the object at most once.
      if (ownsNativeHandle) {
        ownsNativeHandle = false;
        facial_action_verifier_for_javaJNI.delete_VectorInt(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public long size() {
    return facial_action_verifier_for_javaJNI.VectorInt_size(nativeHandle, this);
  }

  public int get(int i) {
    return facial_action_verifier_for_javaJNI.VectorInt_get(nativeHandle, this, i);
  }
}
