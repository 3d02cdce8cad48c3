/*
 * Loads a typeface from assets once per path and keeps it in a static map. It then walks the view
 * tree, setting that typeface on every TextView it finds.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font from the app's assets on every TextView under a view. A font the assets lack leaves the
 * system font in place.
 */
public class FontUtils {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static void applyFont(Context context, View root, String fontPath) {
        Typeface typeface = cache.get(fontPath);
        // The containsKey check tells a path that was never tried apart from one whose load failed
        // and was stored as null. This way a missing font is not loaded again on every call.
        if (typeface == null && !cache.containsKey(fontPath)) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (RuntimeException e) {
                typeface = null;
            }
            cache.put(fontPath, typeface);
        }
        if (typeface != null) apply(root, typeface);
    }

    /**
     * The instanceof test also matches TextView subclasses such as Button and EditText. Nested
     * groups are handled by recursion.
     */
    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) apply(group.getChildAt(i), typeface);
        }
    }
}
