/*
 * Limits an EditText to a weighted length, where a character with code point 0–255 counts 1 and
 * any other counts 2. It also enables a confirm view only while the text is non-empty.
 * onTextChanged measures the whole text with getWordCount. When that exceeds maxLength, it trims
 * only the just-inserted span with getLimitString, rewrites the field and puts the cursor back.
 * afterTextChanged then updates the confirm view.
 */
package com.velsavik.sdk.ucenter.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class NicknameWatcher implements TextWatcher {
    /**
     * A weighted budget, not a char count; the constructor always replaces this default.
     */
    private int maxLength = 10;
    private EditText mEditText;

    private TextView mConfirmData;

    /**
     * @param editText    输入控件
     * @param maxLength   输入最大长度
     * @param confirmView 确认按钮，输入为空时不可点击
     */
    public NicknameWatcher(EditText editText, TextView confirmView, int maxLength) {
        this.mEditText = editText;
        this.maxLength = maxLength;
        this.mConfirmData = confirmView;
    }

    /**
     * Copies chars from the front until the next one would go over maxLength weighted units.
     * Example with maxLength 3 and input "a中b": 'a' brings count to 1, '中' brings it to 3, and at
     * 'b' count >= 3 so "a中" is returned.
     */
    private String getLimitString(CharSequence editable, int maxLength) {
        StringBuilder strBuilder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < editable.length(); i++) {
            int ii = Character.codePointAt(editable, i);
            // 是否是单字节字符
            if (ii >= 0 && ii <= 255) {
                if (count >= maxLength) {
                    return strBuilder.toString();
                }
                count++;
            } else {
                count += 2 * Character.charCount(ii);
                if (count > maxLength) {
                    return strBuilder.toString();
                }
            }
            strBuilder.appendCodePoint(ii);
            i += Character.charCount(ii) - 1;
        }
        return strBuilder.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Weighted length of the full text after the edit.
        int length = getWordCount(s.toString());
        if (length > this.maxLength) {
            int selEndIndex = start + count; // 新输入内容的结束位置
            CharSequence newSel = s.subSequence(start, selEndIndex);
            String newStr = newSel.toString();
            length = getWordCount(newStr);
            // Units left for the inserted part: the budget minus the weight of the text around it.
            // Example: maxLength 10, total weight 12, inserted "中中" weighing 4; the rest weighs 8,
            // so 2 units remain and only one "中" is kept.
            int optValue = this.maxLength - (getWordCount(s.toString()) - length); // 需要多少个字符
            String limitStr = getLimitString(newSel, optValue);
            if (selEndIndex == s.length()) { // 如果处于结尾处
                // setText fires this watcher's callbacks again, now on the trimmed text.
                mEditText.setText(s.subSequence(0, start) + limitStr);
                mEditText.setSelection(mEditText.getText().length());
            } else {  // 若不处于结尾处，往中间插入字符
                CharSequence endStr = s.subSequence(selEndIndex, s.length());
                mEditText.setText(s.subSequence(0, start) + limitStr + endStr);
                // The cursor goes right after the kept part of the insertion, not to the end.
                mEditText.setSelection(start + limitStr.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, including the rewrites done in onTextChanged.
        mConfirmData.setEnabled(!TextUtils.isEmpty(s));
    }

    /**
     * 判断字符串长度，按照汉字两个字节，字母数字一个字节算
     */
    public int getWordCount(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            int ii = Character.codePointAt(s, i);
            // 是否是单字节字符
            if (ii >= 0 && ii <= 255) {
                length++;
            } else {
                length += 2;
            }
        }
        return length;
    }
}
