/*
 * Shows one row that, when tapped, opens PayPasswordActivity. The bundle carries
 * NewPhoneActivity's class name under "toGoActivity" along with a type extra, so changing the
 * bound phone starts from the pay-password screen.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.activity.BaseActivity;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout phoneRow = null;
	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_bind_phone, 3);
	}

	@Override
	public void initExtra() {
		getTitlebar().setTitle(R.string.bind_phone_title);
		
		phoneRow = findViewById(R.id.bind_phone_001);
		phoneRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.bind_phone_001){
			Bundle bundle = new Bundle();
			bundle.putString("toGoActivity", NewPhoneActivity.class.getName());
			bundle.putString("type", "");
			openActivity(PayPasswordActivity.class, bundle, false);
		}
	}

}
