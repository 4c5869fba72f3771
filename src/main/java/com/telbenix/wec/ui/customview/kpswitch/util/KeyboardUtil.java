/*
 * Detects the soft keyboard by comparing the root view's height with the window's visible frame
 * after each layout pass. When the keyboard is up, it stores the measured height in a static field
 * shared by all callers, and it offers show and hide helpers over InputMethodManager. attach must
 * have seen the keyboard at least once before getKeyboardHeight returns a measured value; until
 * then a 260dp default converted to pixels is returned.
 */
package com.telbenix.wec.ui.customview.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.telbenix.wec.ui.customview.kpswitch.widget.KPSwitchPanelRelativeLayout;

/**
 * 软键盘工具：显示/隐藏键盘，监听键盘弹出收起并记录键盘高度
 */
public class KeyboardUtil {

    // 还没测到键盘时使用的高度（dp）
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 260;
    /**
     * Last measured keyboard height in px. 0 means nothing has been measured yet, and
     * getKeyboardHeight treats it that way.
     */
    private static int sKeyboardHeight = 0;

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * 监听窗口可见区域的变化来判断键盘弹出和收起：弹出时记录键盘高度，并收起面板，
     * 状态改变时通知listener
     */
    public static void attach(Activity activity, final KPSwitchPanelRelativeLayout panel,
                              final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last state passed to the listener, so the listener is called only on a change and
            // not on every layout pass.
            private boolean mShowing = false;
            // 键盘收起时窗口底部被遮住的高度（如导航栏）
            private int mBaseline = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int rootHeight = content.getRootView().getHeight();
                // A root that has not been measured yet gives no usable ratio, so the pass is
                // skipped.
                if (rootHeight == 0) {
                    return;
                }
                // Example: root 1920, visible bottom 1200 gives covered 720. With a baseline of
                // 120, the difference 600 exceeds 1920/5 = 384, so the keyboard counts as showing
                // and its height is 600.
                int covered = Math.max(0, rootHeight - visible.bottom);
                boolean showing = covered - mBaseline > rootHeight / 5;
                if (showing) {
                    sKeyboardHeight = covered - mBaseline;
                } else {
                    // While no keyboard is up, whatever stays covered, such as a navigation bar,
                    // becomes the baseline, so it is not counted in the keyboard height later.
                    mBaseline = covered;
                }
                if (showing != mShowing) {
                    mShowing = showing;
                    // Closing the panel when the keyboard appears keeps the two from occupying the
                    // same space.
                    if (showing && panel.getVisibility() == View.VISIBLE) {
                        panel.setVisibility(View.GONE);
                    }
                    listener.onKeyboardShowing(showing);
                }
            }
        });
    }

    /**
     * 最近一次测到的键盘高度（px），还没测到时为默认值
     */
    public static int getKeyboardHeight(Context context) {
        if (sKeyboardHeight == 0) {
            // Example: at density 3.0 the default is 780 px.
            return (int) (DEFAULT_KEYBOARD_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }
        return sKeyboardHeight;
    }

    public static void showKeyboard(View view) {
        // showSoftInput works on the view that has focus, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
