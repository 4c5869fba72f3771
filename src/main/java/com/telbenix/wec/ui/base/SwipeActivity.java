/*
 * Handles touches at the activity level before any view sees them. A gesture is tracked only if it
 * starts within 24 dp of the left edge. Once it moves mostly sideways past the touch slop it is
 * taken over: child views get a cancel, the content follows the finger, and on release the page
 * either finishes or animates back. A gesture that goes vertical first is dropped and passes
 * through as usual.
 */
package com.telbenix.wec.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 侧滑返回的基类：从屏幕左边缘向右拖动时页面内容跟随手指，松手时超过屏宽的三分之一就调用
 * onFinishBySwipe，否则内容弹回。setSwipeEnabled(false)可关闭该手势。
 */
public abstract class SwipeActivity extends FragmentActivity {

    private boolean mSwipeEnabled = true;
    private int mEdgeSize;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTracking = false;
    private boolean mSwiping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 24 dp converted to pixels, e.g. 72 px at density 3.0.
        mEdgeSize = (int) (24 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * 侧滑手势关闭页面时调用，子类可重写（例如先设置返回结果）
     */
    protected void onFinishBySwipe() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        // android.R.id.content holds the layout set by setContentView; it is the view that gets
        // moved.
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只有从左边缘按下才开始跟踪
                mTracking = ev.getX() < mEdgeSize;
                mSwiping = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mTracking && !mSwiping) {
                    float dy = Math.abs(ev.getY() - mDownY);
                    // The swipe is claimed only when horizontal travel beats the slop and is more
                    // than twice the vertical travel, e.g. with a 24 px slop, dx 30 and dy 10
                    // qualifies but dx 30 and dy 20 does not.
                    if (dx > mTouchSlop && dx > dy * 2) {
                        mSwiping = true;
                        // 子View收到取消事件，之后的事件只用于侧滑
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > mTouchSlop) {
                        mTracking = false;
                    }
                }
                if (mSwiping) {
                    // Movement left of the start point is clamped to 0, so the content never
                    // slides off to the left; returning true keeps the move from the children.
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mSwiping) {
                    mSwiping = false;
                    // Finishes only on a real release past a third of the content width, e.g. more
                    // than 360 px on 1080 px wide content; a cancel always snaps back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getX() - mDownX > content.getWidth() / 3) {
                        onFinishBySwipe();
                    }
                    // If onFinishBySwipe did not finish the activity, for example in an override,
                    // the content animates back to 0 over 200 ms.
                    if (!isFinishing()) {
                        content.animate().translationX(0).setDuration(200).start();
                    }
                    // The release of a claimed swipe is consumed, since the children already
                    // received their cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
