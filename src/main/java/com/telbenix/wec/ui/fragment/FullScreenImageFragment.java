/*
 * Builds a ViewPager over the url list in its arguments, using an ImagePagerAdapter on the child
 * fragment manager, and opens at the start position. A click on any image leaves through the host
 * activity's back handling.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.pager.ImagePagerAdapter;
import com.telbenix.wec.entity.Photo;

import java.util.ArrayList;

/**
 * 全屏图片浏览：arguments 中 "data_key" 为图片 url 列表，"position_key" 为起始位置（默认 0），可左右滑动，点击图片关闭
 */
public class FullScreenImageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        Bundle bundle = getArguments();
        // The child fragment manager nests the page fragments inside this one, so they go away
        // with it.
        viewPager.setAdapter(new ImagePagerAdapter(getChildFragmentManager(), bundle.getStringArrayList("data_key"),
                new ImageFragment.OnImageClickListener() {
                    @Override
                    public void onImageClick(ArrayList<Photo> photos, int position) {
                        // 经由宿主的返回键关闭，ChatRoomActivity 在那里清除全屏标记
                        getActivity().onBackPressed();
                    }
                }));
        // Set after the adapter is attached so that the page exists; a missing position starts at
        // the first image.
        viewPager.setCurrentItem(bundle.getInt("position_key", 0));
        return viewPager;
    }
}
