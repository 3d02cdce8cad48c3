/*
 * Wraps one Android Dialog in the custom_dialog style and fills it with one of four layouts: a
 * message with one button, with two buttons, a version prompt with two buttons, or a risk prompt
 * with a title, an optional close icon and two buttons that can be disabled. A static flag that is
 * raised when any instance's dialog is shown and cleared on dismiss makes a new instance create no
 * Dialog while another is on screen; every show method then returns without doing anything. Each
 * show method inflates its layout, hides empty titles, wires the buttons to dismiss before calling
 * the listener, makes the window non-cancelable and 80% of the screen wide, and shows it. The
 * shorter methods delegate to the Full variants, passing empty strings for the titles they leave
 * out and false for the two flags.
 */
package com.evvinia.tonglianqianbao.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * 自定义提示对话框
 */

public class CustomDialog {

    private Context context;
    private Dialog dialog = null;
    private Window window = null;
    /**
     * Shared by all instances and written only by the show and dismiss listeners, so it reflects
     * whichever dialog was last shown or dismissed.
     */
    public static boolean isShowing = false;

    public interface DoubleButtonListener {
        void onLeftBtnListener();

        void onRightBtnListener();
    }

    public interface SingleButtonListener {
        void onOkListener();
    }

    /**
     * When another dialog is already showing, both context and dialog stay null, which turns show,
     * dismiss and every show method into no-ops for this instance.
     */
    public CustomDialog(Context context) {
        if (!isShowing) {
            this.context = context;
            dialog = new Dialog(context, R.style.custom_dialog);

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    isShowing = true;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowing = false;
                }
            });
        }
    }

    /**
     * Shows the message with no titles and a single 确认 button; the listener is null, so the button
     * only closes the dialog.
     */
    public static void showMessage(Context context, String message) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.showSingleButton("", "", message, "确认", null);
    }

    /**
     * The dialog is always made non-cancelable, so it can only be closed through its buttons, the
     * risk dialog's close icon, or dismiss(); the two arguments do not change that.
     */
    private void applyWindowLayout(boolean isCancelOnTouch, boolean isBackEvent) {
        if (dialog != null && !"".equals(dialog)) {
            // 点击外部不可关闭
            dialog.setCanceledOnTouchOutside(false);
            // 不可以Cancel
            dialog.setCancelable(false);

            window = dialog.getWindow();
            Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
            android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // Example: on a display 1080 px wide the dialog becomes (int) (1080 * 0.8) = 864 px
            // wide; the height keeps its current value.
            p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            window.setAttributes(p);
        }
    }

    public void showDoubleButton(String hint, String twoCancel, String twoSure,
                                 final DoubleButtonListener listener) {
        // Both title lines are empty, so only the message and the two buttons are visible.
        showDoubleButtonFull("", "", hint, false, false, twoCancel, twoSure, listener);
    }

    public void showDoubleButtonWithTitles(String hintNormal, String hintRed, String hint, String twoCancel, String twoSure,
                                           final DoubleButtonListener listener) {
        showDoubleButtonFull(hintNormal, hintRed, hint, false, false, twoCancel, twoSure, listener);
    }

    public void showDoubleButtonWithSubtitle(String hintNormal, String hint, String twoCancel, String twoSure,
                                             final DoubleButtonListener listener) {
        showDoubleButtonFull(hintNormal, "", hint, false, false, twoCancel, twoSure, listener);
    }

    /**
     * The content view is replaced on each call, so calling a show method again on the same
     * instance rebuilds the layout with the new texts and listener.
     */
    public void showDoubleButtonFull(String hintNormal, String hintRed, String hint,
                                     final boolean isCancelOnTouch, final boolean isBackEvent, String twoCancel, String twoSure,
                                     final DoubleButtonListener listener) {
        if (dialog != null && !"".equals(dialog)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_double_btn, null);
            dialog.setContentView(view);

            TextView tvHintNormal = view.findViewById(R.id.tv_title);
            TextView tvHintRed = view.findViewById(R.id.tv_second_title);
            TextView tvHint = view.findViewById(R.id.toast_tv_hint);
            Button btnLeft = view.findViewById(R.id.alert_cancel_btn);
            Button btnRight = view.findViewById(R.id.alert_ok_btn);

            // Lets a message longer than the text view's height scroll inside it instead of being
            // cut off.
            tvHint.setMovementMethod(ScrollingMovementMethod.getInstance());

            // A null or empty title hides its view entirely (GONE), so the layout closes up the
            // space it would take.
            if (ObjectUtils.isEmpty(hintNormal)) {
                tvHintNormal.setVisibility(View.GONE);
            } else {
                tvHintNormal.setVisibility(View.VISIBLE);
                tvHintNormal.setText(hintNormal);
            }
            if (ObjectUtils.isEmpty(hintRed)) {
                tvHintRed.setVisibility(View.GONE);
            } else {
                tvHintRed.setVisibility(View.VISIBLE);
                tvHintRed.setText(hintRed);
            }
            tvHint.setText(hint);
            btnLeft.setText(twoCancel);
            btnRight.setText(twoSure);

            // The dialog is dismissed before the listener runs, and with a null listener the
            // button just closes the dialog.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onLeftBtnListener();
                    }
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onRightBtnListener();
                    }
                }
            });

            applyWindowLayout(isCancelOnTouch, isBackEvent);

            // Shows nothing when this instance has no Dialog or context.
            show();
        }
    }

    public void showSingleButtonSimple(String hint, String singleBtn, final SingleButtonListener listener) {
        // Like showMessage but with a caller-chosen button text and listener.
        showSingleButtonFull("", "", hint, singleBtn, false, false, listener);
    }

    public void showSingleButton(String hintNormal, String hintRed, String hint, String singleBtn,
                                 final SingleButtonListener listener) {
        showSingleButtonFull(hintNormal, hintRed, hint, singleBtn, false, false, listener);
    }

    public void showSingleButtonWithSubtitle(String hintNormal, String hint, String singleBtn,
                                             final SingleButtonListener listener) {
        showSingleButtonFull(hintNormal, "", hint, singleBtn, false, false, listener);
    }

    public void showSingleButtonFull(String hintNormal, String hintRed, String hint, String singleBtn,
                                     final boolean isCancelOnTouch, final boolean isBackEvent, final SingleButtonListener listener) {
        // Same flow as the two-button version, using the single-button layout.
        if (dialog != null && !"".equals(dialog)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_only_btn, null);
            dialog.setContentView(view);

            TextView tvHintNormal = view.findViewById(R.id.tv_title);
            TextView tvHintRed = view.findViewById(R.id.tv_second_title);
            TextView tvHint = view.findViewById(R.id.toast_tv_hint);
            Button btnSingle = view.findViewById(R.id.alert_ok_btn);

            tvHint.setMovementMethod(ScrollingMovementMethod.getInstance());

            if (ObjectUtils.isEmpty(hintNormal)) {
                tvHintNormal.setVisibility(View.GONE);
            } else {
                tvHintNormal.setVisibility(View.VISIBLE);
                tvHintNormal.setText(hintNormal);
            }
            if (ObjectUtils.isEmpty(hintRed)) {
                tvHintRed.setVisibility(View.GONE);
            } else {
                tvHintRed.setVisibility(View.VISIBLE);
                tvHintRed.setText(hintRed);
            }
            tvHint.setText(hint);
            btnSingle.setText(singleBtn);

            btnSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onOkListener();
                    }
                }
            });

            applyWindowLayout(isCancelOnTouch, isBackEvent);

            show();
        }
    }

    /**
     * Same filling and wiring as showDoubleButtonFull but with the version layout; its window is
     * always non-cancelable.
     */
    public void showVersionDialog(String hintNormal, String hintRed, String hint, String twoCancel, String twoSure,
                                  final DoubleButtonListener listener) {
        if (dialog != null && !"".equals(dialog)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
            dialog.setContentView(view);

            TextView tvHintNormal = view.findViewById(R.id.tv_title);
            TextView tvHintRed = view.findViewById(R.id.tv_second_title);
            TextView tvHint = view.findViewById(R.id.toast_tv_hint);
            Button btnLeft = view.findViewById(R.id.alert_cancel_btn);
            Button btnRight = view.findViewById(R.id.alert_ok_btn);

            tvHint.setMovementMethod(ScrollingMovementMethod.getInstance());

            if (ObjectUtils.isEmpty(hintNormal)) {
                tvHintNormal.setVisibility(View.GONE);
            } else {
                tvHintNormal.setVisibility(View.VISIBLE);
                tvHintNormal.setText(hintNormal);
            }
            if (ObjectUtils.isEmpty(hintRed)) {
                tvHintRed.setVisibility(View.GONE);
            } else {
                tvHintRed.setVisibility(View.VISIBLE);
                tvHintRed.setText(hintRed);
            }
            tvHint.setText(hint);
            btnLeft.setText(twoCancel);
            btnRight.setText(twoSure);

            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onLeftBtnListener();
                    }
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onRightBtnListener();
                    }
                }
            });

            applyWindowLayout(false, false);

            show();
        }
    }

    public void showRiskDialog(String title, boolean showClose, String hint, String btnLeft, String btnRight,
                               final DoubleButtonListener listener) {
        // Both buttons are enabled.
        showRiskDialogFull(title, showClose, hint, btnLeft, true, btnRight, true, listener);
    }

    public void showRiskDialogFull(String title, boolean showClose, String hint,
                                   String btnLeft, boolean isLeftClickable, String btnRight, boolean isRightClickable,
                                   final DoubleButtonListener listener) {
        if (dialog != null && !"".equals(dialog)) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_risk_double_btn, null);
            dialog.setContentView(view);

            TextView tvTitle = view.findViewById(R.id.tv_title);
            TextView tvHint = view.findViewById(R.id.toast_tv_hint);
            Button tvLeft = view.findViewById(R.id.alert_cancel_btn);
            Button tvRight = view.findViewById(R.id.alert_ok_btn);
            ImageView ivClose = view.findViewById(R.id.iv_close);

            tvHint.setMovementMethod(ScrollingMovementMethod.getInstance());

            if (ObjectUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            tvHint.setText(hint);

            tvLeft.setText(btnLeft);
            // A disabled button takes no clicks and is shown in the hint color; an enabled one
            // uses the alert button color.
            tvLeft.setEnabled(isLeftClickable);
            if (isLeftClickable) {
                tvLeft.setTextColor(ContextCompat.getColor(context, R.color.alert_btn_color));
            } else {
                tvLeft.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            }
            tvRight.setText(btnRight);
            tvRight.setEnabled(isRightClickable);
            if (isRightClickable) {
                tvRight.setTextColor(ContextCompat.getColor(context, R.color.alert_btn_color));
            } else {
                tvRight.setTextColor(ContextCompat.getColor(context, R.color.text_color_hint));
            }

            // The close icon only dismisses and calls no listener method, so callers see neither
            // button callback.
            if (showClose) {
                ivClose.setVisibility(View.VISIBLE);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.this.dismiss();
                    }
                });
            } else {
                // INVISIBLE keeps the icon's space in the layout, so the title does not shift when
                // the icon is hidden.
                ivClose.setVisibility(View.INVISIBLE);
            }


            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onLeftBtnListener();
                    }
                }
            });

            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (listener != null) {
                        listener.onRightBtnListener();
                    }
                }
            });

            applyWindowLayout(false, true);

            show();
        }
    }

    /**
     * Both checks fail together only when the instance was built while another dialog was showing,
     * so the call then does nothing.
     */
    public void show() {
        if (dialog != null && !"".equals(dialog)) {
            if (context != null) {
                dialog.show();
            }
        }
    }

    /**
     * Closing also clears the static flag through the dismiss listener, which lets the next
     * instance create its Dialog.
     */
    public void dismiss() {
        if (dialog != null && !"".equals(dialog)) {
            if (context != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns null for an instance that got no Dialog because another dialog was already showing.
     */
    public Window getWindow() {
        if (dialog != null && !"".equals(dialog)) {
            return dialog.getWindow();
        }
        return null;
    }
}
