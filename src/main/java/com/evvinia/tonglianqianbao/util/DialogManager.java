/*
 * Offers static factories that build a Dialog around a view, with no title, the default title
 * area, or a given title. It also has a lazily created singleton holding the application context.
 * The static progressDialog and alertDialog fields are shared by dismissAllDialogs and
 * dismissDialogs, and each of those dismisses whichever of the two is currently showing.
 */
package com.evvinia.tonglianqianbao.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 浮动框和风火轮管理类
 */
public class DialogManager {
    private static DialogManager instance = null;

    // 风火轮
    private static ProgressDialog progressDialog = null;

    // 浮动框
    private static AlertDialog alertDialog = null;

    // 风火轮view
    private static View dialogView = null;

    private Context context = null;

    private DialogManager(Context context) {
        this.context = context;
    }

    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's context. The first call's
            // context is the one kept, and later arguments are ignored.
            instance = new DialogManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 创建无标题的Dialog
     */
    @SuppressWarnings("deprecation")
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);

        // 去掉默认 Dialog的 title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 创建普通样式的Dialog
     */
    @SuppressWarnings("deprecation")
    public static Dialog createPlainDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 创建带标题的Dialog
     *
     * @param context
     * @param view
     * @param title   Dialog标题栏
     * @return
     */
    @SuppressWarnings({"deprecation", "unused"})
    public static Dialog createTitledDialog(Context context, View view,
                                            String title) {
        Dialog dialog = new Dialog(context);
        // 保留 原有Dialog的Title
        dialog.setContentView(view);
        dialog.setTitle(title);
        return dialog;
    }

    /**
     * 取消对话框及风火轮显示
     */
    public static void dismissAllDialogs() {
        // Null fields and dialogs that are not showing are skipped, so calling this repeatedly
        // does no harm.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    /**
     * 取消对话框及风火轮显示
     */
    public void dismissDialogs() {
        // This works on the same static fields as dismissAllDialogs and has the same effect.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }




}
