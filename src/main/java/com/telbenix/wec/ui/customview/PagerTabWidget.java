/*
 * A horizontal tab strip that keeps its tab colors in step with a ViewPager. Each addTab call
 * stores the tab's view, its name TextView and its icon ImageView in three parallel lists, indexed
 * in the order the tabs were added. After bindViewPager registers the widget as the pager's
 * page-change listener, a tab click switches to CLICK mode and moves the pager, and onPageSelected
 * then sets the final colors through setCurrentTab. In SCROLL mode, onPageScrolled instead blends
 * the colors of the current tab and its right neighbour as the swipe offset changes. The mode
 * returns to SCROLL whenever the pager goes idle.
 */
package com.telbenix.wec.ui.customview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement a simple Tab widget. Contains some tabs
 */
public class PagerTabWidget extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * These are the values of changeMode: SCROLL blends tab colors during a swipe, while CLICK
     * skips blending and recolors only when a page is selected.
     */
    public static final int SCROLL = 0;
    public static final int CLICK = 1;

    protected ViewPager mViewPager;
    /**
     * Index i of mTabViews, mTabNames and mTabIcons holds the view, name and icon of the i-th tab
     * added.
     */
    protected final List<View> mTabViews = new ArrayList<>();
    private final List<TextView> mTabNames = new ArrayList<>();
    private final List<ImageView> mTabIcons = new ArrayList<>();
    @ColorInt
    private int mSelectedColor;
    @ColorInt
    private int mUnselectedColor;

    ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * Holds the offset from the previous onPageScrolled call, which is compared with the new
     * offset to tell the scroll direction.
     */
    private float mLastOffset = 0;
    private int changeMode = SCROLL;

    public PagerTabWidget(Context context) {
        super(context);
        init(null);
    }

    public PagerTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagerTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Colors come from the ptw_selectedColor and ptw_unselectedColor attributes, with the primary
     * and half_grey resources as fallbacks; with no attributes, the color fields keep their
     * default values.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PagerTabWidget);
            // index 0: selected color, index 1: unselected color
            setSelectedColor(typedArray.getColor(R.styleable.PagerTabWidget_ptw_selectedColor
                    , getResources().getColor(R.color.primary)));
            setUnselectedColor(typedArray.getColor(R.styleable.PagerTabWidget_ptw_unselectedColor
                    , getResources().getColor(R.color.half_grey)));
            typedArray.recycle();
        }
    }

    public void setSelectedColorRes(@ColorRes int id) {
        setSelectedColor(getResources().getColor(id));
    }

    public void setUnselectedColorRes(@ColorRes int id) {
        setUnselectedColor(getResources().getColor(id));
    }

    public void setSelectedColor(@ColorInt int color) {
        mSelectedColor = color;
    }

    public void setUnselectedColor(@ColorInt int color) {
        mUnselectedColor = color;
    }

    public void addTab(@NonNull View view) {
        mTabViews.add(view);
        addView(view);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
        view.setOnClickListener(this);

        // Each tab view needs a tv_tab_name and an iv_tab_icon so that the name and icon lists
        // stay aligned with mTabViews.
        AQuery aq = new AQuery(view);
        mTabNames.add(aq.id(R.id.tv_tab_name).getTextView());
        mTabIcons.add(aq.id(R.id.iv_tab_icon).getImageView());
    }

    /**
     * Loops over the child views, so every child must have come through addTab; an index outside
     * the range paints every tab in the unselected color.
     */
    public void setCurrentTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == index) {
                mTabNames.get(i).setTextColor(mSelectedColor);
                mTabIcons.get(i).setColorFilter(mSelectedColor);
            } else {
                mTabNames.get(i).setTextColor(mUnselectedColor);
                mTabIcons.get(i).setColorFilter(mUnselectedColor);
            }
        }
    }

    public int getTabCount() {
        return getChildCount();
    }

    /**
     * Bind the tab widget to the {@link ViewPager}. Changing in the {@link ViewPager} will result in
     * tab changing and vice-versa
     */
    public void bindViewPager(@NonNull ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        if (getChildCount() > 0)
            mViewPager.setCurrentItem(0);
    }

    public void setMode(int mode) {
        changeMode = mode;
    }

    @Override
    public void onClick(View v) { // when click the tab
        if (mViewPager != null) {
            // Setting CLICK first keeps the pager's animated scroll from blending colors across
            // the tabs it passes, and onPageSelected recolors instead.
            changeMode = CLICK;
            mViewPager.setCurrentItem(mTabViews.indexOf(v));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (changeMode != CLICK) {
            // ArgbEvaluator interpolates each ARGB channel; at offset 0.25, medianColorIn is a
            // quarter of the way from unselected to selected, and medianColorOut is a quarter of
            // the way from selected to unselected.
            int medianColorIn = (int) evaluator.evaluate(positionOffset, mUnselectedColor, mSelectedColor);
            int medianColorOut = (int) evaluator.evaluate(positionOffset, mSelectedColor, mUnselectedColor);

            if (positionOffset > mLastOffset) {// to next page
                // The last tab has no right neighbour, so only that tab itself is faded.
                if (position < mTabViews.size() - 1) {
                    mTabIcons.get(position + 1).setColorFilter(medianColorIn);
                    mTabNames.get(position + 1).setTextColor(medianColorIn);
                }
            } else { // to previous page
                if (position < mTabViews.size() - 1) {
                    mTabIcons.get(position + 1).setColorFilter(medianColorIn);
                    mTabNames.get(position + 1).setTextColor(medianColorIn);
                }
            }
            // Swiping from tab 0 to tab 1 at offset 0.5 gives both tabs the midpoint color.
            mTabIcons.get(position).setColorFilter(medianColorOut);
            mTabNames.get(position).setTextColor(medianColorOut);

            mLastOffset = positionOffset;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In SCROLL mode onPageScrolled has already set the colors, so only clicks need this snap.
        if (changeMode == CLICK) {
            setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Blending comes back once the pager settles, whether the move came from a swipe or a
        // click.
        if (state == ViewPager.SCROLL_STATE_IDLE) { // stop scroll
            changeMode = SCROLL;
        }
    }
}
