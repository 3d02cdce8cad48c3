/*
 * Shows short toasts and alert dialogs with one or two buttons. Both dialog forms start from the
 * same builder, so they share its rules for title, subtitle and cancelling. Each button calls its
 * listener only when one was given. The Context passed to the constructor is the one every dialog
 * is built on.
 */
package com.evvinia.tonglianqianbao.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dratania.ofa.utils.ObjectUtils;

/**
 * Short notices (a toast) and the one- and two-button message dialogs the web pages' alert/confirm use.
 */
public class ToastUtil {

    public interface OkListener {
        void onOkListener();
    }

    public interface TwoButtonListener {
        void onLeftBtnListener();

        void onRightBtnListener();
    }

    private final Context context;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * setCancelable(false) keeps the back key and outside taps from closing the dialog, so it can
     * only be closed with a button. An empty title sets none. A subtitle goes on its own line
     * above the message: subTitle "A" and message "B" show "A\nB".
     */
    private AlertDialog.Builder builder(String title, String subTitle, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(context).setCancelable(false);
        if (!ObjectUtils.isEmpty(title)) b.setTitle(title);
        b.setMessage(ObjectUtils.isEmpty(subTitle) ? message : subTitle + "\n" + message);
        return b;
    }

    /**
     * A null listener still leaves a working OK button that closes the dialog without a callback.
     */
    public void showDialog(String title, String subTitle, String message, String okText, final OkListener listener) {
        builder(title, subTitle, message).setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onOkListener();
            }
        }).show();
    }

    /**
     * leftText becomes the negative button and rightText the positive one, so onLeftBtnListener
     * runs for the negative button and onRightBtnListener for the positive one.
     */
    public void showDialog(String title, String subTitle, String message, String leftText, String rightText,
                           final TwoButtonListener listener) {
        builder(title, subTitle, message).setNegativeButton(leftText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onLeftBtnListener();
            }
        }).setPositiveButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onRightBtnListener();
            }
        }).show();
    }
}
