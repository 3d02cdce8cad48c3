/*
 * Base activity for screens to extend. It drops the window title, reuses a single Toast, and on
 * teardown sets the destroyed flag and hides the soft keyboard. A startActivity that finds no
 * matching activity shows a toast instead of crashing.
 */
package com.minofen.finance.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Activity基类
 */
public class BaseActivity2 extends Activity {

    protected int counter = 0;

    protected boolean destroyed;

    /**
     * Created by the first showToast and reused after that, so a new message replaces the text on
     * screen instead of queueing behind it.
     */
    Toast toast;

    protected void hideKeyboard() {
        // The first child of the content frame supplies the window token; before any content is
        // set it is null and nothing happens.
        View view = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showToast(String message) {
        // Null or empty messages are dropped; the others show for LENGTH_LONG.
        if (!TextUtils.isEmpty(message)) {
            showToast(message, Toast.LENGTH_LONG);
        }
    }

    protected void showToast(String message, int duration) {
        // same toast
        if (toast == null) {
            toast = Toast.makeText(this, message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so subclasses call
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("打开页面出错");
        }
    }

}
