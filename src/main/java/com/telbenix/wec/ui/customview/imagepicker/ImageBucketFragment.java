/*
 * Shows the albums from AlbumHelper in a grid. Tapping an album opens a PhotoFragment with that
 * album's image list, added to the back stack so back returns here. It also decodes a default
 * photo into a static Bitmap reachable from other classes.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;

import java.io.Serializable;
import java.util.List;

public class ImageBucketFragment extends Fragment {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static Bitmap bitmap;

    private View rootView;
    private List<ImageBucket> dataList;
    private GridView gridView;
    private ImageBucketAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bucket_layout, container, false);
        AQuery aq = new AQuery(getActivity());
        // The title bar belongs to the activity layout, so it is reached through the activity
        // rather than rootView.
        aq.id(R.id.titlebar_tv_title_name).text("选择相册");
        // initData must come first, since the adapter is built from dataList.
        initData();
        initBucketView();
        return rootView;
    }

    private void initBucketView() {
        gridView = (GridView) rootView.findViewById(R.id.bucket_dv_container);
        adapter = new ImageBucketAdapter(getActivity(), dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PhotoFragment fragment = new PhotoFragment();
                Bundle bundle = new Bundle();
                // The list travels through the Bundle as Serializable; the cast holds only if the
                // list's runtime class is Serializable, and each ImageItem is.
                bundle.putSerializable(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);
                fragment.setArguments(bundle);

                // Using replace with addToBackStack lets GalleryActivity's back handling pop back
                // to this grid.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.search_fl_container, fragment).addToBackStack(null).commit();
            }
        });
    }

    private void initData() {
        dataList = AlbumHelper.getHelper().getImagesBucketList(false);
        // Decoded again on every view creation, replacing the previous static bitmap.
        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_photo);
    }
}
