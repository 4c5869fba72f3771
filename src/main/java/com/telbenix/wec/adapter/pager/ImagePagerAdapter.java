/*
 * Adapts a list of image URLs to a pager, building one image fragment per position and handing
 * every fragment the whole list plus a shared click listener.
 */
package com.telbenix.wec.adapter.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.ui.fragment.ImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    List<String> urls = new ArrayList<>();
    ImageFragment.OnImageClickListener imageClickListener; // 图片点击监听器

    public ImagePagerAdapter(FragmentManager fm, List<String> urls, ImageFragment.OnImageClickListener imageClickListener) {
        super(fm);
        this.urls = urls;
        this.imageClickListener = imageClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment gets its position and the full list, so the list must stay indexable at
        // every position counted by getCount.
        return ImageFragment.newInstance(position, urls, imageClickListener);
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager instead of a NullPointerException.
        return urls != null ? urls.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a replaced URL list is always shown fresh.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no fragment state, so nothing is restored from it
        // after recreation.
        return null;
    }
}
