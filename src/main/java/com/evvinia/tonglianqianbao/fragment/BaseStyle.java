/*
 * Holds references to an activity, a content layout and a title bar, exposes only the title bar,
 * and defines enums for transition direction and alert outcome; its click handler does nothing.
 */
package com.evvinia.tonglianqianbao.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BaseStyle implements View.OnClickListener {
    private Activity activity = null;
    private LinearLayout contentLayout = null;
    private RelativeLayout titleBar = null;

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * @Description: 过渡动画类型
     */
    public enum TranslateType {
        Left, Rigth
    }

    /**
     * @Description: 提示类型
     */
    public enum AlertType {
        OK, ERROR
    }
}
