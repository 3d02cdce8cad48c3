/*
 * Builds a matrix that maps coordinates in -1000..1000 onto 0..width and 0..height of a view.
 */
package com.calvonix.app.zxing.camera2;

import android.graphics.Matrix;

public class MatrixHelper {
    /**
     * Steps apply in order: mirror, rotate, scale, then shift. With width 1080 and no rotation, x
     * of 1000 becomes 540, then 1080.
     */
    public static void setCameraMatrix(Matrix m, boolean mirror, int disPlayOrientation, int width, int height) {
        m.setScale(mirror ? -1 : 1, 1);//水平镜像
        //处理触摸设备和摄像头的对焦区域
        m.postRotate(disPlayOrientation);
        //Matrix.postRotate默认是顺时针
        //将matrix坐标转换为画布坐标
        m.postScale(width / 2000f, height / 2000f);
        //再平移
        m.postTranslate(width / 2f, height / 2f);
    }
}
