/*
 * Inflates a numeric keypad and turns each tap into a key string that is passed, together with the
 * target EditText, to KeyboardListener.onKeyInput. It keeps no text of its own, so the listener
 * decides how the field changes. The close key dismisses the popup through PopupHelper and then
 * calls onClose, and confirm calls onConfirm. createView must run first to wire the buttons, and
 * setInputField and setListener should be called before any tap.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.PopupHelper;

public class NumberKeyboard implements View.OnClickListener {
	private LinearLayout rootView = null;
	private KeyboardListener listener = null;
	private EditText inputField = null;

	public void setInputField(EditText inputField) {
		this.inputField = inputField;
	}

	public void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public View createView(LayoutInflater inflater, ViewGroup parent) {
		rootView = (LinearLayout) inflater.inflate(R.layout.qs_m_number_keyboard_l,
				parent, false);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_close)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_000)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_001)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_002)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_003)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_004)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_005)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_006)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_007)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_008)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_009)).setOnClickListener(this);
		((ImageButton) rootView.findViewById(R.id.qs_number_keyboard_010)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_020)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.qs_number_keyboard_030)).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {

		// Stays null for an id that no branch matches, and onKeyInput is then called with a null
		// key.
		String key = null;
		if (v.getId() == R.id.qs_number_keyboard_close) {
			// The popup is dismissed even when no listener is set; onClose runs after the
			// dismissal.
			PopupHelper.dismissPopup();
			if (listener != null) {
				listener.onClose();
			}
			return;
		} else if (v.getId() == R.id.qs_number_keyboard_000) {
			key = "0";
		} else if (v.getId() == R.id.qs_number_keyboard_001) {
			key = "1";
		} else if (v.getId() == R.id.qs_number_keyboard_002) {
			key = "2";
		} else if (v.getId() == R.id.qs_number_keyboard_003) {
			key = "3";
		} else if (v.getId() == R.id.qs_number_keyboard_004) {
			key = "4";
		} else if (v.getId() == R.id.qs_number_keyboard_005) {
			key = "5";
		} else if (v.getId() == R.id.qs_number_keyboard_006) {
			key = "6";
		} else if (v.getId() == R.id.qs_number_keyboard_007) {
			key = "7";
		} else if (v.getId() == R.id.qs_number_keyboard_008) {
			key = "8";
		} else if (v.getId() == R.id.qs_number_keyboard_009) {
			key = "9";
		} else if (v.getId() == R.id.qs_number_keyboard_010) {
			// Delete is reported as the word "back", not as a character, so listeners must check
			// for it before appending.
			key = "back";
		} else if (v.getId() == R.id.qs_number_keyboard_020) {
			if (listener != null) {
				listener.onConfirm();
			}
			return;
		} else if (v.getId() == R.id.qs_number_keyboard_030) {
			key = ".";
		}
		if (listener != null) {
			// inputField is passed as it is, so it is null if setInputField was never called.
			listener.onKeyInput(key, inputField);
		}
	}

	/**
	 * @ClassName: KeyboardListener
	 * @Description:键盘事件监听器
	 */
	public static interface KeyboardListener {
		/**
		 * key is one of "0" to "9", ".", "back", or null.
		 */
		public void onKeyInput(String key, EditText editText);
		public void onConfirm();
		public void onClose();
	}
}
