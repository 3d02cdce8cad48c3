/*
 * Base for the open-flow screens. Each instance picks up the shared session, identity client and
 * resource helper singletons when it is constructed. During onCreate it adds itself to
 * ActivityStack.activityList and then hands layout building to the subclass through setupContent.
 * It also hides the soft keyboard when a touch lands outside the focused text field, and it reuses
 * one Toast per activity.
 */
package com.calvonix.activity.open;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvonix.idcard.IdentityApi;
import com.calvonix.idcard.IdentityService;
import com.calvonix.session.SessionState;
import com.calvonix.util.ResourceHelper;

public abstract class BaseActivity extends Activity {
	protected SessionState session;
	protected Activity activity;
	protected IdentityApi client;
	protected ResourceHelper resourceHelper;

	protected abstract void setupContent(Bundle savedInstanceState);

	public BaseActivity() {
		session = SessionState.getInstance();
		activity = this;
		client = IdentityService.getInstance();
		resourceHelper = ResourceHelper.getInstance(activity);
	}

	/**
	 * The Toast is built only once per activity, so the first call fixes its duration. After
	 * showToast(a, false), a later showToast(b, true) only swaps the text and still shows it with
	 * LENGTH_SHORT.
	 */
	protected void showToast(String msg, boolean isLong) {
		if (toast == null) {
			if (isLong) {
				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
			} else {
				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			}
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This has to run before setupContent, because the window feature must be requested before
		// setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Registering here lets the result screen finish every registered activity in one loop.
		ActivityStack.activityList.add(this);

		setupContent(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private Toast toast = null;



	/**
	 * Returns true only when the focused view is an EditText and the touch falls strictly outside
	 * its window bounds. With left 0, top 100, width 300 and height 50, a touch at y 160 returns
	 * true, and so does y 100, because the edge counts as outside.
	 */
	public boolean shouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard. Other actions go to the window's views first and
		// reach onTouchEvent only if none of them consumed the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (shouldHideKeyboard(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

}
