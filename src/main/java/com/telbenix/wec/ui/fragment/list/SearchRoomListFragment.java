/*
 * Searches rooms by keyword and opens the chosen one. setKeywords stores the search text,
 * getCXRequest turns it with limit and skip into a room search request that the base class runs,
 * and a tap opens RoomActivity for that room once the user is logged in.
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
import com.telbenix.wec.request.room.CXRSearchRooms;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class SearchRoomListFragment extends RequestListFragment<CXRoom> {

    /**
     * Must be set before a load for the search to use it.
     */
    private String keywords = "";

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public static SearchRoomListFragment newInstance(Context ctx) {
        SearchRoomListFragment fragment = new SearchRoomListFragment();
        fragment.setAdapter(new RoomItemAdapter(ctx, new ArrayList<CXRoom>()));
        // Only a single page of results is requested.
        fragment.setCanLoadMore(false);
        fragment.setEmptyText("抱歉,没找到相关的房间");
        fragment.setEmptyImageResId(R.drawable.empty_room);
        return fragment;
    }

    @Override
    protected CXRequestBase<List<CXRoom>> getCXRequest(int limit, int skip) {
        return new CXRSearchRooms(limit, skip, getKeywords());
    }

    @Override
    protected void clickItem(int position, View v) {
        if (getActivity() != null) {
            // When the login check fails, the search screen closes instead of opening the room.
            if (!App.hasLogin(true)) {
                getActivity().finish();
                return;
            }

            //将房间数据通过Bundle传过去
            Bundle bundle = new Bundle();
            // The room is passed both as the serialized object and as its id, under the same keys
            // OnlineMemberListFragment.newInstance uses.
            bundle.putSerializable("data_key", getAdapter().getDatas().get(position));
            bundle.putString("room_id", getAdapter().getDatas().get(position).get_id());
            redirectToActivity(getActivity(), RoomActivity.class, bundle);
        }
    }

    @Override
    public void onEventUIThread(BaseEvent event) {

    }

}
