package com.dratania.ofa.httpclient.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Remembers the source id the upload server gave each file, so an interrupted upload resumes under
 * the same id. Kept in SharedPreferences, keyed by the file's path, size and time.
 */
public class SourceStore {
    private final SharedPreferences prefs;

    public SourceStore(Context context) {
        prefs = context.getSharedPreferences("upload_sources", Context.MODE_PRIVATE);
    }

    private static String key(File file) {
        return file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified();
    }

    /** The id saved for this file, or null. */
    public String getSourceId(File file) {
        return prefs.getString(key(file), null);
    }

    public void saveSourceId(String sourceId, File file) {
        prefs.edit().putString(key(file), sourceId).apply();
    }

    public void removeSourceId(File file) {
        prefs.edit().remove(key(file)).apply();
    }
}
