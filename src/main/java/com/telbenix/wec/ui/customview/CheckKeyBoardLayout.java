/*
 * Reports soft keyboard show and hide by comparing this layout's last laid-out height with the
 * height offered in each measure pass. A shrink counts as the keyboard showing and a growth as it
 * hiding. One optional listener gets the callback before normal measuring goes on.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telbenix.wec.utils.LogUtils;

public class CheckKeyBoardLayout extends RelativeLayout {

    /**
     * Stays null until the setter is called; while null, height changes are only logged.
     */
    OnKeyBoardStatusChangeListener listener;

    public CheckKeyBoardLayout(Context context) {
        super(context);
    }

    public CheckKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckKeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setonKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Before the first layout this is 0, so the first measure with a real height reports
        // "gone". Old 1800 against new 1100 reports "show".
        int oldHeight = getHeight();
        if (oldHeight > newHeight) {
            LogUtils.d("KEYBOARD_STATUS", "SHOW");
            if (listener != null) listener.onKeyBoardShow();
        } else if (oldHeight < newHeight) {
            LogUtils.d("KEYBOARD_STATUS", "GONE");
            if (listener != null) listener.onKeyBoardGone();
        }
        // Callbacks fire on every measure pass whose height differs, so one change may be reported
        // more than once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 判断软键盘的弹窗状态
     */
    public interface OnKeyBoardStatusChangeListener {

        /**
         * 软键盘show的时候调用此方法
         */
        void onKeyBoardShow();

        /**
         * 软键盘gone的时候调用此方法
         */
        void onKeyBoardGone();
    }
}
