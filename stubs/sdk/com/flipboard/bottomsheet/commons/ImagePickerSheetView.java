package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of Flipboard's bottomsheet-commons image picker: a sheet with a title
 * and a grid of tiles, a camera tile, a gallery tile and the phone's most recent images from
 * MediaStore (file Uris); the app draws each image through its ImageProvider and is told the tile
 * picked.
 */
public class ImagePickerSheetView extends LinearLayout {
    private static final int COLUMNS = 3;
    private static final int MAX_ROWS_SHOWN = 3;

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public static class ImagePickerTile {
        private static final int CAMERA = 1;
        private static final int PICKER = 2;
        private static final int IMAGE = 3;

        private final int mKind;
        private final Uri mImageUri;

        private ImagePickerTile(int kind, Uri imageUri) {
            mKind = kind;
            mImageUri = imageUri;
        }

        public boolean isCameraTile() {
            return mKind == CAMERA;
        }

        public boolean isPickerTile() {
            return mKind == PICKER;
        }

        public boolean isImageTile() {
            return mKind == IMAGE;
        }

        public Uri getImageUri() {
            return mImageUri;
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private int mMaxItems = 25;
        private OnTileSelectedListener mOnTileSelectedListener;
        private ImageProvider mImageProvider;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMaxItems(int maxItems) {
            mMaxItems = maxItems;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener listener) {
            mOnTileSelectedListener = listener;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            mImageProvider = imageProvider;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }

    private final List<ImagePickerTile> mTiles = new ArrayList<ImagePickerTile>();
    private final ImageProvider mImageProvider;
    private final int mTileSize;

    private ImagePickerSheetView(final Builder builder) {
        super(builder.mContext);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mImageProvider = builder.mImageProvider;
        mTileSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        // In this stub the camera and gallery tiles are always added; the library's builder has
        // options to show or hide each.
        mTiles.add(new ImagePickerTile(ImagePickerTile.CAMERA, null));
        mTiles.add(new ImagePickerTile(ImagePickerTile.PICKER, null));
        Cursor cursor = builder.mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int images = 0;
            while (images < builder.mMaxItems && cursor.moveToNext()) {
                mTiles.add(new ImagePickerTile(ImagePickerTile.IMAGE, Uri.fromFile(new File(cursor.getString(0)))));
                images++;
            }
            cursor.close();
        }

        TextView title = new TextView(builder.mContext);
        title.setText(builder.mTitle);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(builder.mContext);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new TileAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                builder.mOnTileSelectedListener.onTileSelected(mTiles.get(position));
            }
        });
        int rows = Math.min((mTiles.size() + COLUMNS - 1) / COLUMNS, MAX_ROWS_SHOWN);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, rows * mTileSize));
    }

    private class TileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTiles.size();
        }

        @Override
        public ImagePickerTile getItem(int position) {
            return mTiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mTiles.get(position).isImageTile() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImagePickerTile tile = mTiles.get(position);
            if (tile.isImageTile()) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTileSize));
                mImageProvider.onProvideImage(imageView, tile.getImageUri(), mTileSize);
                return imageView;
            }
            TextView textView = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTileSize));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.LTGRAY);
            textView.setTextColor(Color.BLACK);
            textView.setText(tile.isCameraTile() ? "拍照" : "相册");
            return textView;
        }
    }
}
