/*
 * Adds a title text view and a container for setting rows to the rotatable layout. Both are looked
 * up by resource name in the host application's package once inflation finishes, so subclasses can
 * fill them afterwards.
 */
package com.zaltevio.camerasdk.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevio.face.utilities.utils.ResourceGetter;

public abstract class CameraSettingsView extends RotatableLayout {
    protected ViewGroup settingList;
    protected TextView title;
    private String packageName;

    public CameraSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        packageName = context.getPackageName();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids are resolved by name under the package saved in the constructor, so the host
        // app's layout must define both.
        title = findViewById(ResourceGetter.getResourceIdByName(this.packageName, "id", "yitu_camera_title"));
        settingList = findViewById(ResourceGetter.getResourceIdByName(this.packageName, "id", "yitu_camera_settingList"));
    }
}
