/*
 * Picks camera preview and picture sizes from the lists a device reports and turns on continuous
 * focus, all through one lazily created singleton. getPreviewSize and getPictureSize sort the
 * given list in place by width, then return the first size that is wide enough and close to the
 * target aspect ratio. If nothing matches, they fall back to the narrowest size. findOptimalSize
 * works differently: among sizes within 0.1 of the w/h ratio it takes the height nearest h, and if
 * no ratio matches it drops that condition.
 */
package com.calvonix.app.zxing.camera2;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机的配置助手
 *
 */
public class CameraConfigHelper {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static CameraConfigHelper instance = null;

    private CameraConfigHelper() {
    }

    public static CameraConfigHelper getInstance() {
        if (null == instance) {
            instance = new CameraConfigHelper();
        }
        return instance;
    }

    //该比较器是对摄像头支持的分辨率宽高进行排序
    private SizeComparator sizeComparator = new SizeComparator();

    /**
     * Raw Comparator that casts both arguments to Size and compares width only, so equal widths
     * count as equal and keep their order under the stable Collections.sort.
     */
    public static class SizeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSizes((Size) o1, (Size) o2);
        }

        //从小到大
        public int compareSizes(Size s1, Size s2) {
            return s1.width == s2.width ? 0 : (s1.width > s2.width ? 1 : -1);
        }
    }

    /**
     * 获取预览尺寸
     */
    public Camera.Size getPreviewSize(List<Camera.Size> supportedPreviewSizes, float aspectRatio, int minWidth) {
        // Sorts the caller's list in place, so the caller also sees it reordered by width.
        Collections.sort(supportedPreviewSizes, sizeComparator);
        int i = 0;
        // Picks the narrowest size at least minWidth wide whose ratio is within 0.03 of aspectRatio. For
        // example, 1280x720 gives 1.778 and matches a 16/9 target.
        for (Size s : supportedPreviewSizes) {
            if (s.width >= minWidth) {
                if (isAspectRatioMatch(s, aspectRatio)) {
                    break;
                }
            }
            i++;
        }
        // i reaches the size only when no entry matched; for an empty list i is 0 == 0, stays 0,
        // and get(0) throws IndexOutOfBoundsException.
        if (i == supportedPreviewSizes.size()) {
            i = 0;//如果没找到，就选最小的size
        }
        return supportedPreviewSizes.get(i);
    }

    /**
     * 获取拍照尺寸
     */
    public Size getPictureSize(List<Size> supportedPictureSizes, float aspectRatio, int minWidth) {
        // Same selection and fallback as getPreviewSize, applied to picture sizes.
        Collections.sort(supportedPictureSizes, sizeComparator);
        int i = 0;
        for (Size s : supportedPictureSizes) {
            if (s.width >= minWidth) {
                if (isAspectRatioMatch(s, aspectRatio)) {
                    break;
                }
            }
            i++;
        }
        if (i == supportedPictureSizes.size()) {
            i = 0;//如果没找到，就选最小的size
        }
        return supportedPictureSizes.get(i);
    }

    /**
     * 判断宽高比是否接近给出的宽高比例
     */
    public boolean isAspectRatioMatch(Camera.Size s, float aspectRatio) {

        // Width is cast to float before dividing so the ratio keeps its fraction: 640x480 gives
        // 1.333 rather than 1.
        float size = (float) s.width / s.height;

        float difference = Math.abs(size - aspectRatio);

        // 640x480 (1.333) against 16/9 (1.778) differs by 0.444 and fails; against 4/3 it differs
        // by under 0.001 and passes.
        return difference <= .03;
    }

    //遍历支持的预览尺寸
    public void inspectPreviewSizes(Camera.Parameters mParameters) {
        List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size psize = previewSizes.get(i);
        }
    }

    //遍历支持的图片尺寸
    public void inspectPictureSizes(Camera.Parameters mParameters) {
        List<Camera.Size> pictureSize = mParameters.getSupportedPictureSizes();
        for (int i = 0; i < pictureSize.size(); i++) {
            Camera.Size pSize = pictureSize.get(i);
        }
    }

    //设置自动对焦
    public void enableContinuousFocus(Camera.Parameters mParameters) {
        List<String> supportedFocusMode = mParameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when supported, otherwise the mode is left as is;
        // changes to Camera.Parameters take effect only once applied with Camera.setParameters.
        boolean autoFocusAble = supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        if (autoFocusAble) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    public Size findOptimalSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // Double division; if h is 0 the ratio is Infinity, so no size passes the ratio check and
        // the fallback picks the height nearest 0.
        double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            // Strictly less, so on equal distance the earlier size in the list wins; with h 720, a
            // 1280x720 entry gives distance 0 and cannot be displaced.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        // Null only when sizes is null or empty.
        return optimalSize;
    }


}
