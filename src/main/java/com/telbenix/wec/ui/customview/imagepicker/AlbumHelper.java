/*
 * Keeps one shared helper that caches the bucket list built from the MediaStore image table. init
 * must run first, since it supplies the Context used for the query and drops the cache.
 * getImagesBucketList queries again only when asked to refresh or when nothing is cached, and
 * otherwise returns the same list object.
 */
package com.telbenix.wec.ui.customview.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读取手机里的图片，按相册（bucket）分组，新图片在前
 */
public class AlbumHelper {

    private static AlbumHelper sInstance;

    private Context mContext;
    /**
     * null means not yet built since the last init.
     */
    private List<ImageBucket> mBucketList;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (sInstance == null) {
            sInstance = new AlbumHelper();
        }
        return sInstance;
    }

    /**
     * 每次进入相册时调用，清掉上次的结果，新拍的照片才会出现
     */
    public void init(Context context) {
        mContext = context;
        mBucketList = null;
    }

    /**
     * refresh为false时可返回上次的结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || mBucketList == null) {
            mBucketList = buildBucketList();
        }
        return mBucketList;
    }

    private List<ImageBucket> buildBucketList() {
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor results in an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 file path, 2 bucket id, 3
                // bucket name.
                String bucketId = cursor.getString(2);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(3);
                    // 须是可序列化的列表，会放进Fragment参数
                    bucket.imageList = new ArrayList<>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = cursor.getString(1);
                bucket.imageList.add(item);
                // count grows with the list, so it always equals the list size.
                bucket.count++;
            }
            cursor.close();
        }
        // Copies the buckets into a new list, keeping insertion order.
        return new ArrayList<>(buckets.values());
    }
}
