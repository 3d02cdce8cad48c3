/*
 * Shows the video approval screen, whose next button opens YTHTActivity with the integer extra
 * action set to 1.
 */
package com.calvonix.activity.open;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class VideoApproveActivity extends BaseActivity {

	private Button nextButton;

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		setContentView(resourceHelper.getLayoutId("zt_open_activity_video_approve"));
		initViews();
		bindListeners();
	}

	private void initViews() {
		nextButton = findViewById(resourceHelper.getViewId("button_VideoApprove_next"));
	}

	private void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception thrown while starting the activity is caught and reported with a
				// long toast, so the screen keeps running.
				try{
					Intent intent = new Intent();
					intent.setClass(activity, YTHTActivity.class);
					intent.putExtra("action",1);
					startActivity(intent);
					
				}catch(Exception e){
					Toast.makeText(activity, "您没有获取拍照权限", Toast.LENGTH_LONG).show();
				}

			}
		});
	}
}
