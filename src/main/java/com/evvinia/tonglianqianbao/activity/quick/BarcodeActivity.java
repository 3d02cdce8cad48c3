/*
 * Barcode entry screen: setUpViews binds the input, hint and submit button and opens the keyboard
 * on the input, and onClick checks the input before closing the screen.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.common.AnimationHelper;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.dratania.ofa.utils.ObjectUtils;

//条码录入界面
public class BarcodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText amountInput = null;
    private Button submitButton = null;
    private TextView hintText = null;

    /**
     * Sets the layout that setUpViews looks up views from, so it has to be set before those lookups.
     */
    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_barcode, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.barcode_title);
        amountInput = findViewById(R.id.barcode_tv);
        submitButton = findViewById(R.id.barcode_btn);
        submitButton.setOnClickListener(this);

        hintText = findViewById(R.id.barcode_v);

        // The keyboard opens on the input at once, so typing can start without a tap.
        KeyboardPopupHelper.showKeyboard(amountInput, activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.barcode_btn) {
            // Only the empty check can clear this flag, so any non-empty text closes the screen,
            // while empty text shakes the hint and shows a toast instead.
            boolean isValidate = true;
            if (ObjectUtils.isEmpty(amountInput.getText())) {
                isValidate = false;
                AnimationHelper.shakeText(activity, hintText);
                showShortToast(getString(R.string.barcode_tv_hint));
            }
            if (isValidate) {
                finish();
            }
        }
    }
}
