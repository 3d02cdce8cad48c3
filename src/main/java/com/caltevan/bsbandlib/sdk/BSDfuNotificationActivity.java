/*
 * Activity with no screen of its own: it always finishes in onCreate, and when it is the root of
 * its task it first starts the root activity registered with BSBandSDKManager in a new task, if
 * one is registered.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BSDfuNotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            final Class<?> parentActivity = BSBandSDKManager.getRootActivity();
            if (parentActivity != null) {
                final Intent parentIntent = new Intent(this, parentActivity);
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(parentIntent);
            }
        }
        finish();
    }
}
