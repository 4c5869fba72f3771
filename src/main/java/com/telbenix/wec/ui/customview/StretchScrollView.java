/*
 * Adds an overscroll stretch to ScrollView by moving the first child with translationY instead of
 * scrolling. onInterceptTouchEvent and onTouchEvent share mLastY, the y of the previous event,
 * from which each move's delta is taken. While the child is displaced, moves are consumed here and
 * ScrollView never sees them; on release or cancel the child animates back to rest.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带弹性的ScrollView：滑到顶部或底部后继续拖动，内容以一半的速度跟随，松手后弹回。
 * setScrollable(false)时不响应手势滑动。
 */
public class StretchScrollView extends ScrollView {

    private boolean mScrollable = true;
    /**
     * Y of the previous touch event, reset on each down.
     */
    private float mLastY;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here too because when a child handles the down event this view's
            // onTouchEvent never receives it, and the first move delta would otherwise come from
            // an old value.
            mLastY = ev.getY();
        }
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollable) {
            // Returning false declines the whole gesture.
            return false;
        }
        View child = getChildAt(0);
        if (child != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - mLastY;
                    mLastY = ev.getY();
                    float offset = child.getTranslationY();
                    // Pull-down case: the child is already shifted down, or the finger moves down
                    // while the content is at the top. Half the delta is applied, so a 40px drag
                    // adds 20px; clamping at 0 keeps a reverse drag from crossing into the other
                    // direction in one step.
                    if (offset > 0 || (dy > 0 && !canScrollVertically(-1))) {
                        child.setTranslationY(Math.max(0, offset + dy / 2));
                        return true;
                    }
                    // Same rule at the bottom, with the translation kept at or below zero.
                    if (offset < 0 || (dy < 0 && !canScrollVertically(1))) {
                        child.setTranslationY(Math.min(0, offset + dy / 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 200ms animation back to rest; the event still reaches ScrollView below so
                    // its own release handling runs.
                    if (child.getTranslationY() != 0) {
                        child.animate().translationY(0).setDuration(200).start();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
