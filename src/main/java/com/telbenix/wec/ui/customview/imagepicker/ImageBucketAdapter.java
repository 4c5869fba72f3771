/*
 * Binds ImageBucket objects, as built by AlbumHelper, to rows inflated from item_image_bucket,
 * filling name, count and cover through AQuery lookups on the row. Rows are reused through
 * convertView, so every field is set on each call.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 相册列表：每格显示相册第一张图、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageBucket> mDataList;

    public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView expect a list.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_bucket, parent, false);
        }
        ImageBucket bucket = mDataList.get(position);
        AQuery aQuery = new AQuery(convertView);
        aQuery.id(R.id.bucket_tv_name).text(bucket.bucketName);
        aQuery.id(R.id.bucket_tv_count).text(String.valueOf(bucket.count));
        if (bucket.imageList != null && bucket.imageList.size() > 0) {
            // The cover is the bucket's first image, the newest in AlbumHelper's order, loaded
            // from its file path at 250×250 centre-cropped, with the default photo shown until it
            // arrives.
            Picasso.with(mContext).load(new File(bucket.imageList.get(0).imagePath)).resize(250, 250).centerCrop()
                    .placeholder(R.drawable.default_photo).into(aQuery.id(R.id.bucket_iv_cover).getImageView());
        } else {
            // Empty buckets show the default photo directly.
            aQuery.id(R.id.bucket_iv_cover).image(R.drawable.default_photo);
        }
        return convertView;
    }
}
