/*
 * Lists the chat rooms the user has created or subscribed to, and opens a tapped room in
 * RoomActivity. Loading runs only for a logged-in user and asks the server for pages of rooms by
 * limit and skip, although paging is switched off.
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
import com.telbenix.wec.request.room.CXRGetUserRooms;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomListFragment extends RequestListFragment<CXRoom> {

    public static ChatRoomListFragment newInstance(Context context) {
        ChatRoomListFragment fragment = new ChatRoomListFragment();
        RoomItemAdapter adapter = new RoomItemAdapter(context, new ArrayList<CXRoom>());
        fragment.setAdapter(adapter);
        fragment.setCanLoadMore(false);
        fragment.setEmptyText("您还没有创建或订阅频道");
        fragment.setEmptyImageResId(R.drawable.empty_room);
        return fragment;
    }

    @Override
    protected boolean canLoadData() {
        // ListFragment checks this before each load, and a false result skips the request. When
        // that happens, the refresh is finished with the login prompt shown, because the check
        // passes !App.hasLogin() as the login flag.
        return App.hasLogin();
    }

    @Override
    protected CXRequestBase<List<CXRoom>> getCXRequest(int limit, int skip) {
        return new CXRGetUserRooms(limit, skip);
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        // No event type is handled; all events reach the default branch.
        switch (event.getType()) {
            default:
                break;
        }
    }

    @Override
    protected void clickItem(int position, View view) {
        // The click position is one ahead of the data index, so position 0 and positions past the
        // data are ignored. For example, position 1 opens item 0 and position 3 opens item 2.
        if (position - 1 >= 0 && position - 1 < getAdapter().getDatas().size()) {
            Bundle bundle = new Bundle();
            // RoomActivity receives the room object under "data_key" and its id under "room_id".
            bundle.putSerializable("data_key", getAdapter().getDatas().get(position - 1));
            bundle.putString("room_id", getDatas().get(position - 1).get_id());
            bundle.putSerializable("data_key", getAdapter().getDatas().get(position - 1));
            bundle.putString("room_id", getDatas().get(position - 1).get_id());
            redirectToActivity(getActivity(), RoomActivity.class, bundle);
        }
    }
}
