/*
 * Keeps a label showing how many characters remain, computing the maximum minus the current length
 * once at construction and again after every edit.
 */
package com.telbenix.wec.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 在标签上显示还能输入的字数（上限减去当前长度）。长度上限本身由调用方的LengthFilter保证。
 */
public class LimitTextWatcher implements TextWatcher {

    private final int mMaxCount;
    private final TextView mRemainingLabel;

    public LimitTextWatcher(int maxCount, TextView remainingLabel, EditText editText) {
        mMaxCount = maxCount;
        mRemainingLabel = remainingLabel;
        // 预填的文字也要算上
        showRemaining(editText.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showRemaining(s.length());
    }

    private void showRemaining(int length) {
        // Example: a maximum of 20 with 7 characters typed shows 13; if the text ever runs past
        // the maximum, the label shows a negative number.
        mRemainingLabel.setText(String.valueOf(mMaxCount - length));
    }
}
