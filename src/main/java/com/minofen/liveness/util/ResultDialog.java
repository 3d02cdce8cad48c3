/*
 * Shows a modal alert whose title is the message and whose single button calls handleResult on the
 * owning LivenessActivity; setCancelable(false) stops back or an outside touch from dismissing it,
 * so that button is the only way out.
 */
package com.minofen.liveness.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.minofen.liveness.LivenessActivity;

public class ResultDialog {

    private LivenessActivity activity;

    public ResultDialog(LivenessActivity activity) {
        this.activity = activity;
    }

    public void show(String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(msg)
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.handleResult();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    public void detach() {
        activity = null;
    }

}
