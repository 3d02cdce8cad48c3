package com.zaltevio.face.utilities.algorithms;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectionUtil {
    private static final int MAX_FACES = 5;

    /** Faces Android's own detector finds in the bitmap, most confident first. */
    public static List<DetectedRect> DetectAndroid(Bitmap bitmap) {
        List<DetectedRect> rects = new ArrayList<>();
        // the detector wants RGB_565 and an even width
        Bitmap image = bitmap.copy(Bitmap.Config.RGB_565, false);
        if ((image.getWidth() & 1) == 1) {
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth() - 1, image.getHeight());
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(image.getWidth(), image.getHeight(), MAX_FACES).findFaces(image, faces);
        List<FaceDetector.Face> list = new ArrayList<>();
        for (int i = 0; i < found; i++) {
            list.add(faces[i]);
        }
        java.util.Collections.sort(list, new java.util.Comparator<FaceDetector.Face>() {
            @Override
            public int compare(FaceDetector.Face a, FaceDetector.Face b) {
                return Float.compare(b.confidence(), a.confidence());
            }
        });
        for (FaceDetector.Face face : list) {
            PointF mid = new PointF();
            face.getMidPoint(mid);
            // a face is about twice as wide as the distance between the eyes, and a bit taller
            float half = face.eyesDistance();
            rects.add(new DetectedRect(new Rect((int) (mid.x - half), (int) (mid.y - half),
                    (int) (mid.x + half), (int) (mid.y + half * 1.3f))));
        }
        return rects;
    }
}
