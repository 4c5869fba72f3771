/*
 * Shows programs in list rows with name, creation date, formatted length, play count and a mark
 * for programs already downloaded. The backing list comes from the base adapter and can be swapped
 * wholesale through resetListAndNotify, which also redraws the list. A null list counts as empty,
 * and getItem returns null for indexes past the end.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.manager.ProgramManager;
import com.telbenix.wec.utils.OtherUtils;

import java.util.List;

public class ProgramListAdapter extends BaseArrayListAdapter<CXProgram>{

	public ProgramListAdapter(Context ctx, List<CXProgram> list) {
		super(ctx, list);
	}
	
	public void resetListAndNotify(List<CXProgram> programList) {
		// Stores the caller's list itself, not a copy.
		this.mDatas = programList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mDatas ? 0 : mDatas.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public CXProgram getItem(int position) {
		if (mDatas != null && position < mDatas.size()) {
			return mDatas.get(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_program, null);
			viewHolder = new ProgramViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProgramViewHolder) convertView.getTag();
		}
		CXProgram program = getItem(position);
		// When no program is found, a recycled row keeps the text of the row it last showed.
		if (program != null) {
			viewHolder.name.setText(program.getName());
			viewHolder.date.setText(program.getCreateDate());
			viewHolder.length.setText(OtherUtils.second2format(program.getLength()));
			// Appending an empty string turns the count into text; passing the int directly would
			// make setText read it as a string resource id.
			viewHolder.play.setText(program.getPlayedNumber()+"");
			viewHolder.downloadedMark.setVisibility(ProgramManager.isDownloaded(program) ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, looked up once when the row is inflated.
	 */
	private static class ProgramViewHolder {
		TextView name, date, length, play;
		ImageView downloadedMark;

		public ProgramViewHolder(View convertView ) {
			this.name = (TextView) convertView.findViewById(R.id.item_program_title_tv);
			this.date = (TextView) convertView.findViewById(R.id.item_program_date);
			this.length = (TextView) convertView.findViewById(R.id.item_program_length);
			this.play = (TextView) convertView.findViewById(R.id.item_program_play_count);
			this.downloadedMark = (ImageView) convertView.findViewById(R.id.iv_downloaded_mark);
		}
	}
}
