/*
 * Shows a paged list of rooms for the home screen and opens a tapped room in RoomActivity, but
 * only after a login check. Two integer settings, mType and fragmentType, are passed unchanged
 * into every CXRGetRooms request together with the page limit and skip. These settings must be set
 * before a load for that load to use them.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.RoomItemAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.room.CXRGetRooms;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class HomeRoomListFragment extends RequestListFragment<CXRoom> {


    /**
     * Sent as-is to CXRGetRooms; the default is 0.
     */
    private int mType = 0;
    /**
     * Sent as-is to CXRGetRooms; the default is 1.
     */
    private int fragmentType = 1;

    public static HomeRoomListFragment newInstance(Context context, int ordinal) {

        HomeRoomListFragment fragment = new HomeRoomListFragment();
        RoomItemAdapter adapter = new RoomItemAdapter(context, new ArrayList<CXRoom>());
        fragment.setAdapter(adapter);
        // Paging is on, so load-more asks for the next page using the current item count as skip.
        fragment.setCanLoadMore(true);
        fragment.setEmptyText("暂时没有频道");
        // Asks for image loading to pause during a fling but not during a slow scroll.
        // ListFragment attaches this listener only if the list view already exists.
        fragment.setPauseLoadImageOnScroll(false, true);

        /**
         * 设置默认提示图片
         */
        fragment.setEmptyImageResId(R.drawable.empty_room);

        return fragment;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    @Override
    protected CXRequestBase<List<CXRoom>> getCXRequest(int limit, int skip) {
        // Each request carries the page window (limit, skip) plus both type settings, so changing
        // them affects the next load only.
        return new CXRGetRooms(limit, skip, mType, fragmentType);
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        switch (event.getType()) {
            default:
                break;
        }
    }

    @Override
    protected void clickItem(int position, View view) {
        // Nothing opens unless App.hasLogin(true) returns true.
        if (App.hasLogin(true)) {
            // As in the other room list, the list position is one ahead of the data index, so
            // position 1 maps to item 0.
            if (position - 1 >= 0 && position - 1 < getAdapter().getDatas().size()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data_key", getAdapter().getDatas().get(position - 1));
                bundle.putString("room_id", getDatas().get(position - 1).get_id());
                if (view.getTop() > mHeaderView.getBottom() && view.getBottom() < mListView.getBottom()) {
                }
                bundle.putSerializable("data_key", getAdapter().getDatas().get(position - 1));
                bundle.putString("room_id", getDatas().get(position - 1).get_id());
                redirectToActivity(getActivity(), RoomActivity.class, bundle);
            }
        }
    }
}
