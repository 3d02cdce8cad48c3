/*
 * Shows whether the user has passed real-name verification, using app.constants.realNameVerified,
 * with matching text and icon. Tapping the row does nothing when verified. Otherwise it sets
 * FaceVerificationActivity.realNameFlow and opens AddCardActivity with the account phone number
 * and this class's name as the screen to return to.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;

/**
 * 实名认证
 */
public class SafetyRealActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout realNameLayout = null;
	private TextView stateText = null;
	private ImageView stateIcon = null;

	private AipApplication app;

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle(R.string.safety_real_title);
		app = (AipApplication) this.getApplication();

		realNameLayout = findViewById(R.id.safety_real_001);
		stateText = findViewById(R.id.safety_real_state_001);
		stateIcon = findViewById(R.id.safety_real_state_002);

		realNameLayout.setOnClickListener(this);

		// The flag is read once when the views are set up; the label and icon are not updated
		// again on this screen.
		if (app.constants.realNameVerified) {
	        // 已实名认证
			stateText.setText(getString(R.string.safety_state_label_01));
			stateIcon.setImageResource(R.drawable.safe_icon_succ);
		} else {
	        // 未实名认证
			stateText.setText(getString(R.string.safety_state_label_02));
			stateIcon.setImageResource(R.drawable.item_img);
		}

		realNameLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void initContentView() {
		this.setContentViewWithTitlebar(R.layout.activity_safety_real, 3);
	}
	@Override
	public void onClick(View v) {
		// Verified users get no action from the tap.
		if (app.constants.realNameVerified) {
	        // 已实名认证
			
		} else {
	        // 未实名认证
			FaceVerificationActivity.realNameFlow = true;
			Bundle bundle = new Bundle();
			bundle.putString("account", app.constants.phoneNumber);
			// The full class name is passed so the card flow can identify this screen under
			// "toBackActivity".
			bundle.putString("toBackActivity",SafetyRealActivity.class.getName());//传递界面
			this.startActivity4(AddCardActivity.class, bundle,false);
		}
	}

}
