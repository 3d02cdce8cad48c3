/*
 * Shows a centred Toast whose view is the one shared ToastView. setToastView must be called before
 * show, since show uses that view directly. Each call rewrites the view's text and logs it.
 */
package com.tl.tlbandlib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.tl.tlbandlib.util.LogTool;

public class ToastUtil {
    private static ToastView toastView;

    public static void setToastView(ToastView toastView) {
        ToastUtil.toastView = toastView;
    }

    public static void show(Context context, String txt, int duration) {
        Toast toast = new Toast(context);
        toastView.setToastText(txt);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LogTool.LogE_DEBUG("TLToast", "toast--->" + txt);
        toast.setDuration(duration);
        toast.show();
    }
}
