/*
 * Supplies two pages for a room's detail screen: the room's program list at position 0 and the
 * room details at position 1. Each fragment is built on first request and kept in a field. The
 * getters hand out those same fragments, and they return null until the pager has asked for that
 * page.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.fragment.RoomDetailsFragment;
import com.telbenix.wec.ui.fragment.list.ProgramListFragment;

/**
 * 聊天室详情界面adapter
 */
public class RoomPagerAdapter extends FragmentStatePagerAdapter {
	private CXRoom cxRoom;
	private RoomDetailsFragment roomDetailsFragment;
	private ProgramListFragment roomRecordsFragment;
	Context ctx;


	public RoomPagerAdapter(Context ctx, FragmentManager fm, CXRoom cxRoom) {
		super(fm);
		this.cxRoom = cxRoom;
		this.ctx = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (roomRecordsFragment == null) {
				roomRecordsFragment = ProgramListFragment.newInstance(ctx,cxRoom, true);
			}
			fragment = roomRecordsFragment;
			break;
		case 1:
			if (roomDetailsFragment == null) {
				roomDetailsFragment = RoomDetailsFragment.newInstance(cxRoom);
			}
			fragment = roomDetailsFragment;
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Parcelable saveState() {
		// No page state is saved for restore.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, though getItem
		// hands back the cached fragments.
		return POSITION_NONE;
	}


	public RoomDetailsFragment getRoomDetailsFragment() {
		return roomDetailsFragment;
	}

	public ProgramListFragment getRoomRecordsFragment() {
		return roomRecordsFragment;
	}
}
