/*
 * Supplies the pages of a room's member management pager: managers at position 0, ordinary members
 * at 1 and blacklisted members at 2. Each page is a member list fragment built with a different
 * type code. Each fragment is created on first request and then reused from its field. The page
 * count depends on the manage type set by the caller, and type 1 shows only the first two pages.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.fragment.list.ManageMemberListFragment;

/**
 * 聊天室成员管理界面adapter
 */
public class MemberPagerAdapter extends FragmentStatePagerAdapter {
	private CXRoom mRoom;
	private ManageMemberListFragment mNormalMemberFragment;
	private ManageMemberListFragment mBlackMemberFragment;
	private ManageMemberListFragment mManagerFragment;
	/**
	 * Starts at 1, so the pager shows two pages until another type is set.
	 */
	private int mManageType = 1;
	Context ctx;

	public MemberPagerAdapter(Context ctx,FragmentManager fm, CXRoom room) {
		super(fm);
		mRoom = room;
		this.ctx = ctx;
	}

	public void setManageType(int manageType) {
		mManageType = manageType;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (mManagerFragment == null) {
				mManagerFragment = ManageMemberListFragment.newInstance(ctx,mRoom, 2);
			}
			fragment = mManagerFragment;
			break;
		case 1:
			if (mNormalMemberFragment == null) {
				mNormalMemberFragment = ManageMemberListFragment.newInstance(ctx,mRoom, 0);
			}
			fragment = mNormalMemberFragment;
			break;
		case 2:
			if (mBlackMemberFragment == null) {
				mBlackMemberFragment = ManageMemberListFragment.newInstance(ctx,mRoom, 3);
			}
			fragment = mBlackMemberFragment;
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mManageType == 1 ? 2 : 3;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no page state is saved for later restore.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting POSITION_NONE for every page makes the pager drop and re-add pages on each
		// notifyDataSetChanged, so a changed manage type takes effect then; getItem still returns
		// the cached fragments.
		return POSITION_NONE;
	}

}
