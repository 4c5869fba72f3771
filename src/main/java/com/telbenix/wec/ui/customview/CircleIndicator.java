/*
 * Shows one 6dp oval dot per ViewPager page in a centred horizontal row, with the selected page's
 * dot dark grey and the rest translucent black. setViewPager registers this view as the pager's
 * page change listener and builds the dots from the adapter's count at that moment, so later count
 * changes need another setViewPager call. Every page event is then passed on to the listener from
 * setOnPageChangeListener, and onPageSelected first moves the highlight.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 圆点页码指示器：每页一个圆点，当前页高亮。自己监听ViewPager的翻页，并把翻页事件转给
 * setOnPageChangeListener设置的监听。
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = Color.parseColor("#666666");
    private static final int COLOR_NORMAL = Color.parseColor("#33000000");

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Index of the highlighted dot; kept across rebuilds and clamped to the new page count by
     * createDots.
     */
    private int mCurrentPosition = 0;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 每次调用都按适配器当前页数重建圆点；重复调用不会重复注册监听
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        createDots();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Recolours every dot; an index outside 0..count-1 leaves all dots in the normal colour. Each
     * dot's background must be the GradientDrawable that createDots gave it.
     */
    public void setmCurrentPosition(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void createDots() {
        removeAllViews();
        // A pager without an adapter yields zero dots.
        int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Each dot gets its own GradientDrawable so recolouring one leaves the others alone.
            dot.setBackgroundDrawable(shape);
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot width between neighbours; at
            // density 2 a dot is 12px with 6px margins.
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Clamps the remembered index to the last page: position 5 with 3 pages selects the third
        // dot, and with no pages the index becomes 0.
        setmCurrentPosition(Math.min(mCurrentPosition, Math.max(count - 1, 0)));
    }

    /**
     * Scroll and scroll-state events are only forwarded; the outside listener is optional.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setmCurrentPosition(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
