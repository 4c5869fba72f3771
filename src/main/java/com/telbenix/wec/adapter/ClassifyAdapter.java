/*
 * Feeds a list of category name strings into list rows and marks one row as selected, with a
 * highlight colour and a visible tick view. Each row is inflated once, and its child views are
 * cached in a holder stored in the row's tag, so recycled rows skip the view lookups. Callers move
 * the selection through the setter and must then refresh the list themselves.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenix.wec.R;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	private LayoutInflater mListContainer; // 视图容器
	private Context mContext;
	private List<String> mClassifyNames;
	/**
	 * Index of the highlighted row; it starts at the first row.
	 */
	private int mCurrentPosition = 0;

	public ClassifyAdapter(Context context, List<String> classifyNames) {
		this.mContext = context;

		mListContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
		this.mClassifyNames = classifyNames;
	}

	@Override
	public int getCount() {
		return mClassifyNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than the name, so callers must read names from the list they passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ListItemView listItemView;
		if (convertView == null) {
			convertView = mListContainer.inflate(R.layout.item_classify, null);
			listItemView = new ListItemView(convertView);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Every row other than the current one is reset, since a recycled view may still carry
		// the selected look of the row it showed before.
		if (position != mCurrentPosition) {
			listItemView.name.setTextColor(mContext.getResources().getColor(R.color.base_color_text_black));
			listItemView.tick.setVisibility(View.GONE);
		}

		if (position == mCurrentPosition) {
			listItemView.name.setTextColor(mContext.getResources().getColor(R.color.primary));
			listItemView.tick.setVisibility(View.VISIBLE);
		}

		// 绑定数据
		listItemView.name.setText(mClassifyNames.get(position));
		return convertView;
	}

	/**
	 * Moves the selection. This does not refresh the list by itself.
	 */
	public void setmCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}

	/**
	 * Caches the name and tick views that are looked up once for each inflated row.
	 */
	private final class ListItemView { // 自定义控件集合
		TextView name;
		View tick;

		ListItemView(View convertView) {
			name = (TextView) convertView.findViewById(R.id.classifyitem_tv_name);
			tick = convertView.findViewById(R.id.classifyitem_view_tick);
		}
	}
}
