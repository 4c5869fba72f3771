/*
 * Shows a room's blacklisted users in a list, using the request-driven list behaviour of
 * RequestListFragment. newInstance builds the adapter and stores the room, and getCXRequest later
 * uses that room's id to build the blacklist request.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.room.CXRBlackList;
import com.telbenix.wec.ui.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class BlackMemberListFragment extends RequestListFragment<CXUser> {

    public BlackMemberListFragment() {
    }

    /**
     * Configures the fragment before it is attached: the adapter starts with an empty list bound
     * to the room, and the same room is kept for building requests.
     */
    public static BlackMemberListFragment newInstance(
            final Context context, final CXRoom room) {
        BlackMemberListFragment fragment = new BlackMemberListFragment();

        MemberAdapter adapter = new MemberAdapter(context, new ArrayList<CXUser>(), room);
        adapter.setType(8);
        fragment.setAdapter(adapter);
        fragment.setRoom(room);

        /**
         * 设置默认提示图片
         */
        fragment.setEmptyImageResId(R.drawable.empty_black);
        // Paging is off because the blacklist request takes no limit or skip, so every load
        // returns the whole list.
        fragment.setCanLoadMore(false);
        return fragment;
    }

    /**
     * Room whose id keys the blacklist request; it stays null until setRoom is called.
     */
    private CXRoom mRoom;

    public void setRoom(CXRoom mRoom) {
        this.mRoom = mRoom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void clickItem(int position, View view) {

    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        // No event type is handled, so every event falls through to the default branch and is
        // ignored.
        switch (event.getType()) {
            default:
                break;
        }
    }

    @Override
    protected CXRequestBase<List<CXUser>> getCXRequest(int limit, int skip) {
        // limit and skip are ignored; a missing room sends an empty id rather than failing here.
        return new CXRBlackList(mRoom == null ? "" : mRoom.get_id());
    }
}
