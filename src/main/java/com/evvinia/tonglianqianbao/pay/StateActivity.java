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
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机绑定状态, and the result page of the recharge, cash out and top-up flows (type, amount in fen, state)
 *
 */
public class StateActivity extends BaseActivity implements View.OnClickListener {

	private static final Map<String, String> TRADE_NAMES = new HashMap<String, String>();
	static {
		TRADE_NAMES.put("1", "充值");
		TRADE_NAMES.put("2", "提现");
		TRADE_NAMES.put("10004", "手机充值");
		TRADE_NAMES.put("10006", "流量充值");
		TRADE_NAMES.put("10008", "健康卡充值");
		TRADE_NAMES.put("10009", "缴费");
		TRADE_NAMES.put("10011", "加油卡充值");
	}

	private String type = null;
	private String state = null;
	private String phone = null;
	private String amount = null;

	private TextView aount_textView = null;
	private ImageView state_imageView = null;
	private Button state_button = null;
	private LinearLayout ll_001 = null;
	private TextView user_name = null;
	private TextView content = null;


	@Override
	public void initCommon() {
		setContentView2(R.layout.activity_new_state, 3);
	}

	@Override
	public void initExtra() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			type = bundle.getString("type");
			state = bundle.getString("state");
			phone = bundle.getString("phone");
			amount = bundle.getString("amount");
		}

		// The title is left empty for a type that is neither "0x004" nor a trade type.
		String title = "";
		if("0x004".equals(type)) {
			title = "修改结果";
		} else if (TRADE_NAMES.containsKey(type)) {
			title = TRADE_NAMES.get(type) + "结果";
		}

		getTitlebar().setTitle(title);
		getTitlebar().getLeftBtn().setVisibility(View.GONE);

        aount_textView = findViewById(R.id.ime_new_state_amount);
		state_imageView = findViewById(R.id.ime_new_state_iv);
		// Only state "1" shows the success icon; any other value, including null, shows the
		// failure icon.
		if("1".equals(state)){
			state_imageView.setImageResource(R.drawable.com_icon_succ_clgreen);
		}
		else{
			state_imageView.setImageResource(R.drawable.com_icon_failure);
		}
        state_button = findViewById(R.id.new_state_btn);
		state_button.setOnClickListener(this);
        ll_001 = findViewById(R.id.ime_new_state_ll_001);
        content = findViewById(R.id.ime_new_state_content);
        user_name = findViewById(R.id.ime_new_state_account);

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
		} else if (TRADE_NAMES.containsKey(type)) {
			aount_textView.setText(TRADE_NAMES.get(type) + ("1".equals(state) ? "成功 " : "失败 ")
					+ MoneyFormat.fenToYuan(amount) + "元");
			state_button.setText("完成");
		}

	}

    /**
     * Left empty so the back key does nothing. The title bar's back button is also hidden, so the
     * only way out is the confirm button (which only ends this page for a trade type).
     */
    @Override
    public void onBackPressed() {

    }

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.new_state_btn:
                if (TRADE_NAMES.containsKey(type)) {
                    finish();
                    break;
                }
                //重新登录
                CommonUtils.setPrefString(StateActivity.this, "password", "");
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
