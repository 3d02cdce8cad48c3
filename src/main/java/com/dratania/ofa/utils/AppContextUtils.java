package com.dratania.ofa.utils;

import android.content.Context;

/** Holds the application context for the framework's stores; the Application calls init first. */
public class AppContextUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("AppContextUtils.init(context) was not called");
        return context;
    }
}
