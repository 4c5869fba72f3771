/*
 * Fills room list rows with a room's name, details, member count, live and lock markers, admin
 * marker and avatar, and gives category 0 rooms a separate background. An optional list of unread
 * counts, matched to rooms by position, drives a badge on each row. Row views are cached in a
 * holder kept in the view's tag. The badge is only created when the unread list is non-empty at
 * the moment a row is first inflated, so set the unread list before the list first draws.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.customview.BadgeView;
import com.telbenix.wec.utils.RoomUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RoomItemAdapter extends BaseArrayListAdapter<CXRoom>{
	/**
	 * Unread counts by row position; it may be null or shorter than the room list.
	 */
	private List<Integer> unReadList;
	public RoomItemAdapter(Context context, CXRoom... datas) {
		super(context, datas);
	}
	
	public RoomItemAdapter(Context context, List<CXRoom> datas) {
		super(context, datas);
	}
	
	public List<Integer> getUnReadList() {
		return unReadList;
	}

	public void setUnReadList(List<Integer> unReadList) {
		this.unReadList = unReadList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView ;
		if(convertView==null){//优化listView
			convertView = mInflater.inflate(R.layout.item_room, null);
			listItemView = new ListItemView(convertView, unReadList, mContext) ;
			convertView.setTag(listItemView) ;
		}else{
		    listItemView = (ListItemView) convertView.getTag();
		}
		
		// Positions past the end of the room list return the row unfilled.
		if(mDatas!=null&&mDatas.size()>position){
			CXRoom room = mDatas.get(position);
			if(room!=null&&listItemView!=null){
				try {
					listItemView.name.setText(room.getName());
					listItemView.details.setText(""+room.getDetail());
					listItemView.online.setText("成员 : "+room.getSubscribedCount()+" 人");
					listItemView.living_tv.setVisibility(room.isLiving()?View.VISIBLE:View.GONE);
					ImageLoader.getInstance().displayImage(room.getAvatar(),listItemView.avatar);
					if(room.isLocked()){
						listItemView.pass_iv.setVisibility(View.VISIBLE);
					}else{
						listItemView.pass_iv.setVisibility(View.GONE);
					}
					// The admin marker shows for category 1 rooms or when the current user is an
					// admin of the room; INVISIBLE keeps its space in the layout so the row does
					// not shift.
					if(room.getCategory()==1||RoomUtils.currentUserIsAdmin(room)){
						listItemView.admin.setVisibility(View.VISIBLE);
					}else{
						listItemView.admin.setVisibility(View.INVISIBLE);
					}
					// 置顶的房间使用单独的背景
					if(room.getCategory()==0){
						convertView.setBackgroundResource(R.drawable.btn_selector_white_grey_sticky);
					}else{
						convertView.setBackgroundResource(R.drawable.btn_selector_white_grey);
					}
					// The badge shows only for a non-zero count at a position that unReadList
					// covers; otherwise a badge left from a recycled row is hidden.
					if(unReadList!=null&&position<unReadList.size()&&unReadList.get(position)!=0){
						listItemView.badgeView.setText(String.valueOf(unReadList.get(position))+"");
						listItemView.badgeView.show();
					}else if(listItemView.badgeView!=null){
						listItemView.badgeView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}
	
	
	private static class ListItemView {// 自定义控件集合
		TextView name, details, online, living_tv, admin;
		ImageView pass_iv, avatar;
		BadgeView badgeView;

		/**
		 * The list is only checked for being non-empty, to decide whether to create a badge
		 * anchored top right on the row's right-hand area; without it, badgeView stays null.
		 */
		@SuppressWarnings("rawtypes")
		ListItemView(View convertView, List mList, Context mContext) {
			this.name = (TextView) convertView.findViewById(R.id.roomitem_tv_title);
			this.details = (TextView) convertView.findViewById(R.id.roomitem_tv_details);
			this.online = (TextView) convertView.findViewById(R.id.roomitem_tv_online_count);
			this.pass_iv = (ImageView) convertView.findViewById(R.id.roomitem_iv_lock);
			this.living_tv = (TextView) convertView.findViewById(R.id.roomitem_tv_living);
			this.avatar = (ImageView) convertView.findViewById(R.id.roomitem_civ_avatar);
			this.admin = (TextView) convertView.findViewById(R.id.roomitem_iv_admin);
			if (mList != null && mList.size() != 0) {
				this.badgeView = new BadgeView(mContext, convertView.findViewById(R.id.roomitem_rl_right));
				badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			}
		}
	}
}
