/*
 * Backs a list of rooms and keeps a multi-selection of row positions: getView binds each CXRoom's
 * name, detail, online count, live and lock markers and avatar, then tints the row beige when its
 * position is in the selection set. The adapter is also the list's item-click listener, so each
 * tap toggles that position and redraws. Before toggling, it tells an optional
 * SelectedStateListener when the tap moves the selection into or out of the all-selected state.
 * clearSelectSet and fullSelectSet change the same set from outside, and getmSelectedRooms returns
 * the field itself, not a new set.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class RoomSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Serializable{
	private static final int sColorSelected = R.color.beige;
	private static final int sColorUnselected = R.color.white;
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	private List<CXRoom> mRooms;
	/**
	 * The set holds list positions, not room identities, so a selection matches the right rooms
	 * only while mRooms keeps the same order.
	 */
	private HashSet<Integer> mSelectedRooms;//记录选中的房间的position;
	/**
	 * Optional; when it is null, taps still toggle the selection but no change to or from
	 * all-selected is reported.
	 */
	private SelectedStateListener mSelectedStateListener;
	private boolean mBusinessSchoolShow = false;
	
	public RoomSelectAdapter(Context context, List<CXRoom> listItems){
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mLayoutInflater = LayoutInflater.from(mContext);
		mRooms = listItems;
		mSelectedRooms = new HashSet<Integer>();
	}
	
	
	@Override
	public int getCount() {
		return mRooms.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; its ViewHolder is stored as the
		// tag so later binds skip the findViewById lookups.
		if(convertView==null){
			convertView = mLayoutInflater.inflate(R.layout.item_room, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// When the position is past the end of the list, the recycled row keeps its old text and
		// only the background below is reset.
		if(mRooms!=null&&mRooms.size()>position){
			CXRoom room = mRooms.get(position);
			holder.name.setText(""+room.getName());
			holder.details.setText(""+room.getDetail());
			holder.online.setText("在线 : "+room.getOnlineCount()+" 人");
			holder.living_tv.setVisibility(room.isLiving()?View.VISIBLE:View.GONE);
			holder.pass_iv.setVisibility(room.isLocked()?View.VISIBLE:View.GONE);
			mImageLoader.displayImage(room.getAvatar(), holder.avatar);
		}
		//List是否选中的房间
		convertView.setBackgroundColor(mContext.getResources().getColor(mSelectedRooms!=null&&mSelectedRooms.contains(position)?sColorSelected:sColorUnselected));
		return convertView;
	}
	
	private final class ViewHolder{
		TextView name;
		TextView details;
		TextView online;
		ImageView pass_iv;
		TextView living_tv;
		ImageView avatar;
		
		ViewHolder(View convertView){
			name = (TextView) convertView.findViewById(R.id.roomitem_tv_title);
			details = (TextView) convertView.findViewById(R.id.roomitem_tv_details);
			online  = (TextView) convertView.findViewById(R.id.roomitem_tv_online_count);
			pass_iv = (ImageView) convertView.findViewById(R.id.roomitem_iv_lock);
			living_tv = (TextView) convertView.findViewById(R.id.roomitem_tv_living);
			avatar = (ImageView) convertView.findViewById(R.id.roomitem_civ_avatar);
		}
	}


	public void setmBusinessSchoolShow(boolean isBusinessSchoolShow) {
		this.mBusinessSchoolShow = isBusinessSchoolShow;
	}


	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * 列表元素点击事件监听器，点击切换选中状态
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {		
		if(mSelectedStateListener!=null){//mStateListener不为空时才会对状态进行监听
			// Every room was selected, so any tap removes one; e.g. 3 rooms with {0,1,2} selected
			// and a tap on 1 reports false.
			if(mSelectedRooms.size()==mRooms.size())//之前是全选状态，此时一定会改变，改变时会变为全不选
				mSelectedStateListener.onStateChange(false);
			else{
				// With 3 rooms and {0,2} selected, a tap on 1 completes the set and reports true
				// before the add below.
				if(mSelectedRooms.size()==mRooms.size()-1&&(!mSelectedRooms.contains(position)))//距离全选只差一个，且当前点击的不是那个空缺的房间
					mSelectedStateListener.onStateChange(true);
			}
		}
		
		if(mSelectedRooms.contains(position))//已选中的项目，反选变为未选中
			mSelectedRooms.remove(position);
		else
			mSelectedRooms.add(position);
		// Redraws all rows so that each background tint follows the updated set.
		this.notifyDataSetChanged();
	}


	public HashSet<Integer> getmSelectedRooms() {
		return mSelectedRooms;
	}


	public void clearSelectSet() {
		mSelectedRooms.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * fullSelectSet
	 * 全选
	 * @param size 需要有多少房间。
	 */
	public void fullSelectSet(int size){
		// Adds positions 0 through size-1 to whatever is already selected, so size 3 gives
		// {0,1,2}; the SelectedStateListener is not called here.
		for(int i=0;i<size;i++){
			mSelectedRooms.add(i);
		}
		this.notifyDataSetChanged();
	}


	public void setmSelectedStateListener(SelectedStateListener mSelectedStateListener) {
		this.mSelectedStateListener = mSelectedStateListener;
	}
	
	
	public interface SelectedStateListener{
		public void onStateChange(boolean selectedAll);//被选择的房间状态改变  selectedAll:true是全选,false不是
	}
	
}
