/*
 * Hosts ProgramListFragment for the room passed as "data_key" and sets up the title bar according
 * to RoomUtils.isAdminOrManager. Admins and managers get two title tabs that switch the fragment
 * between published and unpublished programs and reload it. Other users get a plain title. The
 * back button, system back and swipe-to-finish all go through aq_back. aq_back returns RESULT_OK
 * when need2Reconnect has been set through its setter and RESULT_CANCELED otherwise.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.list.ProgramListFragment;
import com.telbenix.wec.utils.RoomUtils;

public class ProgramListActivity extends BasePageActivity {
    public static final int REQUEST_CODE_RESUME_LIVING = 2;
    ProgramListFragment listFragment;
    AQuery mAQuery;
    CXRoom mRoom;
    /**
     * Set from outside through setNeed2Reconnect. It only decides which result aq_back reports.
     */
    boolean need2Reconnect = false;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.fragment_programlist);
        mAQuery = new AQuery(this);

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mRoom = (CXRoom) mBundle.getSerializable("data_key");
        initToolBar();
        String tag = ProgramListFragment.class.getSimpleName();
        // Reuses a fragment already registered under this tag, as after the activity is recreated,
        // and builds a new one only when none exists.
        listFragment = (ProgramListFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (listFragment == null) {
            listFragment = ProgramListFragment.newInstance(this, mRoom,true);
            // The custom empty text and image are applied only to a newly built fragment.
            if (RoomUtils.isAdminOrManager(App.getCurrentUser(), mRoom)) {
                listFragment.setEmptyText("没有已发布的节目");
                listFragment.setEmptyImageResId(R.drawable.empty_program);
            }
        }
        // Replacing under the same tag keeps a single list fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.program_list_fl_container, listFragment, tag).commit();

    }



    @Override
    protected void setListener() {
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");

    }

    @Override
    protected void fetchData() {

    }

    @Override
    public void onBackPressed() {
        aq_back();
    }

    public void aq_back() {
        // For example, if something called setNeed2Reconnect(true) earlier, leaving reports
        // RESULT_OK.
        if(need2Reconnect){
            setResult(RESULT_OK);
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onFinishBySwipe() {
        aq_back();
    }


    private void initToolBar(){
        // The two tabs are shown and wired only for admins and managers. The plain title is hidden
        // for them.
        if(RoomUtils.isAdminOrManager(App.getCurrentUser(),mRoom)){
            mAQuery.id(R.id.titlebar_ll_home_title).visible();
            mAQuery.id(R.id.titlebar_tv_home_left).text("已发布").clicked(this,"aq_show_publish");
            mAQuery.id(R.id.titlebar_tv_home_right).text("未发布").clicked(this,"aq_show_not_publish");
            mAQuery.id(R.id.titlebar_tv_title_name).gone();
        }else {
            mAQuery.id(R.id.titlebar_tv_title_name).text("以往录音");
        }
        mAQuery.id(R.id.titlebar_iv_right_image).gone();
    }


    public void aq_show_publish(){
    	// Highlights the left tab and resets the right tab's look, so only one tab appears
    	// pressed.
    	mAQuery.id(R.id.titlebar_tv_home_left).background(R.drawable.shape_home_title_left_down).textColor(getResources().getColor(R.color.primary));
    	mAQuery.id(R.id.titlebar_tv_home_right).background(R.drawable.shape_home_title_right_normal).textColor(getResources().getColor(R.color.title_bar_text_color));
        // The filter and empty-state settings are applied before clearListAndReload, so the reload
        // runs with them.
        listFragment.setIsPublic(true);
        listFragment.setEmptyText("没有已发布的节目");
        listFragment.setEmptyImageResId(R.drawable.empty_program);
        listFragment.clearListAndReload();
    }

    public void aq_show_not_publish(){
    	mAQuery.id(R.id.titlebar_tv_home_left).background(R.drawable.shape_home_title_left_normal).textColor(getResources().getColor(R.color.title_bar_text_color));
    	// Mirrors aq_show_publish with the highlight on the right tab and the filter set to
    	// unpublished.
    	mAQuery.id(R.id.titlebar_tv_home_right).background(R.drawable.shape_home_title_right_down).textColor(getResources().getColor(R.color.primary));
        listFragment.setIsPublic(false);
        listFragment.setEmptyText("没有未发布的节目");
        listFragment.setEmptyImageResId(R.drawable.empty_program);
        listFragment.clearListAndReload();
    }

    @Override
    public void onEventUiThread(BaseEvent event) {

    }

    public boolean isNeed2Reconnect() {
        return need2Reconnect;
    }

    /**
     * Public so other code can ask this screen to return RESULT_OK when it closes.
     */
    public void setNeed2Reconnect(boolean need2Reconnect) {
        this.need2Reconnect = need2Reconnect;
    }
}
