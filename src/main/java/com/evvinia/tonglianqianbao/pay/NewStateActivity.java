package com.evvinia.tonglianqianbao.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.activity.BaseActivity;

/**
 * 手机绑定状态
 *
 */
public class NewStateActivity extends BaseActivity implements View.OnClickListener {

	private String type = null;
	private String state = null;
	private String phone = null;

	private TextView aount_textView = null;
	private ImageView state_imageView = null;
	private Button state_button = null;
	private LinearLayout ll_001 = null;
	private TextView user_name = null;
	private TextView content = null;


	@Override
	public void initLayout() {
		setContentView2(R.layout.activity_new_state, 3);
	}

	@Override
	public void initView() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			type = bundle.getString("type");
			state = bundle.getString("state");
			phone = bundle.getString("phone");
		}

		// The title is left empty for any type other than "0x004".
		String title = "";
		if("0x004".equals(type)) {
			title = "修改结果";
		}

		getTitlebar().setTitle(title);
		getTitlebar().getLeftBtn().setVisibility(View.GONE);

        aount_textView = (TextView) findViewById(R.id.ime_new_state_amount);
		state_imageView = (ImageView) findViewById(R.id.ime_new_state_iv);
		// Only state "1" shows the success icon; any other value, including null, shows the
		// failure icon.
		if("1".equals(state)){
			state_imageView.setImageResource(R.drawable.com_icon_succ_clgreen);
		}
		else{
			state_imageView.setImageResource(R.drawable.com_icon_failure);
		}
        state_button = (Button) findViewById(R.id.new_state_btn);
		state_button.setOnClickListener(this);
        ll_001 = (LinearLayout) findViewById(R.id.ime_new_state_ll_001);
        content = (TextView) findViewById(R.id.ime_new_state_content);
        user_name = (TextView) findViewById(R.id.ime_new_state_account);

		// For "0x004", the details block is shown only on success. Any state other than "1" or "2"
		// leaves the texts from the layout.
		if("0x004".equals(type)) {
			if("1".equals(state)){
				ll_001.setVisibility(View.VISIBLE);
                aount_textView.setText("重绑手机成功!");
                user_name.setText("当前绑定手机为:" + PhoneUtil.maskPhone(phone));
                content.setText("为了您的账户安全，请点击\"确认\"按钮重新登录!");
			}else if("2".equals(state)){
                aount_textView.setText("重绑手机失败!");
            }
		}

	}

    /**
     * Left empty so the back key does nothing. The title bar's back button is also hidden, so the
     * only way out is the confirm button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.new_state_btn:
                //重新登录
                CommonUtils.setPrefString(NewStateActivity.this, "password", "");
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every existing activity in the task,
                // leaving the login screen as the only one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
		}
	}
    
           
}
