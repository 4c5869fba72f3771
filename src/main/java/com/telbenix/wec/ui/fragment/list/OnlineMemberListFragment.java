/*
 * Shows the online members of one room as a pageable list. newInstance packs the room into the
 * arguments and attaches a MemberAdapter, and onCreateView reads the room back. Each loadData call
 * then asks the server for one page of online users and appends what it finds to the shared data
 * list. The first page also writes the total online count into the host activity's title bar and
 * hands that count to the adapter.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXMemberListResult;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXROnlineList;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineMemberListFragment extends ListFragment<CXUser> {

    /**
     * Read from the arguments in onCreateView; until then loadData sends an empty room id.
     */
    private CXRoom mRoom;

    /**
     * The room goes in twice, as its id and as the serialized object, but only the object under
     * data_key is read back in this class.
     */
    public static OnlineMemberListFragment newInstance(Context ctx, CXRoom room) {
        OnlineMemberListFragment fragment = new OnlineMemberListFragment();

        Bundle data = new Bundle();
        data.putString("room_id", room.get_id());
        data.putSerializable("data_key", room);
        fragment.setArguments(data);

        MemberAdapter adapter = new MemberAdapter(ctx, new ArrayList<CXUser>(), room);
        adapter.setType(7);
        fragment.setAdapter(adapter);

        // Paging is on here, while the program and search lists turn it off.
        fragment.setCanLoadMore(true);

        return fragment;
    }

    @Override
    protected void clickItem(int position, View v) {

    }

    @Override
    protected void loadData(final int limit, final int skip, List<CXUser> data) {
        CXRM.get()
                .execute(new CXROnlineList(mRoom == null ? "" : mRoom.get_id(),
                        limit, skip), new CXRequestListener<CXMemberListResult>() {
                    @Override
                    public void onSuccess(CXRequestBase request,
                                          CXMemberListResult result) {
                        List<CXUser> list = result.users;

                        // An empty or missing user list adds nothing, and only while loading more
                        // is the user told there is nothing further to load.
                        if (list != null && list.size() > 0) {
                            getDatas().addAll(list);

                            // The title bar count is written only for the first page (skip 0) and
                            // only when the server sent a count, so later pages leave it alone;
                            // for a total of 12 the text reads "( 在线 : 12 人 ".
                            if (getActivity() != null && skip == 0 && result.count != null) {
                                AQuery aq = new AQuery(getActivity());
                                aq.id(R.id.titlebar_ll_online_count).visible();
                                aq.id(R.id.titlebar_tv_online_member_icon).gone();
                                aq.id(R.id.titlebar_tv_online_member_num)
                                        .text("( 在线 : " + result.count.getTotalNum() + " 人 ");
                                ((MemberAdapter) getAdapter()).setCount(result.count);
                            }
                        } else {
                            if (isLoadingMore()) {
                                showToast("没有更多内容可以加载");
                            }
                        }

                        // Runs whether or not rows were added, so every successful response ends
                        // the refresh.
                        refreshSuccess();
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorNo,
                                         String errorMsg) {
                        refreshFailed();
                        LogUtils.d("RequestListFragment",
                                "onFailure : errorNo, " + errorMsg);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoom = (CXRoom) getArguments().getSerializable("data_key");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        event.getType();
    }

}
