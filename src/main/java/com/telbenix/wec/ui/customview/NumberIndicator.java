/*
 * Shows a row of numbered markers, one per ViewPager page, and highlights the marker of the
 * selected page. setViewPager registers this view for page changes, then builds the markers from
 * the adapter's page count. Each selection restyles every marker: selected white, others
 * translucent. The marker list and the child views share one order, so a marker's index equals its
 * page position.
 */
package com.telbenix.wec.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbenix.wec.R;

import java.util.ArrayList;
import java.util.List;

public class NumberIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    Context context;

    private ViewPager mViewpager;

    /**
     * Kept in the same order as the child views; selected() finds a page's marker by its index
     * here.
     */
    private List<View> indicatorLists = new ArrayList<>();

    private int mCurrentPosition = 1;

    public NumberIndicator(Context context) {
        super(context);
        init(context);
    }

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewpager = viewPager;
        // The pager must already have an adapter, since createIndicators reads its page count.
        mViewpager.addOnPageChangeListener(this);

        createIndicators(mViewpager);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selected(position);
    }

    private void selected(int position) {
        // A position past the last built marker changes nothing, for example when the adapter grew
        // without a rebuild.
        if (indicatorLists.size() > position) {
            for (View vView : indicatorLists) {
                if (indicatorLists.indexOf(vView) == position) {
                    vView.findViewById(R.id.ni_tv).setBackgroundResource(R.drawable.white_round_indicator_bg_selected);
                    ((TextView)vView.findViewById(R.id.ni_tv)).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    vView.findViewById(R.id.ni_tv).setBackgroundResource(R.drawable.white_round_indicator_bg_normal);
                    ((TextView)vView.findViewById(R.id.ni_tv)).setTextColor(Color.parseColor("#66FFFFFF"));
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void createIndicators(ViewPager viewPager) {
        // Clearing both the children and the list keeps them in step when the pager is set again.
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        indicatorLists.clear();

        for (int i = 0; i < count; i++) {
            View vIndicatorChild = inflate(context, R.layout.layout_number_indicator, null);
            TextView tvNumber = ((TextView) vIndicatorChild.findViewById(R.id.ni_tv));
            // Labels start at one: page 0 shows "1".
            tvNumber.setText((i + 1) + "");
            // The outer line pieces appear only at the two ends; with a single page, that marker
            // shows both.
            if (i == 0)
            {

                vIndicatorChild.findViewById(R.id.ni_left_line_2).setVisibility(VISIBLE);
            }
            if(i == count-1)
            {
                vIndicatorChild.findViewById(R.id.ni_right_line_2).setVisibility(VISIBLE);
            }
            indicatorLists.add(vIndicatorChild);
            addView(vIndicatorChild);
        }

        // The first marker is highlighted whatever page the pager is on; an empty adapter gets no
        // highlight.
        if (count != 0) {
            selected(0);
        }

    }
}
