/*
 * Keeps one PopupWindow in a static field that every caller shares, so creating a popup replaces
 * the previous reference, and every show, dismiss or status call acts on the latest one. Callers
 * build it with createPopup, show it plainly or dimmed, and close it with dismissPopup.
 */
package com.evvinia.tonglianqianbao.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evvinia.tonglianqianbao.R;

/**
 * PopupWindow 创建及显示帮助类
 * 
 */
public class PopupHelper {
	// 弹出框
	private static PopupWindow popupWindow = null;
	
	/** 创建PopupWindow，需要提供一个 根布局 */
	public static PopupWindow createPopup(View contentView) {
		// Transparent background and no focus, so the activity underneath keeps key and input
		// focus; outside touch is off in this overload.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 允许操作其他窗口
		popupWindow.setFocusable(false);
		popupWindow.update();
		return popupWindow;
	}
	
	/**
	 * Same as above with a caller-chosen width, and outside touch is on.
	 */
	public static PopupWindow createPopup(View contentView,int width) {
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow = new PopupWindow(contentView,width,LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 允许操作其他窗口
		popupWindow.setFocusable(false);
		popupWindow.update();
		return popupWindow;
	}

	/** 显示 */
	public static void showPopupAtLocation(View parent, int gravity, int x, int y) {
		// Does nothing if no popup has been created.
		if(popupWindow != null)
			popupWindow.showAtLocation(parent, gravity, x, y);
	}
	
	public static void showPopupDimmed(View parent, int gravity, int x, int y, final Activity activity) {
		if(popupWindow != null){
			// Background and outside touch are changed before showing, and the focused view's soft
			// keyboard is hidden first.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && activity.getCurrentFocus() != null) {
				if (activity.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			popupWindow.showAtLocation(parent, gravity, x, y);
			final WindowManager.LayoutParams param = activity.getWindow().getAttributes();
			// Dims the activity window to 0.7 alpha; the dismiss listener restores 1, so the
			// dimming lasts as long as the popup.
			param.alpha = 0.7f;
			activity.getWindow().setAttributes(param);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams param = activity.getWindow().getAttributes();
					param.alpha = 1f;
					activity.getWindow().setAttributes(param);
				}
			});
		}
	}

	public static void dismissPopup() {
		try {
			// Only a showing popup is dismissed and cleared; one created but never shown keeps its
			// reference. If dismiss throws, the reference is still dropped.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		} catch (Exception e) {
			popupWindow = null;
		}
	}

	/**
	 * True only when a popup exists and is showing.
	 */
	public static boolean isPopupShowing() {
		// 弹出框存在且正在显示
		return popupWindow != null
				&& (popupWindow == null || popupWindow.isShowing());
	}
}
