/*
 * Tracks a pull distance in pixels and applies it as translationY to the content and header. Touch
 * drives the distance while dragging, and a 200 ms ValueAnimator drives it otherwise. A pull is
 * taken over only while the content cannot scroll further up. On release, the distance either
 * animates to headerOffset and a refresh starts, or it animates back to 0. Registered UI handlers
 * hear each stage and every distance change, and the data handler decides whether to refresh and
 * ends the refresh through refreshComplete.
 */
package com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新布局。内容（setContent）到顶后继续下拉，内容和头部（setHeader）一起下移；
 * 下拉超过headerOffset松手并且数据处理者允许时开始刷新，头部停在headerOffset处，
 * 直到refreshComplete()后收回。
 */
public class PullDownToRefreshLayout extends RelativeLayout {

    // 下拉阻力：手指移动距离的一半
    private static final float RESISTANCE = 0.5f;

    private View mHeader;
    private View mContent;
    /**
     * Release threshold and resting height in px; while it is 0, every release passes the distance
     * check.
     */
    private int mHeaderOffset;
    private final List<PullRefreshUIHandler> mUIHandlers = new ArrayList<>();
    private PullRefreshDataHandler mDataHandler;

    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging = false;
    private boolean mRefreshing = false;
    /**
     * Current pull distance, 0 at rest; written by touch and by the animator, and read again on
     * every layout.
     */
    private float mPosition = 0;
    /**
     * At most one animation is in use; starting another animation or a new drag cancels it.
     */
    private ValueAnimator mAnimator;

    public PullDownToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullDownToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(int layoutResId) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        // Inflated with this layout as parent only to get layout params, then added explicitly; a
        // previous header is removed first so only one exists.
        mHeader = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(mHeader);
    }

    public View getHeader() {
        return mHeader;
    }

    /**
     * 下拉到多高松手会刷新，也是刷新时头部停留的高度（px）
     */
    public void setHeaderOffset(int offset) {
        mHeaderOffset = offset;
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
    }

    public View getContent() {
        return mContent;
    }

    public void addRefreshUIHandler(PullRefreshUIHandler handler) {
        mUIHandlers.add(handler);
    }

    public void setRefreshDataHandler(PullRefreshDataHandler handler) {
        mDataHandler = handler;
    }

    /**
     * 刷新结束，可在任意线程调用（包括在onRefreshBegin里同步调用）
     */
    public void refreshComplete() {
        // Posting runs the state change on the UI thread and, when called inside onRefreshBegin,
        // after release() has finished. The mRefreshing check makes a second call, or a call with
        // no refresh running, do nothing.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    return;
                }
                mRefreshing = false;
                for (PullRefreshUIHandler handler : mUIHandlers) {
                    handler.onUIRefreshComplete(PullDownToRefreshLayout.this);
                }
                scrollBackToTop();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout may reset child positions, and the header height is known only after measuring,
        // so the translation is applied again.
        applyPosition();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new gesture starts undecided.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is taken over only if it has no refresh running, goes downward beyond
                // the slop, is more vertical than horizontal, and the content is already at its
                // top. Example: slop 16, dy 20, dx 5 takes over.
                float dy = ev.getY() - mDownY;
                // 只有内容已到顶时才接管下拉
                if (!mRefreshing && mContent != null && dy > mTouchSlop
                        && dy > Math.abs(ev.getX() - mDownX) && !mContent.canScrollVertically(-1)) {
                    startDrag(ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claiming DOWN keeps this view receiving the gesture when no child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dy = ev.getY() - mDownY;
                    if (!mRefreshing && dy > mTouchSlop) {
                        startDrag(ev.getY());
                    }
                }
                if (mDragging) {
                    // Half the finger travel, never negative. Example: 300 px below the pickup
                    // point gives 150; moving back above it gives 0.
                    setPosition(Math.max(0, (ev.getY() - mDownY) * RESISTANCE), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Dragging is cleared before release() so a following gesture starts fresh.
                    release();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void startDrag(float y) {
        mDragging = true;
        // Measuring from the pickup point makes the pull start at 0 instead of jumping by the slop
        // distance.
        mDownY = y;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        for (PullRefreshUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
    }

    private void release() {
        // A refresh needs the pull to reach headerOffset, a data handler, and its consent;
        // anything else springs back to 0.
        if (mPosition >= mHeaderOffset && mDataHandler != null
                && mDataHandler.checkCanDoRefresh(this, mHeader, mContent)) {
            mRefreshing = true;
            // A pull past the threshold settles back to headerOffset, where the header stays
            // during the refresh.
            animateTo(mHeaderOffset, null);
            for (PullRefreshUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
            mDataHandler.onRefreshBegin(this);
        } else {
            scrollBackToTop();
        }
    }

    private void scrollBackToTop() {
        animateTo(0, new AnimatorListenerAdapter() {
            // Set when a drag or another animation interrupts the return. onAnimationEnd still
            // runs after a cancel, so this keeps onUIReset for a return that actually reached 0.
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    for (PullRefreshUIHandler handler : mUIHandlers) {
                        handler.onUIReset(PullDownToRefreshLayout.this);
                    }
                }
            }
        });
    }

    private void animateTo(float target, Animator.AnimatorListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current distance lets an interrupted movement continue without a jump.
        mAnimator = ValueAnimator.ofFloat(mPosition, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((float) animation.getAnimatedValue(), false);
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    private void setPosition(float position, boolean isUnderTouch) {
        mPosition = position;
        applyPosition();
        for (PullRefreshUIHandler handler : mUIHandlers) {
            // Handlers receive the pull distance and the threshold, so they can compute progress,
            // for example 60 of 120.
            handler.onUIPositionChange(this, isUnderTouch, position, mHeaderOffset);
        }
    }

    /**
     * 内容下移position，头部紧贴在内容上方（未下拉时在布局外，被裁掉）
     */
    private void applyPosition() {
        if (mContent != null) {
            mContent.setTranslationY(mPosition);
        }
        if (mHeader != null) {
            // The header's bottom edge follows the content's top. Example: header height 120 and
            // distance 50 put the header at -70.
            mHeader.setTranslationY(mPosition - mHeader.getHeight());
        }
    }
}
