/*
 * Shows the text passed in the result extra, titled as a scan result, or as a project description
 * when the static isProjectDesc flag was set before launch.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.os.Bundle;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 扫描结果
 */
public class ScanningResultActivity	extends BaseActivity {

	public static boolean isProjectDesc = false;	// 是否显示为项目说明
	
	private String resultText = null;				// 扫描结果
	private TextView tvResult = null;

	@Override
	public void initContentView() {

		setContentViewWithTitlebar(R.layout.activity_scanning_result, 3);

	}

	@Override
	public void setUpViews() {
		if(isProjectDesc) {
			getTitlebarView().setTitle("项目说明");
			// The flag is one-shot and is cleared here, so the next launch reverts to the scan
			// title.
			isProjectDesc = false;
		} else {
			getTitlebarView().setTitle("扫描结果");
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, resultText stays null and the view shows no text.
			resultText = bundle.getString("result");
		}

		tvResult = findViewById(R.id.scanning_result_tv);
		tvResult.setText(resultText);
	}

}
