/*
 * Hosts one member list for a live room: type 8 shows the black list and type 7 the online
 * members. Both fragments get the CXRoom from "data_key". Clicking a member opens UserInfoActivity
 * with that user and room. The static sNeedRefresh flag and sForSynBundle let a reload be
 * requested. On resume, if the flag is set, the room is read again from sForSynBundle, the list is
 * reloaded, and the flag is cleared.
 */
package com.telbenix.wec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Adapter;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.fragment.list.BlackMemberListFragment;
import com.telbenix.wec.ui.fragment.list.ListFragment;
import com.telbenix.wec.ui.fragment.list.OnlineMemberListFragment;

/**
 * 直播间在线成员、黑名单人员列表
 */
public class MemberActivity extends BasePageActivity implements MemberAdapter.OnItemClickResult {
    /**
     * Checked in onResume; when true the list is reloaded once and the flag reset.
     */
    public static Boolean sNeedRefresh = false;
    private AQuery mAquery;
    private int mType;
    /**
     * Starts as this activity's intent extras. getsForSynBundle creates an empty one if it is
     * null.
     */
    public static Bundle sForSynBundle;
    private ListFragment mListFragment;

    @Override
    protected void setLayoutView() {
        sForSynBundle = getIntent().getExtras();
        setContentView(R.layout.activity_memberlist);
        mAquery = new AQuery(this);
        // Only 7 and 8 create a list fragment.
        mType = mBundle.getInt("type_key");
        setFragmentRecycle(true);
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mAquery.id(R.id.titlebar_tv_title_name).text(mBundle.getString("title_key", "标题"));
        mAquery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");

        CXRoom curRoom = (CXRoom) mBundle.getSerializable("data_key");
        if (mType == 8) {
            mListFragment = BlackMemberListFragment.newInstance(this, curRoom);
        } else if (mType == 7) {
            mListFragment = OnlineMemberListFragment.newInstance(this, curRoom);
        }
        // Hooks item clicks to onItemClick, but only when the fragment's adapter is a
        // MemberAdapter.
        Adapter listAdapter = mListFragment.getAdapter();
        if (listAdapter instanceof MemberAdapter) {
            ((MemberAdapter) listAdapter).setOnItemClickResult(this);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.home_fl_container, mListFragment).commit();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void fetchData() {

    }

    public void aq_back() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sNeedRefresh && mListFragment != null) {
            // The room is read from the shared bundle rather than mBundle, so whatever room object
            // is stored there becomes the adapter's room.
            CXRoom room = (CXRoom) sForSynBundle.getSerializable("data_key");
            ((MemberAdapter) mListFragment.getAdapter()).setRoom(room);
            mListFragment.showLoadingBar();
            mListFragment.clearListAndReload();
            sNeedRefresh = false;
        }
    }

    @Override
    public void onItemClick(CXUser user, CXRoom room) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_key", user);
        bundle.putSerializable("data_key", room);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Creates the bundle on first use, so callers always get a non-null bundle.
     */
    public static Bundle getsForSynBundle() {
        if (sForSynBundle == null) {
            sForSynBundle = new Bundle();
        }
        return sForSynBundle;
    }
}
