/*
 * Singleton entry point that starts a liveness check. startDetect stores the text and the two
 * image strings through LivenessConfig. On API 23 and above it then checks the camera permission,
 * and if that permission is missing it requests it and returns without launching anything.
 * Otherwise livenessDection, which a static timestamp throttles, starts LivenessActivity for a
 * result that carries the LivenessBean. The public int fields are the status codes reported back
 * to the caller.
 */
package com.minofen.liveness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minofen.liveness.model.LivenessBean;
import com.minofen.liveness.util.LivenessConfig;

import java.util.ArrayList;
import java.util.List;

public class ZALivenessSDK {

    public static int ZA_DETECT_SUCCESS = 0;
    public static int ZA_DETECT_NO_AUTH = 1;
    public static int ZA_DETECT_INNER_ERROR = 2;
    public static int ZA_DETECT_SDK_EXPIRED = 3; //sdk过期错误码
    public static int ZA_DETECT_NET_ERROR = 4;


    /**
     * 动作比对结果返回给consumer.
     * consumer如果想要处理结果
     * 可以用onActivityResult处理，requestCode为用户传单的值。
     * 返回data的key 值为 ZA_DETECT_MSG
     */
    public static int ZA_TRY_TO_USE = -16; //尝试使用
    public static int ZA_DETECT_NO_MATCH = -1; //动作比对错误
    public static int ZA_DETECT_PARAM_ERROR = -2; // 无效字段错误
    public static int ZA_DETECT_OVER_TIME = -3; //检测超时
    public static int ZA_DETECT_NO_FACE = -4;  // 五官不全
    public static int ZA_DETECT_USER_CANCEL = -5; //正在使用或用户取消此次操作
    public static int ZA_DETECT_START_DEVICE_ERROR = -6; //启动设备错误

    /**
     * Value from System.nanoTime of the last accepted launch, where -1 means none yet; it is
     * static, so the one-second throttle spans every instance.
     */
    private static long preCallTimeStamp = -1;

    public static String ZA_DETECT_MSG = "detect_msg";


    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static ZALivenessSDK zaLivenessSDK = null;
    private Activity activity;

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 102;
    /**
     * Camera permission names still ungranted for the current startDetect call, cleared at its
     * start and filled by addPermission.
     */
    List<String> permissionsList = new ArrayList<>();

    private ZALivenessSDK() {
    }

    public static ZALivenessSDK getInstance() {
        if (zaLivenessSDK == null) {
            zaLivenessSDK = new ZALivenessSDK();
        }
        return zaLivenessSDK;
    }

    /**
     * 活体检测
     *
     * @param activity 入口 Activity
     * @param bean     检测参数
     * @param text     检测的文本
     * @param compareImage  比对图片
     * @param image  检测图片
     * @param requestCode 跳转code
     */
    public void startDetect(final Activity activity, LivenessBean bean, String text, String compareImage, String image,
                            int requestCode) {
        // addPermission reads this field, so it must be set before collectMissingPermissions
        // runs.
        this.activity = activity;
        // Without clearing, permissions found missing on an earlier call would be requested again.
        permissionsList.clear();
        LivenessConfig.setText(text);
        LivenessConfig.setCompareImage(compareImage);
        LivenessConfig.setImage(image);
        // check permission
        if (Build.VERSION.SDK_INT >= 23) {
            collectMissingPermissions();
            if (permissionsList.size() > 0) {
                // The grant result goes to the activity's onRequestPermissionsResult with code
                // 102, and detection is not started on this path, so startDetect has to be called
                // again once the camera is granted.
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                livenessDection(activity, bean, requestCode);
            }
        } else {
            livenessDection(activity, bean, requestCode);
        }

    }


    private void livenessDection(final Activity activity, LivenessBean livenessBean, int requestCode) {
        long cur = System.nanoTime();
        // A call within 1000 milliseconds of the last accepted one is dropped, with no activity
        // result.
        if (preCallTimeStamp == -1 || cur - preCallTimeStamp > 1000 * 1000000L) {
            preCallTimeStamp = cur;
        } else {
            return;
        }
        // A null bean is replaced by a default LivenessBean, so the extra put below is never null.
        LivenessBean bean = null;
        if (livenessBean != null) {
            bean = livenessBean;
        } else {
            bean = new LivenessBean();
        }
        //传值
        this.mLivenessBean = bean;

        Intent intent = new Intent(activity, LivenessActivity.class);
        intent.putExtra("key_bean", mLivenessBean);
        // The outcome comes back to the caller's onActivityResult under the requestCode passed in.
        activity.startActivityForResult(intent, requestCode);
    }

    //-- 内存记录 Bean 数据
    private LivenessBean mLivenessBean = null;

    /**
     * 判断 权限集合
     */
    private List<String> collectMissingPermissions() {
        // startDetect reads permissionsList, which this fills as a side effect, and the returned
        // list gets "CAMERA" only when addPermission reports false.
        List<String> permissions = new ArrayList<>();

        boolean hasPermission = addPermission(permissionsList, "android.permission.CAMERA");
        if (!hasPermission) {
            permissions.add("CAMERA");
        }

        return permissions;

    }

    /**
     * Appends the permission to the list when it is not granted, and returns false only when it is
     * not granted and shouldShowRequestPermissionRationale is false, as on a first request or
     * after the user chose not to be asked again; a granted permission, or one whose rationale
     * should be shown, gives true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    flag = false;
                }
            }
        }
        return flag;

    }

}
