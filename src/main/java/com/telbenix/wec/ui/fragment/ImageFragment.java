/*
 * Shows one pager page. newInstance stores the page index and the single url at that index in the
 * arguments, and the view loads that url through Universal Image Loader and reports clicks with
 * the index. The listener is kept only in a field, so a copy the system recreates through the
 * default constructor has no listener and its clicks do nothing.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片页：显示 urls 中 position 处的一张图片，点击时回调监听器
 */
public class ImageFragment extends Fragment {

    /**
     * 监听器不能放进 arguments，只保存在字段里
     */
    private OnImageClickListener mOnImageClickListener;

    /**
     * position must be a valid index into urls, or urls.get throws.
     */
    public static ImageFragment newInstance(int position, List<String> urls, OnImageClickListener listener) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position_key", position);
        // Only this page's url is stored, not the whole list.
        bundle.putString("data_key", urls.get(position));
        fragment.setArguments(bundle);
        fragment.mOnImageClickListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        ImageLoader.getInstance().displayImage(getArguments().getString("data_key"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用方都用自己的 url 列表，这里不另外组装 Photo
                if (mOnImageClickListener != null) {
                    // The photo list is always empty; receivers use only the position.
                    mOnImageClickListener.onImageClick(new ArrayList<Photo>(), getArguments().getInt("position_key"));
                }
            }
        });
        return imageView;
    }

    /**
     * 图片点击监听
     */
    public interface OnImageClickListener {
        void onImageClick(ArrayList<Photo> photos, int position);
    }
}
