/*
 * Wraps one text box for a verification code typed through the app's popup number keyboard. Taps
 * and focusInput open the keyboard aimed at the box, keys reach onKeyInput and edit its text, and
 * confirm checks that the box is non-empty before dismissing the popup and calling onComplete. The
 * activity from setActivity is passed to every keyboard call and to the error toast.
 */
package com.evvinia.tonglianqianbao.common.password;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.fragment.NumberKeyboard;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.utils.ObjectUtils;

public class IMEEditText extends LinearLayout implements View.OnClickListener, NumberKeyboard.KeyboardListener {
	private LinearLayout container = null;
	private ValueListener listener = null;
	private EditText inputBox = null;
	private Activity activity = null;
	public IMEEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public IMEEditText(Context context) {
		super(context);
		init(context);
	}
	public IMEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public void setListener(ValueListener listener) {
		this.listener = listener;
	}
	public void focusInput() {
		KeyboardPopupHelper.showNumberKeyboard(activity, inputBox, this);
	}
	public void clearInput() {
		inputBox.setText("");
	}
	/**
	 * Returns the typed text; when it is empty, it reopens the keyboard on the box and throws with
	 * a prompt message instead.
	 */
	public String getValue() throws Exception {
		if (ObjectUtils.isEmpty(inputBox.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, inputBox, this);
			throw new Exception("请输入验证码");
		}
		return inputBox.getText().toString();
	}
	/**
	 * Runs from each constructor, before setActivity can be called; inflates R.layout.ime_edittext
	 * into this layout and routes the single box's clicks here.
	 */
	private void init(Context context) {
		// this is the container
		this.setShowDividers(SHOW_DIVIDER_NONE);
		this.setOrientation(LinearLayout.HORIZONTAL);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ime_edittext, this);
		FontUtils.applyFont(activity, container, "font/scyahei.ttf");
		// add boxes
		inputBox = container.findViewById(R.id.ime_edittext_001);
		inputBox.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only inputBox registers this listener, so the cast holds.
		EditText focusedBox = (EditText) v;
		KeyboardPopupHelper.showNumberKeyboard(activity, focusedBox, this);
	}
	/**
	 * Dots are dropped, back removes the last character wherever the cursor is, and other keys go
	 * in at the cursor. Example: text 123 with the cursor after 1 and key 9 gives 1923; back then
	 * gives 192.
	 */
	@Override
	public void onKeyInput(String key, EditText focusedBox) {
		if (".".equals(key)) {
			// 验证码框，没点号
			return;
		}
		// 获取光标的位置
		int index = focusedBox.getSelectionStart();
		// 获取原先的内容
		Editable editable = focusedBox.getText();
		if ("back".equals(key)) {
			// 回格，删除最后一个字符
			String str = editable.toString();
			if (!ObjectUtils.isEmpty(str)) {
				editable.delete(str.length() - 1, str.length());
			}
		} else {
			// 非回格，插入到光标位置
			editable.insert(index, key);
		}
	}
	@Override
	public void onClose() {
	}
	/**
	 * If the box is empty, validate throws, the popup stays open and the message shows as a toast;
	 * only a filled box dismisses the popup and notifies the listener.
	 */
	@Override
	public void onConfirm() {
		try {
			validate(true);
		} catch (Exception ex) {
			Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		PopupHelper.dismissPopup();
		if (null != listener) {
			listener.onComplete();
		}
	}
	/**
	 * With required true, an empty box reopens the keyboard and throws; with false it never
	 * throws.
	 */
	private void validate(boolean required) throws Exception { // 在这里做判空校验
		if (required && ObjectUtils.isEmpty(inputBox.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, inputBox, this);
			throw new Exception("请输入验证码");
		}
	}
	public static interface ValueListener {
		void onComplete();
	}
}
