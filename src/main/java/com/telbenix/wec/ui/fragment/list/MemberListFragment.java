/*
 * Shows a room's subscriber list in pages, each fetched with the room id, limit and skip. It
 * appends each page to the list and passes the total count to the adapter from the first page. The
 * room also travels in the fragment arguments, and onCreate rebuilds the adapter if none was set.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXMemberListResult;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRSubscribeUserList;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberListFragment extends ListFragment<CXUser> {
    /**
     * Room whose id keys every page request. It is set by setmRoom and read back from the
     * arguments in onCreate.
     */
    private CXRoom mRoom;
    private String roomId;

    public MemberListFragment() {

    }

    /**
     * Sets the arguments, adapter, paging and room before the fragment is attached.
     */
    public static MemberListFragment newInstance(
            final Context context, String roomId, final CXRoom room) {
        MemberListFragment fragment = new MemberListFragment();
        Bundle args = new Bundle();
        // Both values go into the arguments; onCreate reads the room back into mRoom, which the
        // requests use, so a fragment the system recreates keeps its room.
        args.putString("room_id", roomId);
        args.putSerializable("data_key", room);
        fragment.setArguments(args);
        MemberAdapter adapter = new MemberAdapter(context,
                new ArrayList<CXUser>(), room);
        adapter.setType(6);
        // Paging is on: each load-more asks for the next page using the current count as skip.
        fragment.setCanLoadMore(true);
        fragment.setAdapter(adapter);
        fragment.setmRoom(room);
        return fragment;
    }

    @Override
    protected void loadData(int limit, int skip, List<CXUser> data) {
        CXRM.get().execute(new CXRSubscribeUserList(
                mRoom == null ? "" : mRoom.get_id(), limit, skip),
                new CXRequestListener<CXMemberListResult>() {
                    @Override
                    public void onSuccess(CXRequestBase request, CXMemberListResult result) {
                        // The users are appended in place, so the adapter's count and the next
                        // skip grow by this page's size.
                        List<CXUser> list = result.users;
                        if (list != null && list.size() > 0) {
                            getDatas().addAll(list);
                            // The total count is passed to the adapter only for the first page,
                            // only while attached and only when the server sent one. Later pages
                            // leave it unchanged.
                            if (getActivity() != null && skip == 0 && result.count != null) {
                                ((MemberAdapter) getAdapter()).setCount(result.count);
                            }
                        } else {
                            // An empty result is silent on a refresh, because the empty tip covers
                            // it. On a load-more it shows a toast instead.
                            if (isLoadingMore())
                                showToast("没有更多内容可以加载");
                        }
                        refreshSuccess();
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        // refreshFailed picks either a toast or the retry tip, depending on
                        // whether items are already shown.
                        refreshFailed();
                        LogUtils.d(RequestListFragment.class.getSimpleName(), "onFailure : errorNo, " + errorMsg);
                    }
                });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getString("room_id");
        mRoom = (CXRoom) getArguments().getSerializable("data_key");
        // A fragment the system recreates comes back with its arguments only.
        if (getAdapter() == null) {
            // The rebuilt adapter uses the same type and room as newInstance.
            MemberAdapter adapter = new MemberAdapter(getActivity(), new ArrayList<CXUser>(), mRoom);
            adapter.setType(6);
            setAdapter(adapter);
        }
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        // No event type is handled; every event is ignored.
        switch (event.getType()) {

            default:
                break;
        }
    }

    public void setmRoom(CXRoom mRoom) {
        this.mRoom = mRoom;
    }

    @Override
    protected void clickItem(int position, View view) {

    }
}
