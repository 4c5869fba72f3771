/*
 * Shows one room's profile page (avatar, blurred background, name, code, owner, subscriber count,
 * lock icon, an enter button tinted by live state, a subscribe toggle and two tabs) and moves the
 * user from it into the room's chat screen. The room comes from newInstance or the saved
 * arguments, then initRoomProfile replaces mRoom and repaints the views each time a newer copy
 * arrives: from the room-info request, or from a matching room in a BaseEvent. Entering runs
 * checkPasswordAndEnter, then tryQuitLiving, which may first stop a recording and leave another
 * room's live or listening session before opening ChatRoomActivity. The live, recording and chat
 * state is read from the AgoraLivingClient, AgoraBaseClient and IMClient singletons rather than
 * held here.
 */
package com.telbenix.wec.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.RoomPagerAdapter;
import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.GlobalVariable;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.user.CXRSubscribeRoom;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.FullScreenImagePagerActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.ManageMemberActivity;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.activity.UserInfoActivity;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.base.BaseFragment;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.WaitingDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.PasswordUtil;
import com.telbenix.wec.utils.RoomUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RoomFragment extends BaseFragment {

    private AQuery mAQuery;
    private CXRoom mRoom;
    private CXUser mUser;
    private RoomPagerAdapter adapter;
    private ImageView lockImage;
    private TextView enterButton;
    private TabLayout tabLayout;
    private ViewPager roomViewPager;
    /**
     * Labels of the two tabs, added in this order by initViewPager; the pager adapter's pages are
     * expected to line up with these positions.
     */
    private final String[] tabTitles = {"历史录音", "房间简介"};
    /**
     * Set while a subscribe or unsubscribe request is in flight, so extra taps before the reply
     * are dropped instead of sending a second request.
     */
    private boolean mIsLoading = false;

    public static RoomFragment newInstance(CXRoom cxRoom) {
        RoomFragment fragment = new RoomFragment();
        // The room also goes into the arguments under "data_key", so a fragment the system
        // recreates reads it back in onCreateView.
        Bundle args = new Bundle();
        args.putSerializable("data_key", cxRoom);
        fragment.setArguments(args);
        fragment.setmRoom(cxRoom);
        return fragment;
    }

    /**
     * Lets newInstance hand over the room directly; onCreateView only falls back to the arguments
     * when this was never set.
     */
    public void setmRoom(CXRoom mRoom) {
        this.mRoom = mRoom;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room, container, false);
        mAQuery = new AQuery(view);
        mUser = App.getCurrentUser(true);
        // mBundle is kept for fetchData, which reads the optional "type" flag from it; an empty
        // Bundle stands in when there are no arguments so later lookups don't need a null check.
        mBundle = getArguments() == null ? new Bundle() : getArguments();
        if (mRoom == null) {
            mRoom = (CXRoom) mBundle.getSerializable("data_key");
        }

        // 进入房间前检查app版本是否为最新版本
        if (GlobalVariable.AppMsg.isForceUpdate) {
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Either exact match passes, so a server name of "2.1" accepts an installed "2.1"
                // or "2.1-debug", and anything else opens the store page. The fragment still
                // builds its views afterwards, and a failed package lookup is only printed.
                if (!GlobalVariable.AppMsg.versionName.equals(packageInfo.versionName)
                        && !(GlobalVariable.AppMsg.versionName + "-debug").equals(packageInfo.versionName)) {
                    showToast("请更新最新版本才能进入房间");
                    Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.telbenix.wec");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // findViews must come before setupViews, because initRoomProfile, reached from setupViews,
        // uses enterButton, lockImage, tabLayout and roomViewPager.
        findViews();
        setupViews();
        setListener();

        fetchData();
        return view;
    }

    /**
     * Runs after the views are built. An empty admin id means the room object is only partly
     * filled, so the full record is requested. The "type" value 1031 starts the enter flow at
     * once, without waiting for a tap.
     */
    private void fetchData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mRoom.getAdminUser().get_id().length() == 0) {
            refreshRoomByNetWork();
        }
        if (mBundle.getInt("type", -1) == 1031) {
            checkPasswordAndEnter();
        }
    }

    private void refreshRoomByNetWork() {
        // The result goes through initRoomProfile, so the header, tabs and the parent
        // TabRoomsFgm's copy all update together. A failure is ignored and the partial room stays
        // on screen.
        CXRM.get().execute(new CXRGetRoomInfo(mRoom.get_id()), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                initRoomProfile(result);
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

            }
        });
    }

    private void setListener() {
        mAQuery.id(R.id.rl_room_enter).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_enter();
            }
        });
        // AQuery's clicked(handler, name) looks the method up by name, so aq_back, aq_avatar_click
        // and the other aq_ handlers must stay public and keep these exact names.
        mAQuery.id(R.id.ib_left).clicked(this, "aq_back");
        mAQuery.id(R.id.tv_title).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                showToast("房间全称 : " + mRoom.getName());
            }
        });
        mAQuery.id(R.id.room_civ_avatar).clicked(this, "aq_avatar_click");
    }

    private void setupViews() {
        // transparent status bar for android 4.4 and above
        if (getActivity() instanceof MainActivity) {
            mAQuery.id(R.id.rl_transparent_actionbar).invisible();
        } else if (getActivity() instanceof RoomActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            RelativeLayout actionbar = (RelativeLayout) mAQuery.id(R.id.rl_transparent_actionbar).getView();
            actionbar.setBackgroundColor(0x00000000);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) actionbar.getLayoutParams();
            params.setMargins(0, OtherUtils.getStatusBarHeight(getActivity()), 0, 0);
        }

        mAQuery.id(R.id.tv_title).text("频道");
        mAQuery.id(R.id.ib_left).visible();
        mAQuery.id(R.id.tv_right).visible();
        mAQuery.id(R.id.room_rl_living).visible();

        // A null room leaves the header with its default text and skips tabs and the subscribe
        // button; they appear only if a room is passed later through initRoomProfile.
        if (mRoom != null) {
            initRoomProfile(mRoom);
            initViewPager();
            initSbcBtn();
        }
    }

    /**
     * 查找相应控件
     */
    private void findViews() {
        lockImage = mAQuery.id(R.id.room_iv_lock).getImageView();
        enterButton = mAQuery.id(R.id.room_tv_enter).getTextView();
        tabLayout = (TabLayout) mAQuery.id(R.id.tl_tab_layout).getView();
        roomViewPager = (ViewPager) mAQuery.id(R.id.vp_room).getView();
    }

    /**
     * 初始化tab部分
     */
    private void initViewPager() {
        // Adds a new tab on each call, so it is only run once from setupViews; calling it again
        // would duplicate both labels.
        for (String tabName : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }
    }

    /**
     * 初始化并刷新tab部分
     */
    private void refreshRoomTabs() {
        // The adapter and both listeners are created only on the first call. Later calls skip this
        // block and just push the new room to the child pages.
        if (adapter == null) {
            adapter = new RoomPagerAdapter(getActivity(), getChildFragmentManager(), mRoom);
            roomViewPager.setAdapter(adapter);
            // With a limit of 1 and only two pages, both pages stay alive, so both child fragments
            // keep receiving refreshViews.
            roomViewPager.setOffscreenPageLimit(1);
            // This listener moves the tab indicator when the pager is swiped, and the tab listener
            // below moves the pager when a tab is tapped; together they keep the two in step.
            roomViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    roomViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // The child fragments are null until the adapter has created them, so each one is
        // refreshed only if it already exists.
        if (adapter.getRoomDetailsFragment() != null) {
            adapter.getRoomDetailsFragment().refreshViews(mRoom);
        }
        if (adapter.getRoomRecordsFragment() != null) {
            adapter.getRoomRecordsFragment().refreshViews(mRoom);
        }
    }

    // 当前是否有直播
    private void tryQuitLiving() {
        // Being live or listening in this same room goes straight to the chat screen. Being in
        // another room asks first, and the wording also mentions recording when one is running.
        // Only the last branch, where nothing blocks entry, joins the chat room here; the other
        // paths rely on quitLivingResultListener to join.
        if (AgoraLivingClient.getInstance().isLiving) {
            if (mRoom.get_id().equals(AgoraLivingClient.getInstance().curRoomId)) {
                redirectToChatRoomActivity();
            } else {
                // 弹出框让确认
                String notice;
                if (AgoraBaseClient.getInstance().isRecording()) {
                    notice = "您确定结束当前直播与录音并进入该房间吗 ?";
                } else {
                    notice = "您确定结束当前直播并进入该房间吗 ?";
                }
                askIfQuit(notice);
            }
        } else if (AgoraLivingClient.getInstance().isListening) {
            if (mRoom.get_id().equals(AgoraLivingClient.getInstance().curRoomId)) {
                redirectToChatRoomActivity();
            } else {
                // 弹出框让确认
                String notice;
                if (AgoraBaseClient.getInstance().isRecording()) {
                    notice = "您确定结束当前收听与录音并进入该房间吗 ?";
                } else {
                    notice = "您确定结束当前收听并进入该房间吗 ?";
                }
                askIfQuit(notice);
            }
        } else if (AgoraBaseClient.getInstance().isRecording() && !mRoom.get_id().equals(AgoraBaseClient.getInstance().getCurRoomId())) {
            askIfQuit("您确定结束当前录制并进入该房间吗");
        } else {
            redirectToChatRoomActivity();
            IMClient.getInstance().joinChatRoom(mRoom.get_id()); // 加入聊天室
        }
    }

    private void askIfQuit(String notice) {
        NoticeDialog.newInstanceShow(getActivity(), notice, true, new NoticeDialog.OnRightListener() {
            @Override
            public void onRight() {
                // Recording is checked first because quitLivingAndRecord also ends any live or
                // listening session afterwards. Without a recording only the live or listening
                // session is quit, and either path ends in quitLivingResultListener.
                if (AgoraBaseClient.getInstance().isRecording()) {
                    quitLivingAndRecord();
                } else if (AgoraLivingClient.getInstance().isLivingOrListening()) {
                    AgoraLivingClient.getInstance().quitLivingRoom(quitLivingResultListener);
                }
            }
        });
    }

    /**
     * 结束录音，之后再结束直播或收听
     */
    private void quitLivingAndRecord() {
        WaitingDialog.newInstanceShow(getActivity(), "正在结束");
        // The RecordListener only closes the waiting dialog, and shows a toast on failure. Moving
        // on is left to the PollingListener, which ends a live or listening session if one
        // remains, or else calls quitLivingResultListener.onSuccess directly, so both cases finish
        // the same way.
        AgoraBaseClient.getInstance().stopRecording((BaseActivity) getActivity(), new AgoraBaseClient.RecordListener() {
            @Override
            public void onSuccess(JSONObject result) {
                AgoraBaseClient.getInstance().clearTimer();
                WaitingDialog.disMiss();
            }

            @Override
            public void onFail(String errorMsg) {
                AgoraBaseClient.getInstance().clearTimer();
                WaitingDialog.disMiss();
                showToast("结束失败 " + errorMsg);
            }
        }, new AgoraBaseClient.PollingListener() {
            @Override
            public void onSuccess() {
                if (!AgoraLivingClient.getInstance().isLiving && !AgoraLivingClient.getInstance().isListening) {
                    quitLivingResultListener.onSuccess();
                } else {
                    AgoraLivingClient.getInstance().quitLivingRoom(quitLivingResultListener);
                }
            }
        });
    }

    /**
     * Shared end point of every quit path. It leaves the current chat room, joins this room's
     * chat, then opens the chat screen. On error it shows a toast and the user stays on this page.
     */
    private AgoraLivingClient.QuitResultListener quitLivingResultListener = new AgoraLivingClient.QuitResultListener() {
        @Override
        public void onSuccess() {
            showToast("您进入了新的房间，当前直播已被关闭");
            IMClient.getInstance().leaveChatRoom(null);
            IMClient.getInstance().joinChatRoom(mRoom.get_id());
            redirectToChatRoomActivity();
        }

        @Override
        public void onError(String errorMsg) {
            showToast("您进入了新的房间，当前直播关闭失败 : " + errorMsg);
        }
    };

    /**
     * 房间头像的点击
     */
    public void aq_avatar_click() {
        // The viewer gets a list with the single avatar URL. When mRoom is null the list is empty
        // and nothing opens.
        Bundle bundle = new Bundle();
        ArrayList<String> ppts = new ArrayList<String>();
        if (mRoom != null) {
            ppts.add(mRoom.getAvatar());
        }
        bundle.putStringArrayList("data_key", ppts);
        if (ppts.size() != 0) {
            redirectToActivity(getActivity(), FullScreenImagePagerActivity.class, bundle);
        }
    }

    /**
     * 进入房间的按钮的点击
     */
    public void aq_enter() {
        // 当前是否有直播，有的话进行弹框
        checkPasswordAndEnter();
    }

    /**
     * 订阅按钮点击
     */
    public void aq_sbc() {
        setRoomSubscribe(true);
    }

    /**
     * 取消订阅按钮点击
     */
    public void aq_unSbc() {
        setRoomSubscribe(false);
    }

    /**
     * 订阅 / 取消订阅 房间
     *
     * @param subscribe true=订阅 , false=取消订阅
     */
    private void setRoomSubscribe(final boolean subscribe) {
        // The server reply is the user's complete new list of subscribed room ids, so it replaces
        // the cached list instead of being merged with it. The event with type 1 makes every
        // listening screen, this one included, rebuild its subscribe button.
        if (!mIsLoading) {
            mIsLoading = true;
            CXRM.get().execute(new CXRSubscribeRoom(mRoom.get_id(), subscribe), new CXRequestListener<List<String>>() {

                @Override
                public void onSuccess(CXRequestBase request, List<String> result) {
                    CXUser user = App.getCurrentUser();
                    user.setSubscribeRooms(result);
                    App.setmCurrentUser(user);
                    mUser = user;

                    EventBus.getDefault().post(new BaseEvent(1));

                    showToast(subscribe ? "订阅成功" : "取消订阅成功");
                    mIsLoading = false;
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    showToast(subscribe ? "订阅失败" : "取消订阅失败");
                    mIsLoading = false;
                }
            });
        }
    }

    public void initRoomProfile(CXRoom newRoom) {
        if (newRoom != null) {
            this.mRoom = newRoom;
            // Keeps the parent TabRoomsFgm's copy of the room in step with the one shown here.
            if (getParentFragment() instanceof TabRoomsFgm) {
                ((TabRoomsFgm) getParentFragment()).updateRoom(mRoom);
            }
            ImageLoader.getInstance().displayImage(mRoom.getAvatar(), mAQuery.id(R.id.room_civ_avatar).getImageView());
            ImageLoader.getInstance().displayImage(getBlurImage(mRoom.getAvatar()), mAQuery.id(R.id.room_iv_background).getImageView());
            mAQuery.id(R.id.tv_title).text(mRoom.getName());
            mAQuery.id(R.id.room_tv_id).text(mRoom.getCode());
            // The owner and subscriber-count click handlers are bound here rather than in
            // setListener, so they only work once a room has been shown.
            mAQuery.id(R.id.ll_room_owner).clicked(this, "aq_go_admin");
            mAQuery.id(R.id.room_tv_owner_name).text(mRoom.getAdminUser().getName());
            // Concatenating with an empty string turns the count into text, so the number is not
            // taken for a resource id.
            mAQuery.id(R.id.room_tv_subscriber_count).text("" + mRoom.getSubscribedCount());
            mAQuery.id(R.id.ll_room_subscriber_count).clicked(this, "aq_member");
            changeButtonState(mRoom.isLiving());
            initEnterBtn();
            refreshRoomTabs();
        }
    }

    /**
     * 获取高斯模糊处理后的图片url
     */
    private String getBlurImage(String originalUrl) {
        // Only appends a fixed query suffix, so the blurred background is whatever the image host
        // returns for the avatar URL with that suffix.
        return originalUrl + "?imageMogr2/blur/50x9";
    }

    private void changeButtonState(boolean isLiving) {
        enterButton.setText(isLiving ? "进入直播" : "进入闲聊");
        // Multiplying by white keeps each color channel as it was, so a room that is not live
        // shows the lock and button in their drawn colors. A live room tints them with the title
        // bar color.
        int mainColor = isLiving ? getResources().getColor(R.color.title_bar_color) : 0xFFFFFFFF;
        lockImage.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        // The color filter is set on the background drawable itself; any other view that shares
        // that drawable would also show the tint.
        enterButton.getBackground().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        enterButton.setTextColor(mainColor);
    }

    private void initEnterBtn() {
        if (mRoom.isLocked()) {
            mAQuery.id(R.id.room_iv_lock).visible();
        } else {
            mAQuery.id(R.id.room_iv_lock).invisible();
        }
    }

    /**
     * 初始化订阅按钮
     */
    public void initSbcBtn() {
        if (mRoom != null && mUser != null) {
            // Owners and managers see no subscribe button at all. For everyone else, the label and
            // the bound handler swap together, so a tap always does the opposite of the current
            // state.
            if (RoomUtils.currentUserIsAdminOrManager(mRoom)) {
                mAQuery.id(R.id.tv_right).gone();
            } else if (RoomUtils.isSubscribe(mRoom)) {
                mAQuery.id(R.id.tv_right).text("已订阅").clicked(this, "aq_unSbc");
            } else {
                mAQuery.id(R.id.tv_right).text("订阅").clicked(this, "aq_sbc");
            }
        }
    }

    /**
     * 根据不同情况确认密码是否正确，并跳转至房间
     */
    private void checkPasswordAndEnter() {
        if (mRoom != null) {
            // 如果是自己创建的房间或者是自己管理的房间，无需输入密码直接跳转进去
            if (mUser.get_id().equals(mRoom.getAdminUser().get_id()) || mRoom.getManagers().contains(mUser.get_id())) {
                LogUtils.i("进入房间  房主管理员无需输入密码");
                tryQuitLiving();
            } else if (mRoom.isLocked()) { // 已加锁，验证密码
                LogUtils.i("进入房间  房间有密码");
                PasswordUtil passwordUtil = new PasswordUtil(getActivity(), mRoom.get_id(), new TaskListener<String>() {

                    @Override
                    public void onTaskSuccess() {
                        LogUtils.i("confirm end task success room id is " + mRoom.get_id());
                        tryQuitLiving();
                    }

                    @Override
                    public void onTaskFailed(String message) {
                        showToast("密码验证失败");
                    }
                });
                // The saved value under the room id is offered first; PasswordUtil decides whether
                // to accept it or to prompt, and only its success callback continues into the
                // room.
                passwordUtil.confirmPassword(((BaseActivity) (getActivity())).getmSpUtils().getValue(mRoom.get_id(), ""), true);
            } else { // 未加锁
                LogUtils.i("进入房间  房间没有密码");
                tryQuitLiving();
            }
        }
    }

    /**
     * ChatRoomActivity receives the current mRoom, which is the latest copy set by
     * initRoomProfile.
     */
    private void redirectToChatRoomActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", mRoom);
        redirectToActivity(getActivity(), ChatRoomActivity.class, bundle);
    }

    public void aq_go_admin() {

        // Reads getAdminUser before the null check, unlike initRoomProfile and fetchData, which
        // also call get_id or getName on it.
        CXUser admin = mRoom.getAdminUser();
        if (admin != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_key", admin);
            bundle.putSerializable("data_key", mRoom);
            redirectToActivity(getActivity(), UserInfoActivity.class, bundle);

        } else {
            showToast("查询出错，房主信息为空！");
        }
    }

    /**
     * Gives outside code the pager, for example to change the page this fragment shows.
     */
    public ViewPager getRoomViewPager() {
        return roomViewPager;
    }

    public void aq_member() {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", "成员");
        bundle.putSerializable("data_key", mRoom);
        // 0 : 房主或者管理员进入  1 : 普通用户进入
        bundle.putInt("type_key", RoomUtils.currentUserIsAdminOrManager(mRoom) ? 0 : 1);
        redirectToActivity(getActivity(), ManageMemberActivity.class, bundle);
    }

    public void aq_back() {
        // Only acts when hosted by RoomActivity. In MainActivity the action bar holding this
        // button is hidden, so the tap has nothing to do.
        if (getActivity() instanceof RoomActivity) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        // Type 1 follows a change to the subscription list and only rebuilds the subscribe button.
        // Types 2, 6 and 8 carry a room as arg0, and only a room whose id matches the shown one is
        // applied, so updates for other rooms are ignored.
        switch (event.getType()) {
            case 1: // 用户的订阅列表发生变化
                initSbcBtn();
                break;
            case 2:
            case 6:
            case 8: // 房间信息发生变化
                if (event.getArg0() != null && event.getArg0() instanceof CXRoom) {
                    CXRoom room = (CXRoom) event.getArg0();
                    if (room.get_id().equals(mRoom.get_id())) {
                        initRoomProfile(room);
                    }
                }
                break;
            default:
                break;
        }
    }
}
