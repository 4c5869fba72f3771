/*
 * Shows the group-chat tab: a title bar with a "创建" (create) action above a child
 * ChatRoomListFragment, and a header view with search, scan and current-room controls.
 * onCreateView inflates the layout and then runs initStatus, initButtons and initViews. The header
 * view is not built here; setHeaderView must be called before the view is created, because
 * initButtons and initViews dereference it. Afterwards, bus events and refreshLivingRoom keep the
 * header's current-room row and the room list up to date.
 */
package com.telbenix.wec.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.activity.RoomCreateActivity;
import com.telbenix.wec.ui.activity.SearchActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.customview.TransitionView;
import com.telbenix.wec.ui.customview.scanner.CaptureActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.list.ChatRoomListFragment;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.ManageLivingStatusBarUtil;
import com.telbenix.wec.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * 首页  - 群聊
 */
public class TabGroupFgm extends BaseFragment {

    /**
     * Created in initViews and reused by refreshList; it stays null until the view has been built,
     * and refreshList checks for that.
     */
    private ChatRoomListFragment  mListFragment = null;
    private AQuery  mAQuery;
    private View    mHeaderView;

    public static TabGroupFgm newInstance() {
        return new TabGroupFgm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view  = inflater.inflate(R.layout.fragment_home, container, false);
        // Every later title-bar lookup goes through this query bound to the inflated root, so it
        // must be set before the init methods run.
        mAQuery    = new AQuery(view);

        // initStatus must run before the view is laid out, so that its padding and height changes
        // apply on the first layout pass.
        this.initStatus();
        this.initButtons();
        this.initViews();

        return view;
    }

    private void initStatus() {

        // From KitKat on, the title bar is extended under the status bar: the status bar height is
        // added to the top padding and to the bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            RelativeLayout actionbar = (RelativeLayout) mAQuery.id(R.id.rl_normal_actionbar).getView();
            actionbar.setPadding(actionbar.getPaddingLeft(), actionbar.getPaddingTop() + OtherUtils.getStatusBarHeight(getActivity()), actionbar.getPaddingRight(), actionbar.getPaddingBottom());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionbar.getLayoutParams();

            LogUtils.i("tabs", "getDimension -> " + getActivity().getResources().getDimension(R.dimen.title_bar_height));
            LogUtils.i("tabs", "dip2px -> " + OtherUtils.dip2px(getActivity(), getActivity().getResources().getDimension(R.dimen.title_bar_height)));
            // For example, a title_bar_height of 144px and a 72px status bar give a height of
            // 216px. The existing layout params object is changed in place.
            params.height = (int) getActivity().getResources().getDimension(R.dimen.title_bar_height) + OtherUtils.getStatusBarHeight(getActivity());

            LogUtils.i("tabs", "params.height -> " + params.height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initButtons() {

        // Each listener is an ImprovedOnClickListener that forwards to the matching aq_ method;
        // the header supplies all four target views.
        getHeaderView().findViewById(R.id.livingroom_iv_finish).setOnClickListener(new ImprovedOnClickListener() {

            @Override
            public void improvedOnClick(View v) {
                aq_finish();
            }
        });
        getHeaderView().findViewById(R.id.cur_room_rl).setOnClickListener(new ImprovedOnClickListener() {

            @Override
            public void improvedOnClick(View v) {
                aq_cur_room();
            }
        });
        getHeaderView().findViewById(R.id.header_key_word_search).setOnClickListener(new ImprovedOnClickListener() {

            @Override
            public void improvedOnClick(View v) {
                aq_go_search();
            }
        });
        getHeaderView().findViewById(R.id.header_scan_code_search).setOnClickListener(new ImprovedOnClickListener() {

            @Override
            public void improvedOnClick(View v) {
                aq_go_scan_code();
            }
        });
    }

    private void initViews() {

        // AQuery's clicked(this, name) finds the handler by its method name at click time, so
        // aq_go_create must keep its exact name and stay public.
        mAQuery.id(R.id.titlebar_btn_right_text).visible().text("创建").clicked(this, "aq_go_create");
        mAQuery.id(R.id.titlebar_tv_title_name).text("群聊");
        // The current-room row starts hidden; refreshLivingRoom shows or hides it later, depending
        // on ManageLivingStatusBarUtil.
        new AQuery(getHeaderView()).id(R.id.cur_room_rl).gone();

        mListFragment = ChatRoomListFragment.newInstance(getActivity());
        // The list fragment is handed the same header view, so the header's buttons and the
        // current-room row appear with the list.
        mListFragment.setHeaderView(getHeaderView());
        // replace() puts the list in home_fl_container, so a rebuilt view does not stack a second
        // list fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.home_fl_container, mListFragment).commit();
    }

    public void aq_add() {
    }

    public void aq_go_create() {

        // Room creation opens only when the fragment is attached and App.hasLogin(true) returns
        // true; otherwise the click does nothing here.
        if (getActivity() != null && App.hasLogin(true)) {
            redirectToActivity(getActivity(), RoomCreateActivity.class);
        }
    }

    public void aq_go_scan_code() {
        redirectToActivity(getActivity(), CaptureActivity.class);
    }

    public void aq_go_search() {
        Intent mIntent = new Intent(getActivity(), SearchActivity.class);
        Bundle bundle = new Bundle();
        // SearchActivity reads the "page_type" extra; this tab passes 5, the same value the home
        // tab sends.
        bundle.putInt("page_type", 5);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    public void aq_finish() {

        LogUtils.i("点击外部按钮关闭直播");

        ManageLivingStatusBarUtil manageLivingStatusBarUtil = ManageLivingStatusBarUtil.getInstance();
        // The living-room bar is closed through the header before the chat room is left on
        // IMClient.
        manageLivingStatusBarUtil.finish(new AQuery(getHeaderView()));
        IMClient.getInstance().leaveChatRoom();
    }

    public void aq_cur_room() {
        ManageLivingStatusBarUtil.getInstance().enterCurrentRoom(getActivity());
    }

    private void showPopAddWindow() {

        View popAddView = getActivity().getLayoutInflater().inflate(R.layout.pop_home_add, null);
        final PopupWindow popupWindow = new PopupWindow(popAddView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(mAQuery.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                TransitionView transitionView = (TransitionView) mAQuery.id(R.id.titlebar_transitionview_right_add)
                        .visible()
                        .getView();
                transitionView.setStatus(TransitionView.OFF);
            }
        });

        YoYo.with(Techniques.BounceInDown).duration(400).playOn(popAddView);

        // 点击外部关闭
        View pop_outside = popAddView.findViewById(R.id.popadd_rl_outside);
        pop_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        View pop_create = popAddView.findViewById(R.id.popadd_rl_create);
        pop_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToActivity(getActivity(), RoomCreateActivity.class);
                popupWindow.dismiss();
            }
        });
    }

    public ChatRoomListFragment getmListFragment() {
        return mListFragment;
    }

    /**
     * Syncs the header's current-room row with ManageLivingStatusBarUtil. If the util reports
     * hidden, the row is hidden; otherwise resetView redraws the row from the header view.
     */
    public void refreshLivingRoom() {
        ManageLivingStatusBarUtil manageLivingStatusBarUtil = ManageLivingStatusBarUtil.getInstance();
        // When refreshLivingRoom runs before mAQuery was set but a view exists, the query is
        // rebuilt from getView(), so the hide branch can proceed.
        if (mAQuery == null && getView() != null) {
            mAQuery = new AQuery(getView());
        }
        if (manageLivingStatusBarUtil.isHide()) {
            if (mAQuery != null) {
                new AQuery(getHeaderView()).id(R.id.cur_room_rl).gone();
            }
        } else {
            if (getHeaderView() != null) {
                manageLivingStatusBarUtil.resetView(new AQuery(getHeaderView()));
            }
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    /**
     * Bus events arrive on the UI thread. Type 2 updates both the living-room row and the list;
     * types 1, 5 and 7 only reload the list; all others are ignored.
     */
    @Override
    public void onEventUIThread(BaseEvent event) {

        switch (event.getType()) {
            case 2:
                refreshLivingRoom();
                refreshList();
                break;

            case 1:
            case 5:
            case 7:
                refreshList();
                break;

            default:
                break;
        }
    }

    /**
     * 刷新房间列表
     */
    private void refreshList() {

        // Before initViews has run there is no list to reload. After that, the loading bar is
        // shown first so it covers the clear-and-reload step.
        if (mListFragment != null) {

            mListFragment.showLoadingBar();
            mListFragment.clearListAndReload();
        }
    }
}
