/*
 * A Dialog that builds its content in code: a white full-size RelativeLayout with a small progress
 * spinner at the top centre and, when a message is set, a text line below it. setMessage may be
 * called before or after the dialog is created. It always stores the text, and onCreate replays
 * the stored value once the layout exists.
 */
package com.tl.tlbandlib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    private final String tag = getClass().getSimpleName();

    private ProgressBar progressBar;
    private TextView messageView;
    private RelativeLayout root;

    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new RelativeLayout(getContext());
        root.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);
        root.setBackground(new ColorDrawable(Color.WHITE));
        setContentView(root, layoutParams);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        // Generated ids let the message view place itself with a BELOW rule that refers to the
        // spinner.
        progressBar.setId(View.generateViewId());
        // The size of 160×160 and the 72/48 margins are raw pixels, so the apparent size changes
        // with screen density.
        RelativeLayout.LayoutParams layoutParams_ = new RelativeLayout.LayoutParams(160, 160);
        layoutParams_.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams_.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_.setMargins(72, 48, 72, 48);
        progressBar.setLayoutParams(layoutParams_);
        root.addView(progressBar, layoutParams_);

        // Applies a message that was set before onCreate, when root was still null and setMessage
        // could only store it.
        setMessage(message);
    }

    public void setMessage(String msg){
        this.message=msg;
        // Before onCreate there is no layout, so the text is only kept for onCreate to apply.
        if(root==null)return;

        if(messageView==null){
            // The text view is made lazily. Null or empty text with no view does nothing. Empty
            // text with a view removes it and nulls the field, so a later non-empty message builds
            // a fresh view.
            if(TextUtils.isEmpty(msg)) return;

            messageView = new TextView(getContext());
            messageView.setId(View.generateViewId());
            messageView.setText(msg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW,progressBar.getId());
            layoutParams.setMargins(72,0,72,48);
            messageView.setLayoutParams(layoutParams);
            messageView.setGravity(Gravity.LEFT|Gravity.BOTTOM);
            root.addView(messageView,layoutParams);
        }else{
            if(TextUtils.isEmpty(msg)){
                root.removeView(messageView);
                messageView = null;
            }else{
                messageView.setText(msg);
            }
        }

    }
}
