package com.telbenix.wec.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.fragment.RoomFragment;

import java.util.List;

/**
 * Pager with one RoomFragment per room in cxRooms.
 */
public class RoomsPagerAdapter extends FragmentStatePagerAdapter {
	private List<CXRoom> cxRooms;
	Context ctx;

	public RoomsPagerAdapter(Context ctx, FragmentManager fm,
			List<CXRoom> cxRooms) {
		super(fm);
		this.cxRooms = cxRooms;
		this.ctx = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		// Creates a new fragment on each call; the pager keeps the instances it needs.
		return RoomFragment.newInstance(cxRooms.get(position));
	}

	@Override
	public int getCount() {
		return cxRooms.size();
	}
	
	/**
	 * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so edits to cxRooms
	 * show up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Return a Parcelable representing the per-instance state of this adapter.
	 * The Parcelable should only contain a reference to the instance here; you
	 * are responsible for collecting the currently active Fragment instances
	 * from this adapter's FragmentManager and generating a state representation
	 * for them. Null may be returned if there is no saved state.
	 * 
	 * @return Saved state for this adapter
	 */
	@Override
	public Parcelable saveState() {
		// Returning null saves no page state, so after a restore the pages are rebuilt from
		// cxRooms.
		return null;
	}

	/**
	 * Returns the live list; change it, then call notifyDataSetChanged.
	 */
	public List<CXRoom> getDatas() {
		return cxRooms;
	}
	
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	

}
