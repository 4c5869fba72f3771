/*
 * Shows the main room tab: a title bar with two switchable tabs, a "类型" (type) drop-down of room
 * categories, and a child HomeRoomListFragment below it. The shared header view carries the
 * search, scan and current-room controls. onCreateView builds the parts in order: status-bar
 * spacing, header buttons, category list, then the list fragment. The header must have been set
 * through setHeaderView before then. Choosing a tab or a category only updates mCurrentTab or
 * mCurrentTypeIndex, and refreshList pushes both into the list fragment before every reload.
 */
package com.telbenix.wec.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.ClassifyAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.activity.RoomCreateActivity;
import com.telbenix.wec.ui.activity.SearchActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.customview.scanner.CaptureActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.list.HomeRoomListFragment;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.ManageLivingStatusBarUtil;
import com.telbenix.wec.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页  - 聊客
 */
public class TabHomeFgm extends BaseFragment {

    /**
     * The selected title tab: 1 is the left tab and 2 is the right one. It starts at 1, matching
     * the left tab's default look.
     */
    private int                 mCurrentTab = 1;
    /**
     * Records whether the category overlay is open; aq_toggle_classify_list flips it and
     * hide_classify_list reads it.
     */
    private boolean             mIsShowingClassify = false;
    private AQuery              mAQuery;
    /**
     * Position in classifyNames, so 0 is "全部" and N is ROOM_TYPE_ARR[N-1]; it starts at 0,
     * matching the 0 given to the list fragment at creation.
     */
    private int                 mCurrentTypeIndex = 0;
    private HomeRoomListFragment mListFragment = null;
    private ClassifyAdapter     mClassifyAdapter;
    /**
     * Filled by initClassifyItems and shared with mClassifyAdapter; the item-click handler reads
     * names from it by position.
     */
    List<String>                classifyNames = new ArrayList<>();

    private View                mHeaderView;

    public static TabHomeFgm newInstance() {
        return new TabHomeFgm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_home, container, false);
        mAQuery = new AQuery(view);
        this.initStatus();
        this.initButtons();
        // initClassifyItems must run before initViews. The category adapter and its click handler
        // need to be in place before the list fragment exists, and refreshList only works once
        // that fragment is there.
        this.initClassifyItems();
        this.initViews();
        return view;
    }

    /**
     * The title bar grows by the status bar height, as in the group tab. The category overlay also
     * gets that much extra top padding, so its list starts below the status bar.
     */
    private void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout actionbar = (RelativeLayout) mAQuery.id(R.id.rl_normal_actionbar).getView();
            actionbar.setPadding(actionbar.getPaddingLeft(), actionbar.getPaddingTop() + OtherUtils.getStatusBarHeight(getActivity()), actionbar.getPaddingRight(), actionbar.getPaddingBottom());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionbar.getLayoutParams();
            params.height = (int) getActivity().getResources().getDimension(R.dimen.title_bar_height) + OtherUtils.getStatusBarHeight(getActivity());
            LinearLayout mClassifyLinearLayout = (LinearLayout) mAQuery.id(R.id.home_ll_classify).getView();
            mClassifyLinearLayout.setPadding(mClassifyLinearLayout.getPaddingLeft(), mClassifyLinearLayout.getPaddingTop() + OtherUtils.getStatusBarHeight(getActivity()), mClassifyLinearLayout.getPaddingRight(), mClassifyLinearLayout.getPaddingBottom());
        }
    }

    private void initButtons() {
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

    private void initClassifyItems() {
        // "全部" sits at position 0 ahead of the room types, which shifts every type index by one.
        // The list is emptied first, since a view built again on this instance fills it again.
        classifyNames.clear();
        classifyNames.add("全部");
        Collections.addAll(classifyNames, Constant.Data.ROOM_TYPE_ARR);
        mClassifyAdapter = new ClassifyAdapter(getActivity(), classifyNames);
        mAQuery.id(R.id.home_lv_classify).adapter(mClassifyAdapter);
        mAQuery.id(R.id.home_lv_classify).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order matters. The index is stored and highlighted first, the overlay is
                // closed (it is open, since an item in it was tapped), and then refreshList sends
                // the new index to the list.
                mCurrentTypeIndex = position;
                mClassifyAdapter.setmCurrentPosition(mCurrentTypeIndex);
                mClassifyAdapter.notifyDataSetChanged();
                aq_toggle_classify_list();
                refreshList();
                if (classifyNames.size() > position) {
                    // The left title shows the chosen category name; position 0 shows "类型" instead
                    // of "全部". For example, position 2 shows classifyNames.get(2), which is
                    // ROOM_TYPE_ARR[1].
                    String strClassifyName = position == 0 ? "类型" : classifyNames.get(position);
                    mAQuery.id(R.id.titlebar_tv_back_text).text(strClassifyName).visible().margin(6, 0, 0, 0);
                }
            }
        });
    }

    private void initViews() {
        mAQuery.id(R.id.titlebar_btn_right_text).visible().text("创建").clicked(this, "aq_go_create");
        // The back-button area opens and closes the category overlay, found by method name through
        // AQuery, so aq_toggle_classify_list must keep its name.
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_toggle_classify_list");
        mAQuery.id(R.id.titlebar_ll_home_title).visible();
        mAQuery.id(R.id.titlebar_ll_title).gone();
        mAQuery.id(R.id.titlebar_tv_home_left).clicked(this, "aq_title_left");
        mAQuery.id(R.id.titlebar_tv_home_right).clicked(this, "aq_title_right");
        mAQuery.id(R.id.titlebar_iv_back_icon).gone();
        // The left title starts as "类型" with the back icon hidden; the down-arrow icon on its
        // right marks it as a drop-down.
        mAQuery.id(R.id.titlebar_tv_back_text).text("类型").visible().margin(6, 0, 0, 0);
        mAQuery.id(R.id.titlebar_iv_back_icon_right).visible();
        mAQuery.id(R.id.titlebar_tv_title_name).gone();
        new AQuery(getHeaderView()).id(R.id.cur_room_rl).gone();

        // Type 0 is given here to match mCurrentTypeIndex's start value; later type changes arrive
        // through setType in refreshList.
        mListFragment = HomeRoomListFragment.newInstance(getActivity(), 0);
        mListFragment.setHeaderView(getHeaderView());
        getChildFragmentManager().beginTransaction().replace(R.id.home_fl_container, mListFragment).commit();
    }

    /**
     * Opening fades the list in and shows the overlay. The overlay is then wired to this same
     * method, so a tap outside the list closes it. The arrow icon flips between up and down to
     * show the state.
     */
    public void aq_toggle_classify_list() {
        if (!mIsShowingClassify) {
            YoYo.with(Techniques.FadeIn).duration(250).playOn(mAQuery.id(R.id.home_lv_classify).getView());
            mAQuery.id(R.id.home_lv_classify).visible();
            mAQuery.id(R.id.home_ll_classify).visible();
            mAQuery.id(R.id.titlebar_iv_back_icon_right).getImageView().setImageResource(R.drawable.icon_home_up_arrow);
            mAQuery.id(R.id.home_ll_classify).clicked(this, "aq_toggle_classify_list");
            mIsShowingClassify = true;
        } else {
            mAQuery.id(R.id.home_lv_classify).gone();
            mAQuery.id(R.id.home_ll_classify).gone();
            mAQuery.id(R.id.titlebar_iv_back_icon_right).getImageView().setImageResource(R.drawable.icon_home_down_arrow);
            mIsShowingClassify = false;
        }
    }

    public void hide_classify_list() {
        // Only an open overlay is toggled, so this call never opens the list.
        if (mIsShowingClassify) {
            this.aq_toggle_classify_list();
        }
    }

    public void aq_go_scan_code() {
        redirectToActivity(getActivity(), CaptureActivity.class);
    }

    public void aq_go_search() {
        Intent mIntent = new Intent(getActivity(), SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", 5);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    public void aq_go_create() {
        if (getActivity() != null && App.hasLogin(true)) {
            redirectToActivity(getActivity(), RoomCreateActivity.class);
        }
    }

    public void aq_title_left() {
        // Nothing happens when the left tab is already selected. Otherwise the two tabs swap their
        // highlight and text colour, and the list reloads with tab 1.
        if (mCurrentTab != 1) {
            mAQuery.id(R.id.titlebar_tv_home_left).background(R.drawable.shape_home_title_left_down).textColor(getResources().getColor(R.color.primary));
            mAQuery.id(R.id.titlebar_tv_home_right).background(R.drawable.shape_home_title_right_normal).textColor(getResources().getColor(R.color.title_bar_text_color));
            mCurrentTab = 1;
            refreshList();
        }
    }

    public void aq_title_right() {
        // Mirrors aq_title_left for tab 2: it acts only on a change, then refreshList sends 2
        // through setFragmentType.
        if (mCurrentTab != 2) {
            mAQuery.id(R.id.titlebar_tv_home_left).background(R.drawable.shape_home_title_left_normal).textColor(getResources().getColor(R.color.title_bar_text_color));
            mAQuery.id(R.id.titlebar_tv_home_right).background(R.drawable.shape_home_title_right_down).textColor(getResources().getColor(R.color.primary));
            mCurrentTab = 2;
            refreshList();
        }
    }

    public void aq_finish() {
        LogUtils.i("点击外部按钮关闭直播");
        ManageLivingStatusBarUtil manageLivingStatusBarUtil = ManageLivingStatusBarUtil.getInstance();
        // The header's living-room bar is closed first, then IMClient leaves the chat room.
        manageLivingStatusBarUtil.finish(new AQuery(getHeaderView()));
        IMClient.getInstance().leaveChatRoom();
    }

    public void aq_cur_room() {
        ManageLivingStatusBarUtil.getInstance().enterCurrentRoom(getActivity());
    }

    public HomeRoomListFragment getmListFragment() {
        return mListFragment;
    }

    /**
     * This works as in the group tab. A missing mAQuery is rebuilt from getView(). When the util
     * reports hidden, the header's current-room row is hidden; otherwise resetView redraws it.
     */
    public void refreshLivingRoom() {
        ManageLivingStatusBarUtil manageLivingStatusBarUtil = ManageLivingStatusBarUtil.getInstance();
        if (mAQuery == null && getView() != null) {
            mAQuery = new AQuery(getView());
        }
        // The util's hidden state is logged before it decides which branch runs.
        LogUtils.i("manageLivingStatusBarUtil.isHide()  -> " + manageLivingStatusBarUtil.isHide());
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
     * Only type 2 (living-room row plus list) and type 5 (list only) are handled; every other type
     * is ignored.
     */
    @Override
    public void onEventUIThread(BaseEvent event) {
        switch (event.getType()) {
            case 2:
                refreshLivingRoom();
                refreshList();
                break;

            case 5:
                refreshList();
                break;

            default:
                break;
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Before initViews has created mListFragment there is nothing to reload; the list loads
        // when it is created. The current type and tab are pushed before reloading so the reload
        // uses them.
        if (mListFragment == null) {
            return;
        }
        mListFragment.setType(mCurrentTypeIndex);
        mListFragment.setFragmentType(mCurrentTab);
        mListFragment.showLoadingBar();
        mListFragment.clearListAndReload();
    }
}
