/*
 * A TextWatcher that regroups phone digits as 3-4-4 with spaces while keeping the cursor after the
 * same count of digits, and shows an optional clear button only while text is present.
 * beforeTextChanged records the old length and space count and empties the buffer; onTextChanged
 * copies the new text into the buffer and decides whether to reformat; afterTextChanged rebuilds
 * and sets the text. When the watcher is registered on the same EditText, that setText re-enters
 * the three callbacks, and formatPending makes the nested onTextChanged return without scheduling
 * another pass.
 */
package com.evvinia.tonglianqianbao.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class PhoneTextWatcher implements TextWatcher {

    int previousLength = 0;
    int currentLength = 0;
    boolean formatPending = false;
    private char[] chars;
    private StringBuffer buffer = new StringBuffer();
    int spaceCount = 0;
    private EditText editText = null;
    //清空文本按钮
    private View clearView = null;


    public PhoneTextWatcher(EditText et) {
        editText = et;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        currentLength = charSequence.length();

        //文本长度大于0时显示清空文本按钮
        if (null != clearView) {
            if (currentLength > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
        buffer.append(charSequence.toString());
        // Formatting is skipped when the length is unchanged, at 3 characters or fewer, or on the
        // nested pass started by setText.
        if (currentLength == previousLength || currentLength <= 3 || formatPending) {
            formatPending = false;
            return;
        }
        formatPending = true;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        previousLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spaceCount++;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatPending) {
            int space = 0;
            int i = 0;
            // Strips every space from the copied text, counting how many were removed.
            while (i < buffer.length()) {
                if (buffer.charAt(i) == ' ') {
                    buffer.deleteCharAt(i);
                    space++;
                } else {
                    i++;
                }
            }
            // Digits left of the cursor are counted so the cursor can be restored after spaces
            // move; a cursor at 0 or unknown falls back to the end.
            int cursor = Selection.getSelectionEnd(editable);
            if (cursor <= 0) {
                cursor = editable.length();
            }
            int digits = 0;
            for (int k = 0; k < cursor && k < editable.length(); k++) {
                if (editable.charAt(k) != ' ') {
                    digits++;
                }
            }
            // Backspacing over a separator also removes the digit before it: "138 1234" with the
            // cursor after the space becomes "1381234", the digit '8' is dropped, and the result
            // is "131 234" with the cursor after two digits.
            if (previousLength - currentLength == 1 && space < spaceCount && digits > 0) {
                buffer.deleteCharAt(digits - 1);
                digits--;
            }
            // Inserting at index 3 shifts later characters, so index 8 falls after seven digits,
            // for example "13812345678" becomes "138 1234 5678".
            for (int i1 = 0; i1 < buffer.length(); i1++) {
                if (i1 == 3 || i1 == 8) {
                    buffer.insert(i1, ' ');
                    space++;
                }
            }

            chars = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), chars, 0);
            String str = buffer.toString();
            editText.setText(str);
            Editable editAble = editText.getText();
            int pos = 0;
            // Walks the new text until the saved digit count is used up, leaving pos just after
            // that digit.
            while (digits > 0 && pos < editAble.length()) {
                if (editAble.charAt(pos) != ' ') {
                    digits--;
                }
                pos++;
            }
            Selection.setSelection(editAble, pos);
            formatPending = false;
        }
    }

    public void setClearView(View view) {
        clearView = view;
    }
}
