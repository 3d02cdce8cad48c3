/*
 * A WebView subclass that applies one fixed setup whichever of its three constructors runs.
 * Settings go through the overridable configureSettings, a few named JavaScript interfaces are
 * removed, downloads are handed to another app as a view intent, and remote debugging is switched
 * on in debug builds. Both loadUrl overloads turn a null or empty URL into an empty string before
 * calling WebView, and only the first one logs. Child views are removed when the view leaves its
 * window.
 */
package com.minofen.finance.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.minofen.finance.core.AppHelper;
import com.minofen.finance.core.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        initWebView();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so both come back as "". Any other string is
     * returned unchanged, which means loadUrl never passes null on to WebView.
     */
    private String nonNullString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    private void initWebView() {
        // configureSettings is protected. A subclass override therefore runs here, from inside
        // this constructor, before the subclass's own field initializers have run.
        configureSettings(getSettings());
        // Scrollbars overlay the content
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // removeJavascriptInterface was added in API level 11, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download is not fetched here. The URL goes in an ACTION_VIEW intent to
                // whichever app handles it, and the user agent, content disposition, MIME type and
                // length are ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });

        // Enable remote WebView debugging in debug mode
        if (AppHelper.isDebug()) {
            try {
                // The static setter is looked up by reflection, so on platforms without it
                // getMethod throws and the catch leaves debugging off. invoke gets null as its
                // target because the method is static.
                Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                method.invoke(null, Boolean.TRUE);
            } catch (Exception ignored) {
                // do nothing
            }
        }
    }

    /**
     * Called once during construction. A subclass override that does not call super loses every
     * setting below.
     */
    protected void configureSettings(WebSettings settings) {
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setSaveFormData(true);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getDatabasePath("databases").getAbsolutePath());

        // Avoid cached page
        settings.setAppCacheEnabled(false);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath() + "/webview");

        // Setup Geolocation
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The platform's default agent string is kept, and " zaf_sdk/1.0" is appended after a
        // space.
        settings.setUserAgentString(settings.getUserAgentString() + " zaf_sdk/1.0");
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void loadUrl(String url) {
        // Only this overload logs, and it logs the URL as passed in, before null is replaced.
        Logger.debug("Load URL : " + url);
        super.loadUrl(nonNullString(url));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(nonNullString(url), additionalHttpHeaders);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the child views are detached when the view leaves the window; the WebView itself is
        // not destroyed here.
        removeAllViews();
    }
}
