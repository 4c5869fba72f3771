/*
 * Wraps a target view in a new FrameLayout placed at the target's old index with the target's old
 * layout params, then stacks this white-on-red pill-shaped TextView over it, hidden until show().
 * setBadgePosition and setMargin only store values. show() is what writes them into the badge's
 * FrameLayout params, so setter calls made after show() take effect only when show() runs again.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色数字角标：构造时把目标View包进一个FrameLayout，角标叠在目标的一角，show()后可见
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Any value other than the three other POSITION constants falls through to the top-right
     * default in show().
     */
    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // 4dp of horizontal padding converted to pixels; at density 2.0 this is 8px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E53935"));
        background.setCornerRadius(100);
        setBackgroundDrawable(background);
        setVisibility(GONE);
        // Runs last so the badge is fully styled and already GONE when it joins the view tree.
        applyTo(target);
    }

    private void applyTo(View target) {
        // Precondition: the target is already attached to a ViewGroup parent.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The target is removed before the container is added, so the saved index points at its
        // old slot and the container inherits the target's original layout params, keeping the
        // pair in the same place in the parent.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        // The target fills the container; the badge is added after it so it draws on top.
        container.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setBadgePosition(int position) {
        mBadgePosition = position;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    public void show() {
        // The cast holds because applyTo gave this view FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Margins push the badge in from the corner chosen by gravity; in a FrameLayout only the
        // margins on the sides named by that gravity move it.
        lp.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        // Re-setting the params requests a new layout after they were changed in place.
        setLayoutParams(lp);
        setVisibility(VISIBLE);
    }
}
