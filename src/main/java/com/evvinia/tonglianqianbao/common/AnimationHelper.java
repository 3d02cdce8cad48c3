/*
 * Provides UI animations: a horizontal shake that turns a text view red while it shakes, and 500
 * ms slides that hide or show a view. The slide methods build a TranslateAnimation measured in
 * fractions of the view's own width, chosen by the BaseStyle.TranslateType value. They attach the
 * caller's optional listener and then change the view's visibility.
 */
package com.evvinia.tonglianqianbao.common;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.fragment.BaseStyle;

/** 
 * 界面动画 
 */
public class AnimationHelper {

    /**
     * 密码窗口错误提示抖动动画
     * @param activity
     * @param textView
     */
    public static void shakeText(final Activity activity, final TextView textView) {
  		Animation shake = AnimationUtils.loadAnimation(activity,
  					R.anim.shake_x);
  		shake.setAnimationListener(new Animation.AnimationListener() {
  			@Override
  			public void onAnimationStart(Animation animation) {
  				// Red is set when the shake starts and replaced by the password text color in
  				// onAnimationEnd, so the text is red only while it moves.
  				textView.setTextColor(0xffff0000);
  			}

  			@Override
  			public void onAnimationRepeat(Animation animation) {
  			}

  			@Override
  			public void onAnimationEnd(Animation animation) {
  				textView.setTextColor(activity.getResources().getColor(R.color.pay_password_text_color));
  			}
  		});
  		textView.startAnimation(shake);
  	}

 
    /**
     * 滑出并隐藏视图
     * @param target
     * @param translateType
     * @param listener
     */
    public static void slideOut(View target, BaseStyle.TranslateType translateType, Animation.AnimationListener listener)
    {
        TranslateAnimation ta = null;
        if (translateType == BaseStyle.TranslateType.Rigth)
        {
            // Rigth moves the view from x offset 0 to -1.0 of its own width, so it leaves toward
            // the left edge. Left, below, goes to +1.0 and leaves toward the right.
            ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        else if (translateType == BaseStyle.TranslateType.Left)
        {
            ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        ta.setDuration(500);
        if (listener != null)
        {
            // The caller's listener receives the slide's start and end events, which lets it act
            // after the 500 ms animation.
            ta.setAnimationListener(listener);
        }
        target.setAnimation(ta);
        target.setVisibility(View.GONE);
    }

    /**
     * 滑入并显示视图
     * @param target
     * @param translateType
     * @param listener
     */
    public static void slideIn(View target, BaseStyle.TranslateType translateType, Animation.AnimationListener listener)
    {
        TranslateAnimation ta = null;
        if (translateType == BaseStyle.TranslateType.Rigth)
        {
            // Rigth starts one view width to the right (1.0) and ends at 0, so the view enters
            // from the right. Left starts at -1.0 and enters from the left.
            ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        else if (translateType == BaseStyle.TranslateType.Left)
        {
            ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        ta.setDuration(500);
        if (listener != null)
        {
            ta.setAnimationListener(listener);
        }
        target.setAnimation(ta);
        target.setVisibility(View.VISIBLE);
    }
}
