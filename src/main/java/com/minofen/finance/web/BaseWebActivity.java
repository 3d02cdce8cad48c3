/*
 * Hosts a web page fragment. On create it sets the layout, finds the WebPageView fragment and
 * loads the URL passed under the "url" intent extra. Back presses step through the page's history
 * first and close the activity only when there is nothing to go back to. Activity results are
 * routed to callbacks registered by request code, and each callback is removed when it fires.
 */
package com.minofen.finance.web;

import android.content.Intent;
import android.os.Bundle;

import com.minofen.finance.R;
import com.minofen.finance.base.BaseActivity2;

import java.util.HashMap;

public class BaseWebActivity extends BaseActivity2 {
    protected WebPageView webFragment;
    /**
     * Static, so it is shared by every instance of this activity; registering a second callback
     * for the same request code replaces the first.
     */
    private static HashMap<Integer, ActivityResultCallback> activityCallbacks = new HashMap<>();

    public void addResultCallback(int requestCode, ActivityResultCallback callback) {
        if (callback == null) {
            return;
        }
        activityCallbacks.put(requestCode, callback);
    }

    protected void loadUrlFromIntent() {
        Intent i = getIntent();
        String url = i.getStringExtra("url");
        webFragment.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // remove makes each callback one-shot, and a result whose code has no callback is passed
        // only to super.
        ActivityResultCallback callback = activityCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        boolean back = webFragment.goBack();
        if (!back) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_activity_web);
        // The layout must declare this fragment with the id fragment, because loadUrlFromIntent on
        // the next line uses it immediately.
        webFragment = (WebPageView) getFragmentManager().findFragmentById(R.id.fragment);
        loadUrlFromIntent();
    }

}
