/*
 * Shows a list of images loaded from URL strings, one per row, each 400 dp wide and centred. Every
 * bind starts a Universal Image Loader request whose listener switches the row between a loading
 * spinner and a failure area. Tapping the failure area calls getView again on the same row, which
 * restarts the load for the position stored in that row's ViewHolder.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telbenix.wec.R;
import com.telbenix.wec.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 声明的适配器
 */
public class StatementAdapter extends BaseAdapter {

	Context mContext;
	List<String> imageUrlList;
	LayoutInflater mInflater;
	WindowManager windowManager;
	/**
	 * Screen width and height in pixels, read once from the default display when the adapter is
	 * built.
	 */
	int width,height;

	public StatementAdapter(Context context, List<String> statementUrlList) {
		mContext = context;
		imageUrlList = statementUrlList;
		mInflater = LayoutInflater.from(mContext);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		width = windowManager.getDefaultDisplay().getWidth();
		height = windowManager.getDefaultDisplay().getHeight();
	}
	
	@Override
	public int getCount() {
		return imageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// Layout params, the failure-area click listener and the holder are set up once per
		// inflated row, and recycled rows reuse all three.
		if (convertView == null ) {
			convertView = mInflater.inflate(R.layout.item_statement, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					OtherUtils.dip2px(mContext, 400), LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.statementitem_iv_image);
			holder.imageView.setLayoutParams(params);
			holder.loadingView = convertView.findViewById(R.id.statementitem_pb_loading);
			holder.failedView = convertView.findViewById(R.id.statementitem_rl_failed);
			// At click time the listener reads the position from the row's tag instead of the
			// position captured here, because the row may since have been recycled for another
			// item.
			final View finalConvertView = convertView;
			holder.failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the failure area rebinds this row with its own view, which starts a
					// new image load for the position the row shows now.
					StatementAdapter.this.getView(((ViewHolder) finalConvertView.getTag()).position,
							finalConvertView, parent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind so that both the retry listener and the loading callbacks refer to the
		// item the row shows now.
		holder.position = position;
		final ViewHolder finalHolder = holder;
		ImageLoader.getInstance().displayImage(imageUrlList.get(position), holder.imageView, 
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each load start hides any failure area left from an earlier attempt and
						// shows the spinner again.
						finalHolder.failedView.setVisibility(View.GONE);
						finalHolder.loadingView.setVisibility(View.VISIBLE);
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						finalHolder.failedView.setVisibility(View.VISIBLE);
						finalHolder.loadingView.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Only the spinner needs hiding here, because onLoadingStarted already hid
						// the failure area.
						finalHolder.loadingView.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView imageView;
		View loadingView;
		View failedView;
		int position;
	}
}
