/*
 * Header bar that inflates a layout looked up by name through ResourceHelper and wires its back
 * arrow to finish the hosting Activity. The title comes from a custom XML attribute, and
 * setMidText can change it later.
 */
package com.calvonix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvonix.util.ResourceHelper;

public class HeadView extends LinearLayout {

    private ImageView backButton;
    private TextView titleView;
    private ViewGroup rootView;

    private ResourceHelper resources;

    public HeadView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = ResourceHelper.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then attached with addView, so the header layout becomes a
        // child of this LinearLayout.
        rootView = (ViewGroup) inflater.inflate(resources.getLayoutId("zt_open_headview"), null);
        this.backButton = rootView.findViewById(resources.getViewId("iv_back"));
        this.titleView = rootView.findViewById(resources.getViewId("tv_headerView"));
        this.backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        addView(rootView);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context, "zt_open_headview_attrs"));
        if (typedArray.hasValue(resources.getStyleId("styleable.zt_open_headview_attrs_midtext"))) {
            this.titleView.setText(typedArray.getText(resources.getStyleId("styleable.zt_open_headview_attrs_midtext")));
            //完成界面不显示返回键
            if (this.titleView.getText().toString().equals("认证完成")){
                this.backButton.setVisibility(GONE);
            }
        }
        typedArray.recycle();
    }

    public void setMidText(String info){
        // Null or empty input keeps the current title rather than clearing it.
        if (!TextUtils.isEmpty(info)){
            this.titleView.setText(info);
        }
    }
}
