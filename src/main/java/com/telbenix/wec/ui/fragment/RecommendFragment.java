/*
 * Shows a list of candidate rooms, all preselected, and lets the user subscribe to the ones they
 * choose. The caller supplies the rooms through setRooms before the view is built. onCreateView
 * then wires the buttons and the RoomSelectAdapter in initView and applies the initial select-all
 * in initData. The adapter owns the selection as a set of positions in mRooms. aq_subscribe turns
 * that set into two id lists, subscribed and cancelled, and sends them in one CXRSubscribeMany
 * request. The host activity is treated as a ResultActivity, and its aq_main is called when the
 * request finishes, whether it succeeds or fails.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.RoomSelectAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.user.CXRSubscribeMany;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.ResultActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecommendFragment extends BaseFragment {
    AQuery mAQuery;
    /**
     * Rooms shown in the list; the adapter is built on this same list, so its selected positions
     * index into it.
     */
    ArrayList<CXRoom> mRooms;
    RoomSelectAdapter mRoomSelectAdapter;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onEventUIThread(BaseEvent event) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recommend,
                container, false);
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        mAQuery = new AQuery(v);

        // AQuery calls the handlers by method name, so aq_subscribe and aq_select_all must stay
        // public and keep these exact names.
        mAQuery.id(R.id.btn_recommend_subscribe)
                .clicked(this, "aq_subscribe");
        mAQuery.id(R.id.recommend_ll_select_all)
                .clicked(this, "aq_select_all");

        // Falls back to an empty list when setRooms was not called, so the adapter and the later
        // loops never see null.
        if (mRooms == null) {
            mRooms = new ArrayList<>();
        }
        mRoomSelectAdapter = new RoomSelectAdapter(getActivity(), mRooms);
        mRoomSelectAdapter.setmBusinessSchoolShow(true);
        // Keeps the select-all icon in step when the user changes single rows through the adapter.
        mRoomSelectAdapter.setmSelectedStateListener(new RoomSelectAdapter.SelectedStateListener() {
            @Override
            public void onStateChange(boolean isAllSelected) {
                mAQuery.id(R.id.recommend_iv_select_all).getImageView().setSelected(isAllSelected);
            }
        });

        mAQuery.id(R.id.recommend_lv_rooms).adapter(mRoomSelectAdapter);

        // Row clicks go to the adapter, which is also the OnItemClickListener, so selection
        // changes stay inside it.
        mAQuery.id(R.id.recommend_lv_rooms).getListView()
                .setOnItemClickListener(mRoomSelectAdapter);

    }

    private void initData() {

        // Toggles the select-all icon once; if the layout leaves the icon unselected, this turns
        // it on and selects every room, so the list opens fully selected.
        aq_select_all();
        OtherUtils.setListViewHeightBasedOnChildren(mAQuery.id(R.id.recommend_lv_rooms).getListView());
    }


    /**
     * Must be called before the fragment's view is created, because initView hands this list to
     * the adapter; it returns this so it can be chained after construction.
     */
    public RecommendFragment setRooms(ArrayList<CXRoom> rooms) {
        mRooms = rooms;
        return this;
    }


    public void aq_subscribe() {

        // With no rooms there is nothing to subscribe, so the user goes straight on to
        // MainActivity and this activity closes.
        if (mRooms == null || mRooms.size() == 0) {
            // Nothing to recommend: go straight to the main screen
            if (getActivity() != null) {
                redirectToActivity(getActivity(), MainActivity.class);
                getActivity().finish();
            }
        } else {
            ArrayList<String> roomsToSubscribe = getRoomsToSubscribe();
            // Rooms exist but none is selected, so only a toast is shown and no request is sent.
            if (roomsToSubscribe.size() <= 0) {
                Toast.makeText(App.getInstance(), "您还未选择房间", Toast
                        .LENGTH_SHORT)
                        .show();
            } else {
                // Selected ids are subscribed and every other listed room is sent for
                // cancellation, so the request covers the whole list.
                CXRM.get().execute(new CXRSubscribeMany(
                        roomsToSubscribe, getRoomsToCancel()), new CXRequestListener<List<String>>() {
                    @Override
                    public void onSuccess(CXRequestBase request, List<String> result) {
                        showToast("订阅成功");
                        // The list the server returns replaces the current user's subscriptions,
                        // and then the updated user is stored back.
                        CXUser user = App.getCurrentUser(true);
                        user.setSubscribeRooms(result);
                        App.setmCurrentUser(user);

                        // Posts a BaseEvent with code 1 after the user's subscriptions are stored,
                        // for any EventBus subscribers.
                        EventBus.getDefault().post(new BaseEvent(1));
                        // The screen may have been left while the request ran.
                        if (getActivity() != null) {
                            ((ResultActivity) getActivity()).aq_main();
                        }

                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

                        // On failure the user still moves on through aq_main, and the stored
                        // subscriptions are left as they were.
                        showToast("订阅失败");
                        if (getActivity() != null) {
                            ((ResultActivity) getActivity()).aq_main();
                        }

                    }
                });
            }
        }


    }

    private void selectAllOrNot(boolean isAll) {
        if (isAll) {
            // The adapter receives only the room count, because its selection keys are list
            // positions.
            mRoomSelectAdapter.fullSelectSet(mRooms.size());

        } else {
            mRoomSelectAdapter.clearSelectSet();
        }
    }

    public void aq_select_all() {
        // The icon's own selected state serves as the toggle's memory; there is no separate flag.
        boolean isSelected = mAQuery.id(R.id.recommend_iv_select_all)
                .getImageView().isSelected();
        mAQuery.id(R.id.recommend_iv_select_all)
                .getImageView().setSelected(!isSelected);
        selectAllOrNot(!isSelected);
    }


    /**
     * Maps selected positions to room ids in list order. For rooms A, B, C with selection {0, 2},
     * it returns the ids of A and C.
     */
    private ArrayList<String> getRoomsToSubscribe() {
        ArrayList<String> roomIds = new ArrayList<>();

        HashSet<Integer> selected = mRoomSelectAdapter.getmSelectedRooms();

        // A null selection set or room list yields an empty list, which aq_subscribe treats as
        // nothing selected.
        if (selected != null && mRooms != null) {

            for (int i = 0; i < mRooms.size(); i++) {
                if (selected.contains(i)) {
                    roomIds.add(mRooms.get(i).get_id());
                }
            }
        }

        return roomIds;
    }

    /**
     * The complement of getRoomsToSubscribe over the same list. With rooms A, B, C and selection
     * {0, 2}, it returns only B's id, so the two lists together cover every room exactly once.
     */
    private ArrayList<String> getRoomsToCancel() {
        ArrayList<String> roomIds = new ArrayList<>();

        HashSet<Integer> selected = mRoomSelectAdapter.getmSelectedRooms();

        if (selected != null && mRooms != null) {

            for (int i = 0; i < mRooms.size(); i++) {
                if (!selected.contains(i)) {
                    roomIds.add(mRooms.get(i).get_id());
                }
            }
        }

        return roomIds;
    }
}
