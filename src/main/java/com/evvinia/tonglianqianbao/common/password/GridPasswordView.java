/*
 * Lays out six single-character boxes that collect a six-digit PIN, masked, from the app's popup
 * number keyboard. A tap, a key or a confirm each sends the keyboard helper one box as its target.
 * setSelected records that box and repaints the highlight. Keys fill the selected box and move to
 * the next one, backspace clears the nearest filled box to the left, and confirm or a key in the
 * sixth box reports onComplete or onIncomplete to the listener. Every keyboard call passes the
 * activity given to setActivity.
 */
package com.evvinia.tonglianqianbao.common.password;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.fragment.NumberKeyboard;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class GridPasswordView extends LinearLayout implements View.OnClickListener, NumberKeyboard.KeyboardListener {
	/**
	 * Display glyph handed to MaskTransformationMethod; each typed digit is drawn as this
	 * character.
	 */
	private final String mask = "●";
	private LinearLayout container = null;
	private PasswordListener listener = null;
	private EditText box1 = null;
	private EditText box2 = null;
	private EditText box3 = null;
	private EditText box4 = null;
	private EditText box5 = null;
	private EditText box6 = null;
	private Activity activity = null;
	private MaskTransformationMethod maskTransform = null;
	/**
	 * Boxes in left-to-right order, filled in init; the index lookups below rely on positions 0 to
	 * 5 matching password_001 to password_006.
	 */
	private List<EditText> boxes = new ArrayList<EditText>();
	/**
	 * Box last passed to setSelected; onClick reopens the keyboard on this box rather than on the
	 * tapped one.
	 */
	private EditText focusedBox = null;
	/**
	 * Maps the box that just took a key to its position and selects the box one to the right. The
	 * sixth box maps to 4 rather than 5, so after the last digit the selection stays on the sixth
	 * box (4 + 1 = 5) and get never runs past the end of boxes.
	 */
	private void focusNext(int preBoxId) {
		if (preBoxId == R.id.password_006) {
			index = 4;
		} else if (preBoxId == R.id.password_005) {
			index = 4;
		} else if (preBoxId == R.id.password_004) {
			index = 3;
		} else if (preBoxId == R.id.password_003) {
			index = 2;
		} else if (preBoxId == R.id.password_002) {
			index = 1;
		} else if (preBoxId == R.id.password_001) {
			index = 0;
		}
		EditText newFocusBox = boxes.get(index + 1);
		KeyboardPopupHelper.showNumberKeyboard(activity, newFocusBox, this);
		setSelected(newFocusBox);
	}

	/**
	 * Selects the box with the given id itself, unlike focusNext, which moves one past it;
	 * checkAndFocus uses it to send the user back to the first empty box.
	 */
	private void focusBox(int preBoxId) {
		if (preBoxId == R.id.password_006) {
			index = 5;
		} else if (preBoxId == R.id.password_005) {
			index = 4;
		} else if (preBoxId == R.id.password_004) {
			index = 3;
		} else if (preBoxId == R.id.password_003) {
			index = 2;
		} else if (preBoxId == R.id.password_002) {
			index = 1;
		} else if (preBoxId == R.id.password_001) {
			index = 0;
		}
		EditText newFocusBox = boxes.get(index);
		KeyboardPopupHelper.showNumberKeyboard(activity, newFocusBox, this);
		setSelected(newFocusBox);
	}
	/**
	 * Position shared by focusNext, focusBox and handleBackspace; each overwrites it before use,
	 * and an id matching no box leaves the previous value in place.
	 */
	int index = -1;
	public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public GridPasswordView(Context context) {
		super(context);
		init(context);
	}
	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public void setListener(PasswordListener listener) {
		this.listener = listener;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Starts input by opening the keyboard on the first box and highlighting it.
	 */
	public void focusFirst() {
		KeyboardPopupHelper.showNumberKeyboard(activity, boxes.get(0), this);
		setSelected(boxes.get(0));
	}
	/**
	 * Empties all six boxes but leaves the highlight and focusedBox unchanged, so a later tap
	 * reopens the keyboard on the box selected before.
	 */
	public void clearAll() {
		box1.setText("");
		box2.setText("");
		box3.setText("");
		box4.setText("");
		box5.setText("");
		box6.setText("");
	}
	/**
	 * Clears focus on the six inner boxes; the superclass clearFocus is not called.
	 */
	@Override
	public void clearFocus() {
		box1.clearFocus();
		box2.clearFocus();
		box3.clearFocus();
		box4.clearFocus();
		box5.clearFocus();
		box6.clearFocus();
	}
	/**
	 * Checks boxes left to right; the first empty one gets the keyboard and the highlight, and an
	 * exception with a prompt message is thrown that callers can show via getMessage. With every
	 * box filled, the six texts are joined, e.g. 1,2,3,4,5,6 gives 123456.
	 */
	public String getPassword() throws Exception {
		if (ObjectUtils.isEmpty(box1.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box1, this);
			setSelected(boxes.get(0));
			throw new Exception("请输入密码");
		} else if (ObjectUtils.isEmpty(box2.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box2, this);
			setSelected(boxes.get(1));
			throw new Exception("请输入密码");
		} else if (ObjectUtils.isEmpty(box3.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box3, this);
			setSelected(boxes.get(2));
			throw new Exception("请输入密码");
		} else if (ObjectUtils.isEmpty(box4.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box4, this);
			setSelected(boxes.get(3));
			throw new Exception("请输入密码");
		} else if (ObjectUtils.isEmpty(box5.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box5, this);
			setSelected(boxes.get(4));
			throw new Exception("请输入密码");
		} else if (ObjectUtils.isEmpty(box6.getText().toString())) {
			KeyboardPopupHelper.showNumberKeyboard(activity, box6, this);
			setSelected(boxes.get(5));
			throw new Exception("请输入密码");
		}
		return box1.getText().toString() + box2.getText().toString() + box3.getText().toString()
				+ box4.getText().toString() + box5.getText().toString() + box6.getText().toString();
	}
	/**
	 * Runs from each constructor, before setActivity can be called. Inflates R.layout.password
	 * into this layout, finds the six boxes, masks them, routes their clicks here and lists them
	 * in left-to-right order.
	 */
	private void init(Context context) {
		// this is the container
		this.setShowDividers(SHOW_DIVIDER_NONE);
		this.setOrientation(LinearLayout.HORIZONTAL);
		maskTransform = new MaskTransformationMethod(mask);
		// Inflating with this as root attaches the layout and returns the root, so container is
		// this view itself.
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.password, this);
		FontUtils.applyFont(activity, container, "font/scyahei.ttf");
		// add boxes
		box1 = container.findViewById(R.id.password_001);
		box2 = container.findViewById(R.id.password_002);
		box3 = container.findViewById(R.id.password_003);
		box4 = container.findViewById(R.id.password_004);
		box5 = container.findViewById(R.id.password_005);
		box6 = container.findViewById(R.id.password_006);
		// One shared transformation object serves all six boxes, since it holds only the mask.
		box1.setTransformationMethod(maskTransform);
		box2.setTransformationMethod(maskTransform);
		box3.setTransformationMethod(maskTransform);
		box4.setTransformationMethod(maskTransform);
		box5.setTransformationMethod(maskTransform);
		box6.setTransformationMethod(maskTransform);
		box1.setOnClickListener(this);
		box2.setOnClickListener(this);
		box3.setOnClickListener(this);
		box4.setOnClickListener(this);
		box5.setOnClickListener(this);
		box6.setOnClickListener(this);
		boxes.add(box1);
		boxes.add(box2);
		boxes.add(box3);
		boxes.add(box4);
		boxes.add(box5);
		boxes.add(box6);
	}
	/**
	 * Whichever box is tapped, the keyboard reopens on the box already selected, or on the first
	 * box before any selection, so entry stays left to right.
	 */
	@Override
	public void onClick(View v) {
		if (null == focusedBox) {
			focusedBox = boxes.get(0);
		}
		KeyboardPopupHelper.showNumberKeyboard(activity, focusedBox, this);
		setSelected(focusedBox);
	}
	/**
	 * Walks back from the source box, clears the nearest filled box and selects that cleared box.
	 * Example: boxes 1-3 filled and box 4 selected. Box 4 is empty, so box 3 is cleared and box 3
	 * is selected.
	 */
	private void handleBackspace(int srcBoxId) {
		if (srcBoxId == R.id.password_006) {
			index = 5;
		} else if (srcBoxId == R.id.password_005) {
			index = 4;
		} else if (srcBoxId == R.id.password_004) {
			index = 3;
		} else if (srcBoxId == R.id.password_003) {
			index = 2;
		} else if (srcBoxId == R.id.password_002) {
			index = 1;
		} else if (srcBoxId == R.id.password_001) {
			index = 0;
		}
		// Starts at the source box itself, so a filled selected box is cleared in place, e.g. box
		// 6 holding a digit is emptied and stays selected.
		for (int i = index; i >= 0; i--) {
			EditText box = boxes.get(i);
			if (!ObjectUtils.isEmpty(box.getText().toString())) {
				box.setText("");
				// The cleared box is selected, so the next key refills it.
				EditText newFocusBox = boxes.get(i);
				KeyboardPopupHelper.showNumberKeyboard(activity, newFocusBox, this);
				setSelected(newFocusBox);
				return;
			}
			// The box was empty, so keep walking left. The first box is the final stop.
			if (i == 0) {
				EditText newFocusBox = boxes.get(0);
				KeyboardPopupHelper.showNumberKeyboard(activity, newFocusBox, this);
				setSelected(newFocusBox);
				break;
			} else {
				// Moves the keyboard target one box left without repainting the highlight; the
				// next pass decides whether that box gets cleared.
				EditText newFocusBox = boxes.get(i - 1);
				KeyboardPopupHelper.showNumberKeyboard(activity, newFocusBox, this);
			}
		}
	}
	/**
	 * Every box gets the normal background first and then the chosen one gets the focused
	 * background, so exactly one box shows as selected.
	 */
	private void setSelected(EditText newFocusBox) {
		focusedBox = newFocusBox;
		for (int i = 0; i < boxes.size(); i++) {
			EditText box = boxes.get(i);
			box.setBackgroundResource(R.drawable.password_edittext_normal);
		}
		newFocusBox.setBackgroundResource(R.drawable.password_edittext_focused);
	}
	/**
	 * Handles a key from the popup for the box it targets. Back goes to handleBackspace, and any
	 * other key replaces that box's text and moves on; a key in the sixth box also runs
	 * checkAndFocus, which can finish the entry.
	 */
	@Override
	public void onKeyInput(String key, EditText focusedBox) {
		if (".".equals(key)) {
			// 密码框，不能输入点号
			return;
		}
		int boxId = focusedBox.getId();
		if ("back".equals(key)) {
			handleBackspace(boxId);
		} else {
			// setText replaces the whole content, so each box holds at most one key.
			focusedBox.setText(key);
			focusNext(boxId);
			// focusNext has already kept the selection on box six; checkAndFocus then either
			// completes or jumps back to the first gap.
			if (boxId == R.id.password_006) {
				checkAndFocus();
			}
		}
	}
	/**
	 * Closing the keyboard does nothing here; the entered digits stay.
	 */
	@Override
	public void onClose() {
	}
	@Override
	public void onConfirm() {
		checkAndFocus();
	}
	/**
	 * Finds the leftmost empty box; if there is one it is selected and onIncomplete fires,
	 * otherwise the popup is dismissed and onComplete fires. Example: boxes 1 to 4 and 6 filled
	 * with box 5 empty selects box 5 and reports incomplete. With no listener set, only the focus
	 * change or dismissal happens.
	 */
	private void checkAndFocus() {
		if (ObjectUtils.isEmpty(box1.getText().toString())) {
			focusBox(R.id.password_001);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else if (ObjectUtils.isEmpty(box2.getText().toString())) {
			focusBox(R.id.password_002);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else if (ObjectUtils.isEmpty(box3.getText().toString())) {
			focusBox(R.id.password_003);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else if (ObjectUtils.isEmpty(box4.getText().toString())) {
			focusBox(R.id.password_004);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else if (ObjectUtils.isEmpty(box5.getText().toString())) {
			focusBox(R.id.password_005);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else if (ObjectUtils.isEmpty(box6.getText().toString())) {
			focusBox(R.id.password_006);
			if (null != listener) {
				listener.onIncomplete();
			}
		} else {
			PopupHelper.dismissPopup();
			if (null != listener) {
				listener.onComplete();
			}
		}
	}
	/**
	 * Callback fired by checkAndFocus: onComplete once all six boxes hold a key, onIncomplete when
	 * a check finds an empty box.
	 */
	public static interface PasswordListener {
		void onComplete();
		void onIncomplete();
	}
}
