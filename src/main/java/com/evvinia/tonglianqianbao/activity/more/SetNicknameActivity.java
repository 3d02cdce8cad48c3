/*
 * Edits the nickname. The field starts with the cached nickname, a TextWatcher cuts input that
 * exceeds a weighted length of 30, and a tap sends the trimmed text with the user id. A successful
 * "resetnickname" response copies the same trimmed text into the shared constants and closes the
 * screen; failures show the server message.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * 设置 > 账户管理 >设置昵称
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener,ApiCallback {

	private AipApplication app;

	private EditText et_set_nickname_scanner = null;
	private Button complete_btn = null;

	@Override
	public void initContentView() {
		// 设置Activity视图
		this.setContentViewWithTitlebar(R.layout.activity_set_nickname,3);
	}
	
	@Override
	public void setUpViews() {
		// 设置标题
		this.getTitlebarView().setTitle(R.string.set_nickname_title);
		app = (AipApplication)getApplication();
		// 监听
		et_set_nickname_scanner = this.findViewById(R.id.et_set_nickname_scanner);
		et_set_nickname_scanner.addTextChangedListener(nicknameWatcher);
		complete_btn = this.findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		//设置已经存在昵称
		et_set_nickname_scanner.setText(ObjectUtils.isEmpty(app.constants.nickName) ? "" : app.constants.nickName);     
		//显示软键盘
		KeyboardPopupHelper.showKeyboard(et_set_nickname_scanner, activity);
	}

	@Override
	public void onClick(View v) {
		// The empty check runs on the untrimmed text, while the value sent is trimmed.
		if (ObjectUtils.isEmpty(et_set_nickname_scanner.getText())) {
			//提示至输入昵称
			showShortToast("请输入昵称");
			//显示软键盘
			KeyboardPopupHelper.showKeyboard(et_set_nickname_scanner, activity);
		} else {
			JsonObject json = new JsonObject();
			//设置参数
			json.put("userId", app.constants.userId);
			json.put("nickName", CommonUtils.getTrimmedText(et_set_nickname_scanner));
			// 网络交易
			WalletApi.invokeR1008_1003_04(activity, json, new ActionResponseHandler(this, "resetnickname"));
		}
	}

	/**
	 * 字数限制：汉字（UTF-8下3字节）计2，其他字符计1，总计不超过30
	 */
	TextWatcher nicknameWatcher = new TextWatcher() {
		// Keeps the text from onTextChanged so afterTextChanged can compare it with its truncated
		// form.
		private String lastStr;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 获得改变后的String
			lastStr = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String currentStr = truncateToLimit(lastStr);
			// The setText below re-enters this watcher; the new text already fits, so the second
			// pass finds no difference and does not call setText again.
			if (!lastStr.equals(currentStr)) {
				//显示提示信息
				showShortToast("字数已超过限制！");
				// 给EditView设置过滤处理后的文字
				et_set_nickname_scanner.setText(currentStr);
				// 焦点放在最后
				et_set_nickname_scanner.setSelection(lastStr.length());
			}
		}
		
		/**
		 *  截取不超过限制字数的字符串（汉字计2，其他字符计1，上限30）
		 */
		private String truncateToLimit(String str) {
			// Weighted count: a character taking 3 bytes in UTF-8 adds 2, any other adds 1.
			// Fifteen such characters reach exactly 30 and are kept; 29 letters followed by one of
			// them reach 31, so the string is cut back to the 29 letters.
			int count = 0;
			for (int i = 0; i < str.length(); i++) {
				String mid = str.substring(i, i + 1);
				try {
					if (mid.getBytes("utf-8").length == 3) {
						count += 2;// 中文为两个字符
					} else {
						count += 1;// 字母数字为一个字符
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (count > 30) {
					// Returns the prefix before the character that pushed the count past 30.
					return str.substring(0, i);// 截取指定位置的字符串
				}
			}
			return str;
		}
	};
	
	@Override
	public void onSuccess(JsonObject json, String action) {
		// The cached nickname is what setUpViews fills in the next time this screen opens.
		if("resetnickname".equals(action)){
			// 更新昵称
			app.constants.nickName = CommonUtils.getTrimmedText(et_set_nickname_scanner);
			showShortToast("昵称修改成功");
			finish();
		}
	}

	@Override
	public void onFailure(JsonObject json, String action) {
		CustomDialog.showMessage(activity,json.getString("message"));
	}

	@Override
	public void onResponse(String errorMsg) {
		// 显示超时消息
		showShortToast(getString(R.string.cancel));
	}
	
	@Override
	public void onRequestStart() {
		this.showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		this.dismissLoadingDialog();
	}
}
