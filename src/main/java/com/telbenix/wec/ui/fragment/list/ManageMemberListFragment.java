/*
 * Shows one kind of room member list, chosen by member type: ordinary members, managers, blacklist
 * or member search results. loadData builds the request for that type. On success it appends the
 * results and, except for search, posts an event 15 carrying the member type and a count. Events 3
 * and 4 replace the room and reload lists of the other types. Tapping a member through the adapter
 * opens that user's info screen for the room.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRBlackList;
import com.telbenix.wec.request.room.CXRManagerList;
import com.telbenix.wec.request.room.CXRNormalMemberList;
import com.telbenix.wec.request.room.CXRSearchMember;
import com.telbenix.wec.ui.activity.UserInfoActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ManageMemberListFragment extends ListFragment<CXUser>
        implements MemberAdapter.OnItemClickResult {
    /**
     * Member type that switches loadData to the search request using mRegex.
     */
    public static final int USER_SEARCH_RESULT = 5;

    /**
     * Chooses the request in loadData. 0 uses CXRNormalMemberList, 2 uses CXRManagerList, 3 uses
     * CXRBlackList and USER_SEARCH_RESULT uses CXRSearchMember. Any other value falls back to
     * CXRNormalMemberList.
     */
    private int mMemberType = 0;
    private CXRoom mRoom;
    /**
     * Search text; while it is empty, a search-type load sends no request.
     */
    private String mRegex = "";

    public static ManageMemberListFragment newInstance(
            final Context context, final CXRoom room, int memberType) {
        ManageMemberListFragment fragment = new ManageMemberListFragment();
        MemberAdapter adapter = new MemberAdapter(context,
                new ArrayList<CXUser>(), room);
        // The adapter hides its header and reports member taps back to this fragment through
        // onItemClick.
        adapter.setType(6);
        adapter.setHeaderShow(false);
        adapter.setOnItemClickResult(fragment);
        fragment.setAdapter(adapter);
        fragment.setRoom(room);
        /**
         * 设置默认提示图片
         */
        fragment.setEmptyImageResId(R.drawable.empty_black);
        fragment.setMemberType(memberType);

        return fragment;
    }

    /**
     * Only type 0 and search results page with limit and skip. Every other type turns load-more
     * off, because its request loads the whole list at once.
     */
    public void setMemberType(int type) {
        this.mMemberType = type;
        // 普通成员和搜索结果保留上拉加载
        if (type != 0 && type != USER_SEARCH_RESULT) {
            setCanLoadMore(false);
        }
    }

    public void setRegex(@NonNull String regex) {
        this.mRegex = regex;
    }

    public void setRoom(CXRoom mRoom) {
        this.mRoom = mRoom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        // For both events 3 and 4, the event's room replaces the fragment's and the adapter's
        // room. The list is then cleared and reloaded with a progress bar, except on the list of
        // the type named in the check.
        switch (event.getType()) {
            case 3: {
                mRoom = (CXRoom) event.getArg0();
                ((MemberAdapter) getAdapter()).setRoom(mRoom);
                if (mMemberType != 2) {
                    getAdapter().getDatas().clear();
                    updateListData(true);
                }
            }
            break;
            case 4:
                mRoom = (CXRoom) event.getArg0();
                ((MemberAdapter) getAdapter()).setRoom(mRoom);
                if (mMemberType != 3) {
                    getAdapter().getDatas().clear();
                    updateListData(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData(int limit, int skip, List data) {
        CXRequestBase request;
        String roomId = mRoom == null ? "" : mRoom.get_id();
        switch (mMemberType) {
            case 0:
                request = new CXRNormalMemberList(roomId, skip, limit);
                break;
            case 2:
                request = new CXRManagerList(roomId);
                break;
            case 3:
                request = new CXRBlackList(roomId);
                break;
            case USER_SEARCH_RESULT:
                // An empty search ends the refresh with no request and without the empty tip,
                // because isShowTips is false.
                if (mRegex == null || mRegex.length() == 0) {
                    refreshSuccess(false, true, false);
                    return;
                } else {
                    request = new CXRSearchMember(roomId, mRegex, limit, skip);
                }
                break;
            default:
                request = new CXRNormalMemberList(roomId, skip, limit);
                break;
        }

        CXRM.get().execute(request, new CXRequestListener<List<CXUser>>() {
            @Override
            public void onSuccess(CXRequestBase request, List<CXUser> result) {
                // The new page is appended to the existing items, so skip for the next page grows
                // by the page size.
                if (result != null && result.size() > 0) {
                    getDatas().addAll(result);
                } else {
                    if (isLoadingMore())
                        showToast("没有更多内容可以加载");
                }
                // 频道搜索时不会获取频道的观众数，所以无需发事件通知
                if (mMemberType != USER_SEARCH_RESULT) {
                    // The count defaults to the size of this batch. For example, a manager list of
                    // 4 users posts event 15 with type 2 and count 4.
                    int count = result == null ? 0 : result.size();
                    // 普通用户的需要总的数据，需要从request中获取
                    if (mMemberType == 0) {
                        // For ordinary members, the count is the total reported by the request
                        // object instead of the batch size. The event is posted only when that
                        // total is not -1.
                        if (request instanceof CXRNormalMemberList) {
                            CXRNormalMemberList r = (CXRNormalMemberList) request;
                            count = r.getCount();
                            if (-1 != count) {
                                EventBus.getDefault().post(
                                        new BaseEvent(15,
                                                Integer.valueOf(mMemberType), Integer.valueOf(count)));
                            }
                        }
                    } else {
                        EventBus.getDefault().post(
                                new BaseEvent(15,
                                        Integer.valueOf(mMemberType), Integer.valueOf(count)));
                    }
                }
                // Runs after the data is appended and the event is posted, so the empty tip and
                // redraw see the new items.
                refreshSuccess();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode,
                                 String errorMsg) {
                refreshFailed();
                LogUtils.d("RequestListFragment", "onFailure : errorNo, "
                        + errorMsg);
            }
        });
    }

    @Override
    public void onItemClick(CXUser u, CXRoom room) {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), UserInfoActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("user_key", u);
            b.putSerializable("data_key", room);
            i.putExtras(b);
            startActivity(i);
        }
    }
}
