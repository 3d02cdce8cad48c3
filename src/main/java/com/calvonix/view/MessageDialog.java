/*
 * Modal message dialog built from a named layout and style through ResourceHelper. It has a main
 * message, two optional extra lines, an optional title and one right-hand button that closes it.
 * Callers fill the text through the setters and then call show themselves.
 */
package com.calvonix.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvonix.util.ResourceHelper;

public class MessageDialog extends Dialog {

    private TextView messageView,titleView;
    private TextView message1View,message2View;

    private TextView rightButton;

    private ResourceHelper resources;

    public MessageDialog(Context context) {
        super(context, ResourceHelper.getInstance(context).getStyleId("zt_open_dialogstyle"));
        resources = ResourceHelper.getInstance(context);
        setContentView(resources.getLayoutId("zt_open_dialog"));
        this.messageView = findViewById(resources.getViewId("tv_dialog_message"));
        this.message1View = findViewById(resources.getViewId("tv_dialog_message1"));
        this.message2View = findViewById(resources.getViewId("tv_dialog_message2"));
        this.rightButton = findViewById(resources.getViewId("tv_dialog_right"));
        this.titleView = findViewById(resources.getViewId("tv_dialog_title"));

        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Back press and outside taps cannot close it, so the right button is the only built-in
        // way out. The dismiss call keeps the freshly built dialog hidden until show is called.
        setCancelable(false);
        dismiss();
    }

    public void setMessageText(String text){
        // Empty or null text leaves the previous message unchanged.
        if (!TextUtils.isEmpty(text)){
            this.messageView.setText(text);
        }
    }

    public void setMessage1Text(String text){
        // The extra lines become visible only for non-empty text, and nothing here hides them
        // again.
        if (!TextUtils.isEmpty(text)){
            this.message1View.setVisibility(View.VISIBLE);
            this.message1View.setText(text);
        }
    }

    public void setMessage2Text(String text){
        if (!TextUtils.isEmpty(text)){
            this.message2View.setVisibility(View.VISIBLE);
            this.message2View.setText(text);
        }
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleText(String title){
        // Unlike the message setters, this shows the title even for empty or null text.
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
    }

}
