/*
 * Shows a dialog that offers to open the app's settings, with its title, message and button labels
 * taken from params. An empty or missing label falls back to a built-in default, and an empty
 * title is left out. The confirm button calls PermissionsUtil.gotoSetting, while cancel only
 * closes the dialog. No response is sent to the page.
 */
package com.minofen.finance.web.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.github.dfqin.grantor.PermissionsUtil;

public class ShowSettingDialogHandler extends BaseJsHandler {
    @Override
    protected void execute() {
    	// The activity is used both to build the dialog and, later inside the click listener, to
    	// open the settings, so it is kept final.
    	final Activity activity = ((Fragment) webHost).getActivity();
        String title = params.optString("title");
        String content = params.optString("content");
        String cancel = params.optString("cancel");
        String ensure = params.optString("ensure");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(!TextUtils.isEmpty(title)){
            builder.setTitle(title);
        }
        builder.setMessage(TextUtils.isEmpty(content)? "应用无法获取必要权限，是否去设置?":content);
		builder.setPositiveButton(TextUtils.isEmpty(ensure)? "确认":ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				PermissionsUtil.gotoSetting(activity);
			}
		});

        // A null listener makes the button only dismiss the dialog.
        builder.setNegativeButton(TextUtils.isEmpty(cancel)? "取消":cancel, null);
		AlertDialog dialog = builder.create();
        // A cancelable dialog can also be closed with the back button or an outside touch, without
        // either button running.
        dialog.setCancelable(true);
		dialog.show();


	}
}
