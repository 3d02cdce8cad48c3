package com.evvinia.tonglianqianbao.merchant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * The download listener of the web containers: a file the page links to is handed to the system
 * (ACTION_VIEW on its address), as the browser would download it.
 */
public class ActivityDownloadListener implements DownloadListener {

    private final Activity activity;

    public ActivityDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app can view the file
        }
    }
}
