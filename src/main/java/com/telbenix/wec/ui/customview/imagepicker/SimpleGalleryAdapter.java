/*
 * Shows image files as 250 by 250 thumbnails and keeps an ordered list of selected paths, up to
 * nine. A tap adds or removes the tapped path and redraws the grid. Each cell's view type and
 * order badge are derived from that list on every bind.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * @function 展示图片
 */
public class SimpleGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final int MAX_SELECTED_COUNT = 9;
    private static final int ITEM_VIEW_TYPE_UNSELECTED = 0;
    private static final int ITEM_VIEW_TYPE_SELECTED = 1;

    private Context mContext;
    private ArrayList<String> dataSet = new ArrayList<>();
    private ArrayList<String> selectedSet = new ArrayList<>();


    public SimpleGalleryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // The view type is whether the path is in selectedSet; contains scans the list, and a path
        // listed twice in dataSet shows as selected at both places.
        return selectedSet.contains(dataSet.get(position)) ? ITEM_VIEW_TYPE_SELECTED : ITEM_VIEW_TYPE_UNSELECTED;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imagepicker_gallery, null);
        }

        AQuery aQuery = new AQuery(convertView);
        // The badge is set on every bind, because a recycled view may have shown a different
        // number or state.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_UNSELECTED) {
            aQuery.id(R.id.imagepicker_tv_order).gone();
        } else {
            // The badge is the path's place in selection order plus one: with A, B and C selected
            // in that order, C shows 3, and after B is removed C shows 2.
            aQuery.id(R.id.imagepicker_tv_order).text(selectedSet.indexOf(dataSet.get(position)) + 1 + "");
            aQuery.id(R.id.imagepicker_tv_order).visible();
        }
        // Picasso decodes from the file path, scaled to fit inside 250 by 250 without cropping.
        Picasso.with(mContext).load(new File(dataSet.get(position))).resize(250, 250).centerInside().into(aQuery.id(R.id.imagepicker_iv_image).getImageView());
        return convertView;
    }

    public void setDataSet(ArrayList<String> dataSet) {
        if (dataSet != null) {
            // A null list is ignored; otherwise the given list itself is kept, not a copy.
            this.dataSet = dataSet;
        }
    }

    public ArrayList<String> getSelectedSet() {
        return selectedSet;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_UNSELECTED) {
            // At nine selections, new picks are refused with a toast; removing a pick is always
            // allowed.
            if (selectedSet.size() >= MAX_SELECTED_COUNT) {
                Toast.makeText(view.getContext(), "每次最多选择" + MAX_SELECTED_COUNT + "张照片哦~", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedSet.add(dataSet.get(position));
        } else {
            selectedSet.remove(dataSet.get(position));
        }
        // All cells are redrawn, since removing one selection changes the numbers of those after
        // it.
        notifyDataSetChanged();
    }

}
