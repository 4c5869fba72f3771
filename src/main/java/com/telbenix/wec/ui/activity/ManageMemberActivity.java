/*
 * Lets a room's members be browsed by role in swipeable tabs and filtered by keyword in a separate
 * search panel. setupViews reads the room, the manage type and the title from the launch bundle,
 * builds the pager with two or three tabs, and places a search-result list fragment in its own
 * container. Tapping the search entry slides the member area up by the title bar's height and then
 * reveals the search panel. There the filter button runs a search and turns into a cancel button
 * that closes the panel again. Tab labels receive live member counts through type-15 events, and
 * the back key closes the keyboard, then the search panel, before leaving the screen.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.MemberPagerAdapter;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.kpswitch.util.KeyboardUtil;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.list.ManageMemberListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：房间成员管理
 */
public class ManageMemberActivity extends BasePageActivity {

    private View mMemberRootView;
    private View mSearchRootView;
    private View mSearchResultContainer;
    private View mSearchResultMaskView;
    private View mTitleBar;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private EditText mFilterKeyEditText;
    private Button mFilterActionButton;
    private View mGoSearchView;

    /**
     * Holds either ACTION_FILTER (-1) or ACTION_CANCEL (1); because the two are negatives of each
     * other, the filter button swaps them by negation.
     */
    private int mFilterActionType = ACTION_FILTER;
    private static final int ACTION_FILTER = -1;
    private static final int ACTION_CANCEL = 1;
    private int mNormalResultColor;
    private int mShowSearchResultColor;

    public static final int TYPE_MEMBER_WITH_BLACK = 0;
    public static final int TYPE_MEMBER_WITHOUT_BLACK = 1;
    /**
     * Static, so one value is shared by every instance of this activity; setupViews overwrites it
     * from the bundle, and only TYPE_MEMBER_WITH_BLACK (0) adds the blacklist tab.
     */
    private static int mManageType = 1;
    // member types: 2 = managers, 0 = common members, 3 = blacklist
    private int mCurrentMemberType = 2;
    /**
     * Pager position of the selected tab, kept in step by the tab listener in setListener.
     */
    private int mCurrentPosition = 0;
    private MemberPagerAdapter mAdapter;

    private AQuery mAQuery;
    private ManageMemberListFragment mSearchResultFragment;

    private String mCurrentGettingUrl = "";
    /**
     * True while the title bar is on screen; it changes only when a slide animation ends, so a tap
     * during the 500 ms slide still sees the previous value.
     */
    private boolean mIsTitleShow = true;
    private List<CXUser> mOriginalUser = new ArrayList<>();
    private CXRoom mRoom = new CXRoom();

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_manage_member);
        mAQuery = new AQuery(this);

        mShowSearchResultColor = getResources().getColor(R.color.app_bg);
        mNormalResultColor = getResources().getColor(R.color.black33);
    }

    @Override
    protected void findViews() {
        mMemberRootView = findViewById(R.id.member_ll_member_root);
        mSearchRootView = findViewById(R.id.member_ll_search_root);
        mSearchResultContainer = findViewById(R.id.member_fl_search_result);
        mSearchResultMaskView = findViewById(R.id.member_view_search_result_mask);
        mTitleBar = findViewById(R.id.member_view_title_bar);

        mTabLayout = findViewById(R.id.manage_member_tab);
        mViewPager = findViewById(R.id.manage_member_vp);
        mFilterKeyEditText = findViewById(R.id.member_et_filter_key);
        mFilterActionButton = findViewById(R.id.member_btn_filter_action);
        mGoSearchView = findViewById(R.id.member_view_go_search);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mAQuery.id(R.id.titlebar_tv_title_name).text(mBundle.getString("title_key", "标题"));
        // AQuery's clicked(handler, name) calls the named method on this activity by its name, so
        // aq_back must keep that name and stay public.
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");

        mRoom = (CXRoom) mBundle.getSerializable("data_key");
        // Must be read before initTabLayout runs below, because the manage type decides whether
        // the third tab is added; the adapter receives the same value.
        mManageType = mBundle.getInt("type_key", 1);
        mAdapter = new MemberPagerAdapter(this, getSupportFragmentManager(),mRoom);
        mAdapter.setManageType(mManageType);
        mViewPager.setAdapter(mAdapter);
        // A limit of 2 keeps every page of the up-to-three tabs alive from any position, so
        // switching tabs does not tear down their lists.
        mViewPager.setOffscreenPageLimit(2);
        initTabLayout();
        // Runs after mRoom is read, so the search fragment works on the same room as the tab
        // pages.
        initSearchResultFragment();
    }

    private void initTabLayout() {
        mTabLayout.addTab(mTabLayout.newTab().setText("管理员"));
        mTabLayout.addTab(mTabLayout.newTab().setText("普通成员"));
        if (mManageType == TYPE_MEMBER_WITH_BLACK) {
            mTabLayout.addTab(mTabLayout.newTab().setText("黑名单"));
        }
    }

    private void initSearchResultFragment() {
        mSearchResultFragment = ManageMemberListFragment.newInstance(mContext, mRoom, ManageMemberListFragment.USER_SEARCH_RESULT);
        // replace, not add: a search fragment restored with saved state is dropped for this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.member_fl_search_result, mSearchResultFragment).commit();
    }

    @Override
    protected void setListener() {
        // Swiping the pager moves the tab selection; the tab listener below does the reverse, so
        // pager and tabs stay on the same position.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                mCurrentPosition = tab.getPosition();
                // Maps tab position to the member type code; for example, selecting the second tab
                // (position 1) sets type 0.
                switch (mCurrentPosition) {
                    case 0:
                        mCurrentMemberType = 2;
                        break;
                    case 1:
                        mCurrentMemberType = 0;
                        break;
                    case 2:
                        mCurrentMemberType = 3;
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mGoSearchView.setOnClickListener(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                // The same view toggles: one tap slides the title away and opens the search panel
                // when the slide ends, the next tap slides the title back.
                if (mIsTitleShow) {
                    hideTitleBar();
                } else {
                    showTitleBar();
                }
            }
        });

        mFilterActionButton.setOnClickListener(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                if (mAdapter == null) return;
                String filterKey = mFilterKeyEditText.getText().toString();
                // An empty key stops here with a toast and leaves the button's mode unchanged.
                if(filterKey.length()==0){
                    showToast("请输入筛选关键字");
                    return;
                }
                // In filter mode the result list replaces the mask and reloads with the key as its
                // regex; in cancel mode the results are cleared and the panel is closed.
                if (mFilterActionType == ACTION_FILTER) {
                    hideSearchResultMask();
                    mSearchResultFragment.setRegex(filterKey);
                    mSearchResultFragment.clearListAndReload();
                }else{
                    resetResultState();
                    mSearchRootView.setVisibility(View.GONE);
                    // 隐藏键盘
                    KeyboardUtil.hideKeyboard(mFilterKeyEditText);
                    showTitleBar();
                }
                // After a search -1 becomes 1 (cancel); after a cancel 1 becomes -1 (filter), and
                // the label is then redrawn for the new mode.
                mFilterActionType = -mFilterActionType;
                refreshFilterActionButton(mFilterActionType);
            }
        });

        mSearchResultMaskView.setOnClickListener(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                // Closes the search like the cancel branch but leaves mFilterActionType as is;
                // every path that shows the mask also leaves the mode at ACTION_FILTER.
                KeyboardUtil.hideKeyboard(mFilterKeyEditText);
                resetResultState();
                mSearchRootView.setVisibility(View.GONE);
                showTitleBar();
            }
        });

        mFilterKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the key discards the shown results and turns the button back into a
                // filter button, so results never stay under a changed key.
                resetResultState();
                mFilterActionType = ACTION_FILTER;
                refreshFilterActionButton(mFilterActionType);
            }
        });

    }

    /**
     * Returns the search panel to its pre-search look: mask shown, result list hidden and emptied,
     * regex cleared and the list adapter redrawn.
     */
    private void resetResultState() {
        showSearchResultMask();
        mSearchResultFragment.hideEmptyInfo();
        mSearchResultFragment.getDatas().clear();
        mSearchResultFragment.setRegex("");
        mSearchResultFragment.getAdapter().notifyDataSetChanged();
    }

    private void showSearchResultMask() {
        mSearchResultMaskView.setVisibility(View.VISIBLE);
        mSearchResultContainer.setVisibility(View.GONE);
    }

    private void hideSearchResultMask() {
        mSearchResultMaskView.setVisibility(View.GONE);
        mSearchResultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than ACTION_CANCEL falls back to the filter label.
     */
    private void refreshFilterActionButton(int filterActionType) {
        switch (filterActionType) {
            case ACTION_FILTER:
                mFilterActionButton.setText(getResources().getString(R.string.member_filter));
                break;
            case ACTION_CANCEL:
                mFilterActionButton.setText(getResources().getString(R.string.member_cancel));
                break;
            default:
                mFilterActionButton.setText(getResources().getString(R.string.member_filter));
                break;
        }
    }

    @Override
    protected void fetchData() {
    }

    @Override
    public void onEventUiThread(BaseEvent baseEvent) {
        // 15: member count of a tab
        if (baseEvent.getType() != 15) {
            return;
        }
        // arg0 is the member type code and arg1 the count; for example, type 0 with count 12
        // relabels the second tab "普通成员 (12)".
        int type = (int) baseEvent.getArg0();
        int count = (int) baseEvent.getArg1();
        switch (type) {
            case 2:
                mTabLayout.getTabAt(0).setText("管理员 (" + count + ")");
                break;
            case 0:
                mTabLayout.getTabAt(1).setText("普通成员 (" + count + ")");
                break;
            case 3:
                // The third tab exists only for TYPE_MEMBER_WITH_BLACK, so a blacklist count is
                // dropped when only two tabs were added.
                if (mTabLayout.getTabCount() > 2) {
                    mTabLayout.getTabAt(2).setText("黑名单 (" + count + ")");
                }
                break;
            default:
                break;
        }
    }

    private void hideTitleBar() {
        if (mMemberRootView == null || mTitleBar == null) return;
        // Moves the whole member area up by exactly the title bar's measured height; fillAfter
        // holds it there after the slide, because the views' real layout positions do not change.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -mTitleBar.getMeasuredHeight());
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The search panel, focus and keyboard appear only after the slide has finished.
                mIsTitleShow = false;
                mSearchRootView.setVisibility(View.VISIBLE);
                mFilterKeyEditText.requestFocus();
                KeyboardUtil.showKeyboard(mFilterKeyEditText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMemberRootView.startAnimation(animation);
    }

    private void showTitleBar() {
        if (mMemberRootView == null || mTitleBar == null) return;
        // Reverse slide from minus the title bar height back to 0; it leaves the search panel's
        // visibility to the caller.
        Animation animationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -mTitleBar.getMeasuredHeight(),
                Animation.ABSOLUTE, 0);
        animationDown.setDuration(500);
        animationDown.setFillAfter(true);
        animationDown.setInterpolator(new AccelerateInterpolator());
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsTitleShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMemberRootView.startAnimation(animationDown);
    }

    /**
     * Finishes the activity directly, without the search-panel handling that onBackPressed does.
     */
    public void aq_back() {
        ManageMemberActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Compares the window's soft input mode with SOFT_INPUT_STATE_VISIBLE; on a match only the
        // keyboard is hidden and the back press goes no further.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            KeyboardUtil.hideKeyboard(mFilterKeyEditText);
        } else {

            // With the search panel open, back clears the results, resets the button to filter and
            // slides the title back instead of leaving the screen.
            if (mSearchRootView.getVisibility() == View.VISIBLE) {
                resetResultState();
                mFilterActionType = ACTION_FILTER;
                refreshFilterActionButton(mFilterActionType);
                mSearchRootView.setVisibility(View.GONE);
                showTitleBar();
            } else {
                super.onBackPressed();
            }
        }
    }

}
