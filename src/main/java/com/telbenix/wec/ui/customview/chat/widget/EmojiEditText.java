/*
 * EditText subclass with only the three standard constructors, so it behaves exactly like
 * EditText; inflating it from XML uses the two-argument form.
 */
package com.telbenix.wec.ui.customview.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框。文本保持原始的Unicode表情字符（代理对），表情由系统字体显示。
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
