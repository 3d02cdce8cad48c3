package com.dratania.ofa.application;

import android.app.Dialog;
import android.content.Context;

/**
 * Contract for building, showing and dismissing a crash dialog for a given context.
 */
public interface CrashDialogProvider {
    Dialog createCrashDialog(Context cx);
    void showCrashDialog(Context cx);
    void dismissCrashDialog();
}
