// Stand-in for JPush's cn.jpush.android.api.JPluginPlatformInterface (not served by any registry reached here).
// It links vendor push channels to the activity's lifecycle; there are no vendor channels here.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
