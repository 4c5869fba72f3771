/*
 * Shows the images of one album in a grid and returns the chosen paths. It reads the ImageItem
 * list from its arguments and keeps only each imagePath for SimpleGalleryAdapter, which handles
 * taps and tracks the selection. The title bar's upload button ends the activity with RESULT_OK
 * and the selected paths under "image_picker_multi".
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment {
    AQuery aq;
    private View rootView;
    private GridView photoGridView;
    private SimpleGalleryAdapter adapter;
    private List<ImageItem> dataList;
    private ArrayList<String> pathList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        aq = new AQuery(getActivity());
        initTitleBar();
        if (getArguments() != null) {
            dataList = (List<ImageItem>) getArguments().getSerializable(ImageBucketFragment.EXTRA_IMAGE_LIST);
        }
        // dataList comes only from the arguments, so the fragment must be created with
        // EXTRA_IMAGE_LIST set, as ImageBucketFragment does; paths keep album order.
        for (ImageItem item : dataList) {
            pathList.add(item.imagePath);
        }
        initPhotoGridView();
        return rootView;
    }

    private void initTitleBar() {
        aq.id(R.id.titlebar_tv_title_name).text("选择图片");
        aq.id(R.id.titlebar_btn_right_text).visible();
        aq.id(R.id.titlebar_btn_right_text).text("上传");
        // AQuery calls aq_return_result on this fragment by name, so that method must stay public
        // and keep its name.
        aq.id(R.id.titlebar_btn_right_text).clicked(this, "aq_return_result");
    }

    private void initPhotoGridView() {
        photoGridView = (GridView) rootView.findViewById(R.id.photo_gv_container);
        // A transparent selector removes the grid's default press highlight; the order badge shows
        // the selection instead.
        photoGridView.setSelector(new ColorDrawable(0));

        adapter = new SimpleGalleryAdapter(getActivity());
        adapter.setDataSet(pathList);
        photoGridView.setAdapter(adapter);
        // The adapter is also the click listener, so taps change its selection and redraw the
        // grid.
        photoGridView.setOnItemClickListener(adapter);
    }

    public void aq_return_result() {
        Intent intent = new Intent();
        // The adapter's list is passed in tap order; it is empty if nothing was picked.
        intent.putStringArrayListExtra("image_picker_multi", adapter.getSelectedSet());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
