/*
 * Declares the native functions behind the verifier, image-config, captured-frame and int-vector
 * Java classes. Each native object travels as a long address, usually next to the Java object that
 * wraps it. new_ functions return a fresh address, delete_ functions free one, and the rest act on
 * the object at the given address. Any call throws UnsatisfiedLinkError until a library that
 * implements these functions has been loaded.
 */
package com.zaltevio.face.nativecode.facial_action;

public class facial_action_verifier_for_javaJNI {
    /**
     * Builds a native image configuration from the frame size, channel count, image type, optics
     * values, edge lengths and camera-facing flag, and returns its address.
     */
    public final static native long new_ImageForVerifyConf(int image_width, int image_height, int channel,
        int image_type, float diopter, float field_of_view, int longer_edge, int shorter_edge, boolean is_front);
    public final static native void FacialActionCapturedFrame_freePixels(long jarg1, FacialActionCapturedFrame jarg1_);
    public final static native long new_VectorInt__SWIG_0();
    public final static native void delete_VectorInt(long jarg1);
    /**
     * The size comes back as a long even though VectorInt_get takes an int index.
     */
    public final static native long VectorInt_size(long jarg1, VectorInt jarg1_);
    public final static native int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2);
    public final static native long new_FacialActionCapturedFrame();
    public final static native void delete_FacialActionCapturedFrame(long jarg1);
    public final static native int FacialActionCapturedFrame_width_get(long jarg1, FacialActionCapturedFrame jarg1_);
    public final static native int FacialActionCapturedFrame_height_get(long jarg1, FacialActionCapturedFrame jarg1_);
    /**
     * Returns the frame's pixels as ints; FacialActionVerifierNativeWrapper treats them as ARGB
     * when it encodes the JPEG.
     */
    public final static native int[] FacialActionCapturedFrame_getImage(long jarg1, FacialActionCapturedFrame jarg1_);
    public final static native long new_FacialActionVerifierForJava();
    public final static native int FacialActionVerifierForJava_Init(long jarg1, FacialActionVerifierForJava jarg1_, String jarg2);
    /**
     * Takes the frame bytes, the config's address and object, method index, timestamp, JPEG
     * quality and mirror flag, and returns a status code.
     */
    public final static native int FacialActionVerifierForJava_AppendFrame(long jarg1, FacialActionVerifierForJava jarg1_, byte[] jarg2,
        long jarg3, ImageForVerifyConf jarg3_, int jarg4, long jarg5, int jarg6, boolean jarg7);
    public final static native int FacialActionVerifierForJava_SaveFrame(long jarg1, FacialActionVerifierForJava jarg1_, byte[] jarg2,
        long jarg3, ImageForVerifyConf jarg3_, int jarg4, long jarg5, String jarg6);
    public final static native int FacialActionVerifierForJava_Reset(long jarg1, FacialActionVerifierForJava jarg1_);
    /**
     * Returns the address of a new native int vector, which the caller wraps as owner.
     */
    public final static native long FacialActionVerifierForJava_GetNextPotentialActions(long jarg1, FacialActionVerifierForJava jarg1_);
    public final static native int FacialActionVerifierForJava_SetFacialActionType(long jarg1, FacialActionVerifierForJava jarg1_,
        int jarg2);
    public final static native int FacialActionVerifierForJava_GetFacialActionVerificationResult(long jarg1, FacialActionVerifierForJava jarg1_);
    /**
     * Returns the address of a new native captured frame built with the given quality, method
     * index and mirror flag.
     */
    public final static native long FacialActionVerifierForJava_GetFrameForIdentityVerification(long jarg1, FacialActionVerifierForJava jarg1_,
        int jarg2, int jarg3, boolean jarg4);
    public final static native String FacialActionVerifierForJava_GetVerificationImageSignature(long jarg1,
        FacialActionVerifierForJava jarg1_);
    public final static native int FacialActionVerifierForJava_RestartSession(long jarg1, FacialActionVerifierForJava jarg1_, int jarg2);
    public final static native void delete_ImageForVerifyConf(long jarg1);
    /**
     * FacialActionVerifierForJava.release calls this at most once for each address it owns.
     */
    public final static native void delete_FacialActionVerifierForJava(long jarg1);
}
