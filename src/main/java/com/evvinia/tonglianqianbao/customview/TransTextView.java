/*
 * Rotates through a list of strings in a TextSwitcher, sliding each in with the down-in and up-out
 * animations. startSwitching runs a Timer that posts to handler after 100 ms and then every 5000
 * ms. handler then picks the next string on the thread that built the view. stopSwitching cancels
 * the timer.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TransTextView extends TextSwitcher {

	public TransTextView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				// Passing the same attrs gives both switcher children this view's XML styling.
				return new TextView(context, attrs);
			}
		});

		Animation in = AnimationUtils.loadAnimation(context,
				R.anim.anim_down_in);
		Animation out = AnimationUtils.loadAnimation(context,
				R.anim.anim_up_out);
		setInAnimation(in);
		setOutAnimation(out);
	}

	public List<String> texts = null;
	private Timer timer = null;
	private int textCount = 0;
	public int currentIndex = -1;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (texts == null || texts.size() == 0) {
				return;
			}

			textCount = texts.size();
			// With one text, once the shown view has text the same string is set again each tick.
			if (textCount == 1&&!ObjectUtils.isEmpty(((TextView) TransTextView.this.getCurrentView()).getText())) {
				setText(texts.get(0));
			} else {
				// currentIndex starts at -1, so the first tick shows index 0. With 3 texts, index
				// 2 moves to 3 and wraps to 0.
				currentIndex++;
				if (currentIndex >= textCount || currentIndex < 0) {
					currentIndex = 0;
				}
				setText(texts.get(currentIndex));
			}
		}
	};

	public void setTexts(List<String> texts) {
		// Clearing the old list also empties the caller's previous list object.
		if (this.texts != null && this.texts != texts) {
			this.texts.clear();
		}
		this.texts = texts;
	}

	public void startSwitching() {
		// Cancelling first keeps only one timer running, however often this is called.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 100, 5000);
	}

	public void stopSwitching() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
