/*
 * Keeps a card-number EditText grouped as four characters and a space, and shows or hides an
 * optional companion view depending on whether the field has text. beforeTextChanged records the
 * old length and space count and empties the shared buffer. onTextChanged copies the new text into
 * the buffer and sets the formatting flag when regrouping is needed. afterTextChanged then
 * rebuilds the grouped text, writes it back and moves the cursor past any added spaces.
 */
package com.evvinia.tonglianqianbao.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 银行卡的TextWatcher（格式：xxxx xxxx xxxx xxxx）
 * 
 */
public class BankCardTextWatcher implements TextWatcher{
	
    private char[] mPriChars;

    int lastLength = 0; // 缓存改变之前的长度
    int currentLength = 0; // 当前的长度
    boolean formatting = false; // 是否需要格式化
    int cursorPosition = 0; // 光标的位置
    private int maxLength = Integer.MAX_VALUE; // 最大长度，初始默认为无限制

    private StringBuffer buffer = new StringBuffer(); // 用来缓存改变之后的文本，每次改变前清空
    int spacesCount = 0; // 记录空格的个数呀

    /**
     * afterTextChanged reads the cursor from, and writes its result into, this field rather than
     * the Editable it receives, so the watcher must be added to this same EditText.
     */
    private EditText cardNumberInput = null;
    private View mVisibilityView = null;

    public BankCardTextWatcher(EditText editText) {
    	cardNumberInput = editText;
    }

    public BankCardTextWatcher(EditText editText, int maxLenght) {
    	cardNumberInput = editText;
        maxLength = maxLenght - 1; // 光标最大位置为最大长度减1
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentLength = s.length();
        if (mVisibilityView != null) {
            if (currentLength > 0) {
                mVisibilityView.setVisibility(View.VISIBLE);
            } else {
                mVisibilityView.setVisibility(View.GONE);
            }
        }

        // Appending works because beforeTextChanged emptied the buffer, so it now holds exactly
        // the new text.
        buffer.append(s.toString());
        if (currentLength != lastLength && !formatting) {
            // Formats whenever the new text is not already in groups of four. For example, typing
            // the fifth character turns "12345" into "1234 5".
            if (!isFormatted(s)) {
                formatting = true;
            } else {
                formatting = false;
            }
        } else {
            // An unchanged length skips regrouping, for example when one character replaces
            // another. During this watcher's own setText the flag is still true, so this branch
            // clears it and the nested afterTextChanged does nothing.
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastLength = s.length();
        if(buffer.length() > 0){
            buffer.delete(0, buffer.length());
        }
        // 记录空格个数，主要是用来计算光标位置的
        spacesCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                spacesCount++;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            cursorPosition = cardNumberInput.getSelectionEnd();

            // 去空格
            int j = 1;
            for (int i = 0; i < buffer.length(); ) {
                if (buffer.charAt(i) == ' ') {
                    buffer.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            int spaceCalcTime = 0;
            int curPos = 0;
            // Spaces go at indexes 4, 9, 14 and so on, and the loop bound grows with each insert.
            // Typing 5 after 1234 gives 12345, which gets a space at index 4 and becomes 1234 5;
            // spaceCalcTime 1 against 0 old spaces moves the cursor from 5 to 6.
            for (int i = 0; i < buffer.length(); i++) {
                curPos = j * 5 - 1;

                if (i == curPos) {
                    j++;
                    buffer.insert(i, ' ');
                    spaceCalcTime++; // 添加一个空格，计数加1
                }
            }

            // 按新增的空格数后移光标
            if (spaceCalcTime > spacesCount) {
                cursorPosition += spaceCalcTime - spacesCount;
            }

            // 得到字符数
            mPriChars = new char[buffer.length()];
            // 字符放进数组里面
            buffer.getChars(0, buffer.length(), mPriChars, 0);
            String str = buffer.toString();

            // Deleting the last digit of 1234 5 leaves 1234 with a trailing space, which regroups
            // to 1234 with no spaces added, so a cursor at 5 is pulled back to 4 here.
            cursorPosition = Math.min(cursorPosition,  str.length()); 	// 光标最大不能超过str的长度
            cursorPosition = Math.min(cursorPosition,  maxLength); 		// 光标最大不能超过最大长度
            if (cursorPosition < 0) {
                cursorPosition = 0;
            }
            cardNumberInput.setText(str);
            Selection.setSelection(cardNumberInput.getText(), cursorPosition);
            formatting = false;
        }
    }

    public void setVisibilityView(View view) {
        this.mVisibilityView = view;
    }

    private static boolean isFormatted(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) == ' ') != (i % 5 == 4)) {
                return false;
            }
        }
        // True only when spaces sit exactly at the indexes where i % 5 == 4 and the text does not
        // end in a space; empty text counts as formatted.
        return s.length() == 0 || s.charAt(s.length() - 1) != ' ';
    }
}
