// Stand-in for the dalravex "exocr" card recognition engine (a native library no registry serves).
// A plain stand-in that lets the recognition screens run: it checks the frame and reads no card,
// so every frame comes back unrecognized (null) and the screens fall back to manual entry.
package dalravex.exocrengine;

public class EXOCREngine {

    /** The ID card read from an NV21 frame, or null. */
    public static EXIDCardResult recognizeIDCard(byte[] nv21, int width, int height) {
        checkFrame(nv21, width, height);
        return null;
    }

    /** The bank card number read from an NV21 frame, or null. */
    public static String recognizeBankCard(byte[] nv21, int width, int height) {
        checkFrame(nv21, width, height);
        return null;
    }

    private static void checkFrame(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("not an NV21 frame of " + width + "x" + height);
        }
    }
}
