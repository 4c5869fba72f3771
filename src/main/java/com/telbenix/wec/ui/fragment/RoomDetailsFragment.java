/*
 * Shows one room's details and role-dependent actions, each of which opens another activity with
 * the room passed under "data_key". The room comes from newInstance, or from the arguments when
 * the field is empty, and refreshViews fills the views. Rows for records and member management
 * appear only for an admin or manager, while other users get a plain member row instead.
 * refreshViews can be called again from outside to show an updated room once the view exists. The
 * more-settings action also tells an enclosing TabRoomsFgm which room is current.
 */
package com.telbenix.wec.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.ui.activity.GenerateCodeActivity;
import com.telbenix.wec.ui.activity.ManageMemberActivity;
import com.telbenix.wec.ui.activity.ProgramListActivity;
import com.telbenix.wec.ui.activity.RoomProfileActivity;
import com.telbenix.wec.ui.activity.RoomSettingsActivity;
import com.telbenix.wec.ui.activity.UserInfoActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.RoomUtils;

public class RoomDetailsFragment extends BaseFragment {
    /**
     * The room being shown; it is set by newInstance, by the argument fallback in onCreateView, or
     * by refreshViews.
     */
    CXRoom mRoom = null;

    AQuery mAQuery;

    /**
     * The room is also kept in the arguments under "data_key", so a fragment the system recreates
     * reads it back in onCreateView.
     */
    public static RoomDetailsFragment newInstance(CXRoom cxRoom) {
        RoomDetailsFragment fragment = new RoomDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("data_key", cxRoom);
        fragment.setArguments(args);
        fragment.setmRoom(cxRoom);
        return fragment;
    }

    public void setmRoom(CXRoom mRoom) {
        this.mRoom = mRoom;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_details,
                container, false);
        mAQuery = new AQuery(view);
        // Falls back to the arguments when the system recreated the fragment and the field was
        // never set.
        if (mRoom == null) {
            mRoom = (CXRoom) getArguments().getSerializable("data_key");
        }

        mAQuery.id(R.id.roommessage_rl_subscribe).gone();

        setListeners();

        // Runs only after mAQuery exists, because refreshViews does nothing while mAQuery is null.
        refreshViews(mRoom);

        return view;
    }

    private void setListeners() {

        mAQuery.id(R.id.roomlayout_rl_admin).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_go_admin();
            }
        });

        mAQuery.id(R.id.roomlayout_rl_profile).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_room_detail();
            }
        });

        mAQuery.id(R.id.roomlayout_rl_qrcode).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_gen_code();
            }
        });

        mAQuery.id(R.id.roomlayout_rl_more_settings).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_go_more_settings();
            }
        });
    }

    public void refreshViews(CXRoom room) {
        // A call made before onCreateView, or with a null room, changes nothing, not even the
        // stored room.
        if (room != null && mAQuery != null) {

            mRoom = room;

            mAQuery.id(R.id.roomlayout_tv_profile).text(mRoom.getDetail());

            if (RoomUtils.currentUserIsAdminOrManager(mRoom)) {
                // These listeners are attached here rather than in setListeners because the rows
                // are shown only for an admin or manager; each refresh attaches them again.
                mAQuery.id(R.id.roomlayout_rl_record_settings).visible().clicked(new ImprovedOnClickListener() {
                    @Override
                    public void improvedOnClick(View v) {
                        aq_go_records();
                    }
                });
                mAQuery.id(R.id.roomlayout_rl_member_management).visible().clicked(new ImprovedOnClickListener() {
                    @Override
                    public void improvedOnClick(View v) {
                        aq_member();
                    }
                });

                mAQuery.id(R.id.roomlayout_rl_member).gone();
            } else {

                // Other users see only this member row, which opens the same aq_member screen, but
                // with type_key 1 instead of 0.
                mAQuery.id(R.id.roomlayout_rl_member).visible().clicked(new ImprovedOnClickListener() {
                    @Override
                    public void improvedOnClick(View v) {
                        aq_member();
                    }
                });

                mAQuery.id(R.id.roomlayout_rl_record_settings).gone();
                mAQuery.id(R.id.roomlayout_rl_member_management).gone();

            }
            setAdminView(mRoom);
        }
    }

    private void setAdminView(CXRoom room) {
        // With no admin user, the manager label keeps whatever text it already had.
        if (room.getAdminUser() != null) {
            mAQuery.id(R.id.roomlayout_tv_manager).text(room.getAdminUser().getName());
        }
    }

    public void aq_go_records() {
        Bundle bundle = new Bundle();
        // The room is passed both as an object and as its id.
        bundle.putSerializable("data_key", mRoom);
        bundle.putString("room_id", mRoom.get_id());
        redirectToActivity(getActivity(), ProgramListActivity.class,
                bundle);
    }

    public void aq_go_admin() {
        CXUser admin = mRoom.getAdminUser();
        // A missing admin user shows an error toast instead of opening the user screen.
        if (admin != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_key", admin);
            bundle.putSerializable("data_key", mRoom);
            redirectToActivity(getActivity(), UserInfoActivity.class, bundle);
        } else {
            showToast("查询出错，房主信息为空！");
        }
    }

    public void aq_room_detail() {
        Bundle bundle = new Bundle();
        bundle.putString("room_details", mRoom.getDetail());
        redirectToActivity(getActivity(), RoomProfileActivity.class, bundle);
    }

    public void aq_gen_code() {
        // Ignored on a fast second tap, or when the fragment is detached, since getActivity is
        // needed below.
        if (OtherUtils.isFastDoubleClick() || getActivity() == null) return;

        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", mRoom);
        bundle.putInt("flag", 11);
        Intent intent = new Intent(getContext(), GenerateCodeActivity.class);
        intent.putExtras(bundle);
        // The activity is started from the host activity, so the result for request code 1 goes to
        // the activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    public void aq_member() {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", "成员");
        bundle.putSerializable("data_key", mRoom);
        // Type 0 is for an admin or manager and 1 for anyone else; the same check decides which
        // rows refreshViews shows.
        bundle.putInt("type_key", RoomUtils.currentUserIsAdminOrManager
                (mRoom) ? 0 : 1);
        redirectToActivity(getActivity(), ManageMemberActivity.class, bundle);
    }

    public void aq_go_more_settings() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", mRoom);
        redirectToActivity(getContext(), RoomSettingsActivity.class, bundle);

        // The room id is recorded only when this fragment sits two levels inside a TabRoomsFgm;
        // otherwise only the settings screen opens.
        if (getParentFragment().getParentFragment() instanceof TabRoomsFgm) {

            ((TabRoomsFgm) getParentFragment().getParentFragment())
                    .setCurRoomId(mRoom.get_id());
        }

    }
}
