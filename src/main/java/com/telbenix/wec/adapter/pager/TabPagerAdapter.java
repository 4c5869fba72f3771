/*
 * Pager adapter that returns the caller's Fragment instances by position from a list held by
 * reference, so the page count follows that list's size.
 */
package com.telbenix.wec.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页底部各标签的页面，直接使用传入的Fragment实例
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
