package minofen.com.idbankcard.bankcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class Util {

    /** The recognition model shipped as raw resource "bankcardmodel", or null when it is absent. */
    public static byte[] readModel(Context context) {
        int id = context.getResources().getIdentifier("bankcardmodel", "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The supported preview size whose aspect ratio is nearest the screen's, read in landscape
     * (the long side over the short side); among equal ratios the larger one.
     */
    public static Camera.Size getNearestRatioSize(Camera.Parameters params, int screenWidth, int screenHeight) {
        float target = Math.max(screenWidth, screenHeight) / (float) Math.min(screenWidth, screenHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (Camera.Size s : sizes) {
            float diff = Math.abs(s.width / (float) s.height - target);
            if (best == null || diff < bestDiff || (diff == bestDiff && s.width > best.width)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** Writes the bitmap as a JPEG into the app's cache folder and returns its path, or null. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "bankcard_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
