package com.zaltevio.face.utilities.configs;

/**
 * Switches and paths of the face SDK.
 */
public class ApplicationParameters {
    /** Where the facial action verifier's model is read from. */
    public static String MODEL_PATH = "yitu_face_model";
    /** Also keep every verified and dropped frame as an image file. */
    public static boolean SAVE_IMAGE = false;
    /** Keep feeding frames to the verifier after the last action is decided. */
    public static boolean SAVE_EXTRA_IMAGE_IN_LAST_ACTION = false;
}
