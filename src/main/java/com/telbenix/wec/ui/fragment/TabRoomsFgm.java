/*
 * Shows the signed-in user's rooms as tabs above a swipeable pager, and uses a loading view and an
 * empty-tips view for the logged-out, no-room and failed-load states. onCreateView inflates the
 * layout, pads the tab bar for the status bar, finds the views, wires the more button and then
 * calls refreshTabs. refreshTabs either shows the login prompt or requests the room list and
 * rebuilds the tabs and the pager adapter from the result. The rooms field is shared by the rooms
 * dialog, tab restoration, renaming and sharing, and after a successful load its order matches the
 * tab order. Bus events passed to onEventUIThread trigger a full reload or an in-place rename.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.RoomsPagerAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetUserRooms;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.customview.ScrollableViewPager;
import com.telbenix.wec.ui.customview.dialog.ChatRoomsDialog;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class TabRoomsFgm extends BaseFragment {

    ImageView tabRoomsMoreBtn;
    TabLayout tabLayout;
    ScrollableViewPager scrollableViewPager;
    AQuery mAQuery;
    /**
     * Rooms behind the current tabs, in tab order after a successful load; a new list replaces it
     * on each load, and it is emptied when logged out or when the request fails.
     */
    List<CXRoom> rooms = new ArrayList<>();
    /**
     * Id of the room to reselect after the next load; when no loaded room has this id,
     * checkLastPos falls back to the first tab.
     */
    String curRoomId = "";

    public static TabRoomsFgm newInstance() {
        return new TabRoomsFgm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rooms, container, false);
        // Bound to the inflated view, so every id lookup in this class searches only this
        // fragment's layout.
        mAQuery = new AQuery(view);
        initStatus();
        findViews();
        setListeners();
        // Runs after findViews because refreshTabs returns early while the pager or tab layout is
        // still null.
        refreshTabs();
        return view;
    }

    private void setListeners() {
        tabRoomsMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoomsDialog();
            }
        });
    }

    private void showRoomsDialog() {
        ChatRoomsDialog.newInstanceShow(getActivity(), rooms);
    }

    /**
     * From KitKat on, the tab bar grows by the status bar height, both in top padding and in
     * height, so its content starts below the status bar. For example, a 48px tab height with a
     * 24px status bar gives a 72px bar with 24px of extra top padding.
     */
    private void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout actionbar = (RelativeLayout) mAQuery.id(R.id.rl_tab_layout).getView();
            actionbar.setPadding(actionbar.getPaddingLeft(), actionbar.getPaddingTop() + OtherUtils.getStatusBarHeight(getActivity()),
                    actionbar.getPaddingRight(), actionbar.getPaddingBottom());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionbar.getLayoutParams();
            params.height = (int) getActivity().getResources().getDimension(R.dimen.rooms_tab_height) + OtherUtils.getStatusBarHeight(getActivity());
            LogUtils.i("tabs", "params.height -> " + params.height);
        }
    }

    private void findViews() {
        scrollableViewPager = (ScrollableViewPager) mAQuery.id(R.id.vp_room).getView();
        tabLayout = (TabLayout) mAQuery.id(R.id.tl_tab_layout).getView();
        tabRoomsMoreBtn = mAQuery.id(R.id.iv_tab_rooms_more).getImageView();
    }

    public void refreshTabs() {
        // Public and reachable from bus events, so it may run before onCreateView has found the
        // views; it then does nothing.
        if (scrollableViewPager == null || tabLayout == null) return;
        if (!App.hasLogin()) {
            tabLayout.removeAllTabs();
            notLogin();
        } else {
            // The loading view stays up until one of the two callbacks hides it.
            mAQuery.id(R.id.pulllist_rl_loading).visible();
            CXRM.get().execute(new CXRGetUserRooms(), new CXRequestListener<List<CXRoom>>() {
                @Override
                public void onSuccess(CXRequestBase request, List<CXRoom> result) {
                    // The screen may have been left while the request ran; the child fragment
                    // manager below is then gone.
                    if (getActivity() == null) {
                        return;
                    }
                    // Clears the tabs inside the callback, so repeated refreshes replace the tabs
                    // rather than adding to them.
                    tabLayout.removeAllTabs();
                    mAQuery.id(R.id.pulllist_rl_loading).gone();
                    rooms = result;
                    if (result.size() != 0) {
                        mAQuery.id(R.id.iv_tab_rooms_more).visible();
                        // Three or more rooms make the tabs scroll; one or two rooms share the
                        // full width in fixed mode.
                        if (result.size() > 2) {
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        } else {
                            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        }
                        mAQuery.id(R.id.pulllist_rl_empty_tips).gone();
                        RoomsPagerAdapter adapter = new RoomsPagerAdapter(getActivity(), getChildFragmentManager(), result);
                        scrollableViewPager.setAdapter(adapter);
                        // Keeps up to three pages on each side of the current page alive instead
                        // of recreating them on swipe.
                        scrollableViewPager.setOffscreenPageLimit(3);
                        for (CXRoom cxRoom : result) {
                            tabLayout.addTab(tabLayout.newTab().setText(cxRoom.getSimpleName()));
                        }

                        // Called only after every tab exists, because it selects a tab by index
                        // and checks that the tab count matches the room count.
                        checkLastPos();
                        // Links both directions: swiping the pager moves the tab indicator, and
                        // the listener below moves the pager when a tab is tapped.
                        scrollableViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                scrollableViewPager.setCurrentItem(tab.getPosition());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    } else {
                        mAQuery.id(R.id.iv_tab_rooms_more).gone();
                        // A single placeholder tab and the empty tips take the place of room
                        // pages.
                        tabLayout.addTab(tabLayout.newTab().setText("未订阅"));
                        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        // Passing null keeps the tip area from holding on to a retry or login
                        // handler from an earlier state.
                        mAQuery.id(R.id.pulllist_rl_empty_tips).visible().clicked(null);
                        mAQuery.id(R.id.pulllist_iv_empty_tips).visible().image(R.drawable.empty_room);
                        mAQuery.id(R.id.pulllist_tv_empty_tips).visible().text("您还没有创建或订阅频道");
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    tabLayout.removeAllTabs();
                    // No room is listed now, so a later rename finds no room without a tab.
                    rooms = new ArrayList<>();
                    mAQuery.id(R.id.pulllist_rl_loading).gone();
                    mAQuery.id(R.id.iv_tab_rooms_more).gone();
                    tabLayout.addTab(tabLayout.newTab().setText("网络错误"));
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    // The retry handler hides the tips and reloads, which shows the loading view
                    // again.
                    mAQuery.id(R.id.pulllist_rl_empty_tips).visible().clicked(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mAQuery.id(R.id.pulllist_rl_empty_tips).gone();
                                    refreshTabs();
                                }
                            });
                    mAQuery.id(R.id.pulllist_iv_empty_tips).visible().image(R.drawable.empty_fail);
                    mAQuery.id(R.id.pulllist_tv_empty_tips).visible().text("您的网络好像不太好哦");
                }
            });
        }
    }

    /**
     * Searches rooms by id and moves the pager, and also the tab when counts match, to that index.
     * For example, with rooms [A, B, C] and curRoomId equal to B's id, page 1 and tab 1 are
     * selected.
     */
    private void checkLastPos() {
        for (CXRoom room : rooms) {
            if (room.get_id().equals(curRoomId)) {
                LogUtils.i("onTabSelected", "checkLastPos rooms.indexOf(room)->" + rooms.indexOf(room));
                scrollableViewPager.setCurrentItem(rooms.indexOf(room));
                if (rooms.size() == tabLayout.getTabCount()) {
                    tabLayout.getTabAt(rooms.indexOf(room)).select();
                }
                return;
            }
        }
        // Tab 0 exists here because this runs only after a non-empty result has added its tabs.
        scrollableViewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
    }

    /**
     * Only affects the next load; the current selection does not change.
     */
    public void setCurRoomId(String roomId) {
        curRoomId = roomId;
    }

    /**
     * Called after the tabs are cleared; with rooms emptied, the dialog and renames see no rooms.
     */
    private void notLogin() {
        rooms = new ArrayList<>();
        mAQuery.id(R.id.iv_tab_rooms_more).gone();
        tabLayout.addTab(tabLayout.newTab().setText("未登录"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mAQuery.id(R.id.pulllist_rl_loading).gone();
        mAQuery.id(R.id.pulllist_rl_empty_tips).visible().clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click may arrive after the fragment has detached, when there is no
                        // activity to redirect from.
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).redirectToActivity(getActivity(), LoginActivity.class);
                        }
                    }
                });
        mAQuery.id(R.id.pulllist_iv_empty_tips).visible().image(R.drawable.empty_user);
        mAQuery.id(R.id.pulllist_tv_empty_tips).visible().text("点击登录直播易");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        // Types 1, 5 and 7 reload the whole list. Type 8 carries a CXRoom in arg0 and renames its
        // tab without a request. Other types are ignored.
        switch (event.getType()) {
            case 1:
            case 5:
            case 7:
                refreshTabs();
                break;
            case 8:
                if (event.getArg0() != null && event.getArg0() instanceof CXRoom) {
                    CXRoom room = (CXRoom) event.getArg0();
                    updateRoomName(room);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Matches by id and updates both the tab text and the list entry at the same index, which
     * relies on rooms and tabs sharing their order. A room that is not in the list is ignored.
     * Replacing an entry with set is not a structural change, so it does not break the loop.
     */
    private void updateRoomName(CXRoom room) {
        for (CXRoom cxRoom : rooms) {
            if (cxRoom.get_id().equals(room.get_id())) {
                tabLayout.getTabAt(rooms.indexOf(cxRoom)).setText(room.getSimpleName());
                rooms.set(rooms.indexOf(cxRoom), room);
            }
        }
    }

    public void doShare(boolean isShareImage) {
        // The selected tab position is used directly as an index into rooms.
        ShareDialog shareDialog = new ShareDialog(getActivity(), rooms.get(tabLayout.getSelectedTabPosition()), isShareImage);
        shareDialog.show();
    }

    public void setCurrentItem(int position) {
        // Ignores positions past the last page; for example, with 3 pages, position 3 is dropped.
        // The false argument skips the smooth scroll.
        if (scrollableViewPager.getAdapter().getCount() > position) {
            scrollableViewPager.setCurrentItem(position, false);
        }
    }

    public void updateRoom(CXRoom mRoom) {
        // Edits the adapter's own list, which this local variable shadows, and leaves the rooms
        // field unchanged.
        if (scrollableViewPager != null && scrollableViewPager.getAdapter() != null && scrollableViewPager.getAdapter() instanceof RoomsPagerAdapter) {
            List<CXRoom> rooms = ((RoomsPagerAdapter) scrollableViewPager.getAdapter()).getDatas();
            for (CXRoom room : rooms) {
                // An entry is replaced only when the ids match and the admin user id differs, so
                // an update with the same admin leaves the entry as it is.
                if (room.get_id().equals(mRoom.get_id()) && !room.getAdminUser().get_id().equals(mRoom.getAdminUser().get_id())) {
                    rooms.set(rooms.indexOf(room), mRoom);
                }
            }
        }
    }
}
