/*
 * Builds a title bar from one static TitlebarConfig that setConfig must supply before any instance
 * is made, since init throws otherwise. init inflates the configured layout into this view, finds
 * the background container by bgRes, and looks up the two buttons and the title inside that
 * container. When the context is an Activity, the left button gets a default handler that calls
 * onBackPressed. Setters return this so calls can chain. The setView helpers find any child by id
 * and skip ids that are missing or of the wrong type.
 */
package com.dratania.ofa.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitlebarView extends RelativeLayout {

	private static final String TAG = TitlebarView.class.getSimpleName();
	/**
	 * Static, so one config serves every title bar in the process.
	 */
	private static TitlebarConfig config;
	private Button leftButton;
	private Button rightButton;
	private View titleBarLayout;
	private TextView titleView;
	private Context context;

	public TitlebarView(Context context) {
		super(context);
        init(context);
	}

	public TitlebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	private void init(Context context){
        Log.d(TAG, "TitlebarView init");
       if(config == null){
           throw new IllegalArgumentException("请检查是否在Application里面配置TitlebarView，或者您的Application类有没有在AndroidManifest文件中配置?");
       }
         this.context = context;
		LayoutInflater.from(context).inflate(config.getLayoutRes(), this);
		// bgRes has no getter; the outer class reads the nested class's private field directly,
		// which Java allows.
		titleBarLayout = this.findViewById(config.bgRes);

        // Below API 19 the container takes the configured height, used directly as pixels, and
        // loses its padding; from 19 on the layout's own values stand.
        if (android.os.Build.VERSION.SDK_INT < 19) {        
            ViewGroup.LayoutParams lp = titleBarLayout.getLayoutParams();   
            lp.height = config.getHeightRes();   
            titleBarLayout.setPadding(0, 0, 0, 0);   
        }  

		// Searched under the background container, so these ids must lie inside it; a missing id
		// leaves the field null and later setters fail.
		leftButton = titleBarLayout.findViewById(config.getLeftBtnRes());
		rightButton = titleBarLayout.findViewById(config.getRightBtnRes());
		titleView = titleBarLayout.findViewById(config.getTitleRes());
		if(context instanceof Activity){
			 leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) TitlebarView.this.context).onBackPressed();
				}
			});
			 rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) TitlebarView.this.context).onBackPressed();
					}
				});
		}
		Log.d(TAG, "TitlebarView init success");
	}

	public TitlebarView setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public TitlebarView setTitle(int strRes) {
		titleView.setText(context.getString(strRes));
		return this;
	}

	public TextView getTitleView() {
		return titleView;
	}
	

	/**
	 * 参数都允许null
	 * @param title 左边按钮内容 
	 * @param drawable 左边按钮背景 
	 * @param l 点击事件 
	 * @return TitlebarView
	 */
	public TitlebarView setLeftButton(String title, Integer drawable, View.OnClickListener l) {
		// A null title keeps the current text and a null listener keeps the existing one, such as
		// the default back handler, but a null drawable clears the background. So
		// setLeftButton(listener) replaces the click action and removes any background.
		if (title != null) {
			leftButton.setText(title);
		}
		if (drawable != null) {
			leftButton.setBackgroundResource(drawable);
		}else{
		    leftButton.setBackgroundDrawable(null);
		}
		if (l != null) {
			leftButton.setOnClickListener(l);
		}
		return this;
	}
	
	public TitlebarView setLeftButton(Integer drawable, View.OnClickListener l) {
		return setLeftButton(null, drawable, l);
	}
	
	public TitlebarView setLeftButton(View.OnClickListener l) {
        return setLeftButton(null, null, l);
    }
	
	public TitlebarView setRightButton(View.OnClickListener l) {
        return setRightButton(null, null, l);
    }
	
	public TitlebarView setRightButton(int drawable) {
        return setRightButton(null, drawable, null);
    }
	
	/**
	 * With an int literal Java picks this overload over the Integer one without boxing; both
	 * delegate to the same method.
	 */
	public TitlebarView setLeftButton(int drawable, View.OnClickListener l) {
        return setLeftButton(null, drawable, l);
    }

	/**
	 * Unlike the left button, a title or drawable also makes the button visible. Passing only a
	 * listener leaves visibility unchanged but still clears the background.
	 */
	public TitlebarView setRightButton(String title, Integer drawable, View.OnClickListener l) {
		if (title != null) {
			rightButton.setText(title);
            rightButton.setVisibility(View.VISIBLE);
		}
        if (drawable != null) {
            rightButton.setBackgroundResource(drawable);
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setBackgroundDrawable(null);
        }
		if (l != null) {
			rightButton.setOnClickListener(l);
		}
		return this;
	}
	
	/**
	 * The first argument here is a string resource id, resolved before delegating. A null first
	 * argument cannot match int, so it goes to the String overload.
	 */
	public TitlebarView setLeftButton(int title, Integer drawable, View.OnClickListener l){
		return setLeftButton(getContext().getString(title), drawable, l);
	}
	

	public TitlebarView hideRightButton(){
		rightButton.setVisibility(View.GONE);
		return this;
	}
	
	public TitlebarView hideLeftButton(){
        leftButton.setVisibility(View.GONE);
        return this;
    }
	
	public TitlebarView setBackground(int drawable){
		// -1 works as the signal to remove the background instead of setting a resource.
		if(drawable != -1){
			titleBarLayout.setBackgroundResource(drawable);
		}else {
		    titleBarLayout.setBackgroundDrawable(null);
        }
		return this;
	}
	
	public Button getRightBtn(){
		return rightButton;
	}
	public Button getLeftBtn(){
		return leftButton;
	}
	
	public TextView getTextView(){
		return titleView;
	}
	
	public int getTitleHeight(){
	    // Returns the configured height value as is, or 0 when no config is set.
	    if(config!=null)
	       return config.getHeightRes();
	   return 0;
	}
	
	public void setViewText(int viewId, CharSequence text) {
		View view = findViewById(viewId);
		if (view != null)
			if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
	}

	public void setViewText(int viewId, int textResId) {
		setViewText(viewId, context.getString(textResId));
	}

	public void setViewVisibility(int viewId, int visibility) {
		View view = findViewById(viewId);
		if (view != null)
			view.setVisibility(visibility);
	}

	public void setViewImageResource(int viewId, int imageResId) {
		View view = findViewById(viewId);
		if (view != null)
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(imageResId);
			}
	}

	public void setViewBitmap(int viewId, Bitmap bitmap) {
		View view = findViewById(viewId);
		if (view != null)
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			}
	}

	public void setViewTextColor(int viewId, int textColor) {
		View view = findViewById(viewId);
		if (view != null)
			if (view instanceof TextView)
				((TextView) view).setTextColor(textColor);
	}

	public void setViewOnClickListener(int viewId, OnClickListener listener) {
		View view = findViewById(viewId);
		if (view != null)
			view.setOnClickListener(listener);
	}
	
	/**
	 * 设置配置文件
	 */
	public static void setConfig(TitlebarConfig titlebarConfig) {
        // Only the first config set is kept
        if(TitlebarView.config==null){
            // Only a null first config throws. Once a config is stored, later calls, including
            // null, are ignored without error.
            if(titlebarConfig==null)
                throw new IllegalArgumentException("The titlebarConfig con not bu null");
            TitlebarView.config = titlebarConfig;
        }
    }
	
	/**
	 * Holds the layout and view ids that init reads. Every field is a boxed Integer, so a field
	 * left unset is null.
	 */
	public static class TitlebarConfig {

	    
		private Integer layoutRes;
		private Integer heightRes;
		private Integer leftBtnRes;
		private Integer rightBtnRes;
		private Integer titleRes;
		private Integer bgRes;

		public Integer getLayoutRes() {
			return layoutRes;
		}

		public void setLayoutRes(Integer layoutRes) {
			this.layoutRes = layoutRes;
		}

		public Integer getHeightRes() {
			return heightRes;
		}

		public void setHeightRes(Integer heightRes) {
			this.heightRes = heightRes;
		}

		public Integer getLeftBtnRes() {
			return leftBtnRes;
		}

		public void setLeftBtnRes(Integer leftBtnRes) {
			this.leftBtnRes = leftBtnRes;
		}

		public Integer getRightBtnRes() {
			return rightBtnRes;
		}

		public void setRightBtnRes(Integer rightBtnRes) {
			this.rightBtnRes = rightBtnRes;
		}

		public Integer getTitleRes() {
			return titleRes;
		}

		public void setTitleRes(Integer titleRes) {
			this.titleRes = titleRes;
		}

		public void setBgRes(int bgRes) {
			this.bgRes = bgRes;
		}

	}

    

}
