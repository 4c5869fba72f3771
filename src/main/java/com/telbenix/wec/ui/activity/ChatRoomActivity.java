/*
 * Runs one chat room screen. It loads the room passed in the launching intent, refreshes it from
 * the server, checks the room password, and then sets up the title bar, the slide pager, live
 * listening and the chat keyboard. Incoming IM messages reach onIMReceive, which switches on the
 * message type and calls handlers that change the shared room object (silence, living, blacklist,
 * managers) and then the keyboard and views. Live audio goes through the AgoraLivingClient
 * singleton, whose isLiving, isListening and curRoomId fields decide whether this screen joins,
 * shows a status label or refuses an action. The IM notifier is registered in initListener and
 * removed in onDestroy.
 */
package com.telbenix.wec.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.user.CXRGetUserInfo;
import com.telbenix.wec.request.user.CXRSubscribeRoom;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMEvent;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.ui.customview.CircleIndicator;
import com.telbenix.wec.ui.customview.PPTViewPager;
import com.telbenix.wec.ui.customview.TransitionView;
import com.telbenix.wec.ui.customview.chat.ChatActivity;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.chat.bean.Message;
import com.telbenix.wec.ui.customview.chat.widget.KJChatKeyboard;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;
import com.telbenix.wec.ui.customview.imagepicker.GalleryActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.PasswordUtil;
import com.telbenix.wec.utils.PptViewShowUtil;
import com.telbenix.wec.utils.RoomUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 聊天室
 */
public class ChatRoomActivity extends ChatActivity implements ChatActivity.OnFaceClickListener, IMEvent.IMNotifier {

    /**
     * Value of the type_key extra that makes initRoomDetails fetch the room again before building
     * the slide pager. Any other value, or a missing key (read as -1), builds the pager from the
     * room that was just refreshed.
     */
    public static final int TAG_FROM_STATE_BAR = 1;
    /**
     * Arguments to setChatBoardState: 1 calls reOpenSpeaking and 2 calls banSpeaking. Any other
     * value only creates the silence listener and leaves the keyboard as it is.
     */
    private static final int STATE_SPEAKABLE = 1;
    private static final int STATE_UNSPEAKABLE = 2;
    //视频显示视图
    SurfaceView videoView;
    /**
     * View helper bound to this activity. initTopRightWindow replaces it with a new AQuery on the
     * same activity.
     */
    private AQuery mAQuery;
    /**
     * Reference to the activity, so anonymous listeners can reach it where this would mean the
     * listener.
     */
    private ChatRoomActivity mContext;
    private PPTViewPager mPptView;
    private PopupWindow mManageLiveRoomWindow;
    /**
     * Send-button listener that banSpeaking installs. It only shows a toast. setChatBoardState
     * creates it on its first call and reuses it after that.
     */
    private View.OnClickListener mOnClickListenerWhileSilence;
    /**
     * Sends the keyboard's live open and close buttons to onHeadRightBtnOpenClick and
     * onHeadRightBtnCloseClick. It is passed to initLiveBtn each time the live button is rebuilt.
     */
    private KJChatKeyboard.OnLiveListener mOnLiveListener;
    /**
     * 离开直播时的回调
     */
    private AgoraLivingClient.QuitResultListener mQuitLivingResultListener;
    /**
     * Request code for the gallery picker started in selectPpt. onActivityResult matches it and
     * hands the picked images to the pager for upload.
     */
    private final int MULTI_PHOTO = 1;
    /**
     * While true, onBackPressed clears it and passes back to the superclass instead of running
     * aq_back.
     */
    public boolean mIsFullScreenShowing = false;
    /**
     * Makes the send/more button swap run once per change between empty and non-empty text, not on
     * every keystroke.
     */
    private boolean mIsNeedToChangeStatus = true;
    /**
     * Stops enterUserProfile from starting a second profile request while one is pending. Both the
     * success and failure paths clear it.
     */
    private boolean mIsLoading = false;
    /**
     * True while a listener join started by tryPlayLivingRoom is pending, so a second join is not
     * started. aq_reconnect clears it before it retries.
     */
    private boolean isConnecting = false;

    @Override
    public void setLayoutView() {
        // The order matters. initDatas reads the room and creates the listeners. initViews needs
        // that room for the title and starts the refresh. initListener then registers for IM
        // messages and keyboard events.
        initDatas();
        initViews();
        initListener();
    }

    private void initDatas() {
        mAQuery = new AQuery(this);
        mContext = this;
        // The launching intent must carry an extras bundle with the room under data_key.
        // Everything after this line reads the room field.
        room = (CXRoom) getIntent().getExtras().get("data_key");

        // Clears the global PEER_OCCUPIED flag each time a room is entered.
        if (Constant.Config.PEER_OCCUPIED) {
            Constant.Config.PEER_OCCUPIED = false;
        }
        // Created once and shared. It resets the room and keyboard to the not-living state after a
        // quit. It is used by the close button, close and reset messages, loss of manager rights,
        // reconnect and event type 10.
        if (null == mQuitLivingResultListener) {
            mQuitLivingResultListener = new AgoraLivingClient.QuitResultListener() {
                @Override
                public void onSuccess() {
                    room.setIsLiving(false);
                    chatKeyboard.setCxRoom(room);
                    chatKeyboard.initLiveBtn(mOnLiveListener);
                    chatKeyboard.setOpenCloseBtnEnable(true);
                    changeLivingState(View.GONE);
                    // The recording reminder is shown only when the Agora recorder is running for
                    // this room. A recording in another room gives the plain closed toast.
                    if (AgoraBaseClient.getInstance().isRecording()
                            && room.get_id().equals(AgoraBaseClient.getInstance().getCurRoomId())) {
                        showToast("直播已关闭,节目还在录制中,请注意关闭录音");
                    } else {
                        showToast("直播已关闭");
                    }
                }

                @Override
                public void onError(String errorMsg) {

                }
            };
        }
        if (null == mOnLiveListener) {
            mOnLiveListener = new KJChatKeyboard.OnLiveListener() {

                @Override
                public void onOpenClicked() {
                    onHeadRightBtnOpenClick();
                }

                @Override
                public void onCloseClicked() {
                    onHeadRightBtnCloseClick();
                }
            };
        }
    }

    /**
     * @param visibility 控制状态的显示
     */
    private void changeLivingState(final int visibility) {
        // Posted with runOnUiThread, so the quit and join listeners can call it as well as UI
        // handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAQuery.id(R.id.chat_tv_state).visibility(visibility);
            }
        });
    }

    /**
     * @param text       显示的状态文本
     * @param visibility 控制状态的显示
     */
    private void changeLivingState(final String text, final int visibility) {
        // Works like the visibility-only overload but also sets the label text. Callers pass the
        // connecting, listening and live captions.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAQuery.id(R.id.chat_tv_state).text(text).visibility(visibility);
            }
        });
    }

    private void initViews() {
        // clicked(this, "aq_back") makes AQuery call the public method aq_back by name. It must
        // stay public with that exact name, and the same holds for aq_online_mem.
        mAQuery.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
        mAQuery.id(R.id.titlebar_tv_back_text).text("返回");
        // The title is capped at 100 dp wide. The click listener in initListener shows the full
        // name in a toast.
        mAQuery.id(R.id.titlebar_tv_title_name).text(room.getName()).getTextView()
                .setMaxWidth(OtherUtils.dip2px(mContext, 100));
        mAQuery.id(R.id.titlebar_ll_online_count).visible().clicked(this, "aq_online_mem");
        mAQuery.id(R.id.titlebar_tv_online_member_num).visible()
                .text("( 成员 : " + room.getSubscribedCount());
        // A tap on the loading overlay or on its error text runs the same refresh again.
        View.OnClickListener listener = new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                aq_refresh_room_message();
            }
        };
        mAQuery.id(R.id.chat_rl_loading).clicked(listener);
        mAQuery.id(R.id.chat_tv_loading_error).clicked(listener);
        // Starts the entry chain: refresh, then the password check, then initRoomDetails.
        aq_refresh_room_message();
    }

    /**
     * Shows the loading overlay with taps disabled and fetches the room by id. On success the
     * field is replaced by the server copy. A deleted room leaves the screen; otherwise the
     * listener's success path continues entry. On failure the spinner is hidden and the overlay
     * and error text become tappable for a retry.
     */
    private void refreshRoomMessage(final TaskListener<String> listener) {
        mAQuery.id(R.id.chat_rl_loading).visible();
        // Taps are disabled while loading, so a second refresh cannot start over a pending one.
        mAQuery.id(R.id.chat_cpb_loading).visible().enabled(false); //设置可点击状态值
        mAQuery.id(R.id.chat_tv_loading_error).gone().enabled(false);

        CXRM.get().execute(new CXRGetRoomInfo(room.get_id()), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                // Replaces the intent's copy. Every later check in this screen reads this server
                // copy.
                room = result;
                if (room.isLogoff()) {
                    showToast("该房间已被删除");
                    // Goes through aq_back. With the keyboard box closed this finishes the
                    // activity; with it open, only the box is closed.
                    onBackPressed();
                } else {
                    if (null != listener) {
                        listener.onTaskSuccess();
                    }
                }
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                // The listener from aq_refresh_room_message runs onRefreshRoomFailed here, which
                // logs and backs out of the screen. The retry controls below are still set up.
                if (null != listener) {
                    listener.onTaskFailed(errorMsg);
                }
                mAQuery.id(R.id.chat_cpb_loading).gone();
                mAQuery.id(R.id.chat_rl_loading).enabled(true);
                mAQuery.id(R.id.chat_tv_loading_error).visible().enabled(true);
            }
        });
    }

    /**
     * Runs after a successful refresh. The loading overlay stays until the password check passes;
     * then it is hidden and the room details are built. A failed check leaves the overlay up and
     * shows a toast.
     */
    private void onRefreshRoomSuccess() {
        checkPassword(new TaskListener<String>() {
            @Override
            public void onTaskSuccess() {
                mAQuery.id(R.id.chat_rl_loading).gone();
                initRoomDetails();
            }

            @Override
            public void onTaskFailed(String message) {
                showToast("进入房间失败");
            }
        });
    }

    /**
     * Logs the reason and backs out through onBackPressed.
     */
    private void onRefreshRoomFailed(String errorMessage) {
        LogUtils.i("进入房间失败 --> " + errorMessage);
        showToast("进入房间失败,请重试");
        onBackPressed();
    }

    /**
     * Builds the room UI once entry is allowed: the title menu toggle, the slide pager, live
     * listening, the keyboard's room data, speaking state from the blacklist and silence, and the
     * recording banner when this room is being recorded.
     */
    private void initRoomDetails() {
        initRightBtn();
        // The fetch in getNewRoomAndInitPPTView is asynchronous. On the status-bar path,
        // tryPlayLivingRoom and the rest of this method run before mPptView exists.
        if (getIntent().getExtras().getInt("type_key", -1) == TAG_FROM_STATE_BAR) {
            getNewRoomAndInitPPTView();
        } else {
            initPPTView();
        }
        tryPlayLivingRoom();

        // A blacklisted user gets the disabled keyboard even when the room is not silent.
        if (room.getBlacklist().contains(user.get_id())) {
            setChatBoardState(STATE_UNSPEAKABLE);
        }

        mAQuery.id(R.id.chat_video_view).gone();

        chatKeyboard.setCxRoom(room);
        chatKeyboard.initLiveBtn(mOnLiveListener);
        // The show/hide choice for slides is stored per room id in PptViewShowUtil, so it carries
        // over between visits.
        chatKeyboard.setIsShowPpt(PptViewShowUtil.getShow(room.get_id()));

        ////////根据房间是否被禁言,来设置bottomBoard的状态
        if (room.getBlacklist().contains(user.get_id())) {
            setChatBoardState(STATE_UNSPEAKABLE);
        }
        // The order decides the result here. For a blacklisted manager in a silent room, the
        // earlier UNSPEAKABLE call is followed by SPEAKABLE, and SPEAKABLE is the final state.
        if (room.isSilent()) { //如果房间是全体禁言状态的话
            if (RoomUtils.currentUserIsAdminOrManager(room)) {
                //如果当前用户是管理员或创建者,保持可发言
                setChatBoardState(STATE_SPEAKABLE);
                chatKeyboard.setCxRoom(room);
            } else {
                setChatBoardState(STATE_UNSPEAKABLE);
            }
        }
        // The banner appears only when the Agora recorder is running for this room. It shows the
        // current formatted time, tapping it calls aq_show_stop_record, and setTimerListener is
        // called after the time is set.
        if (AgoraBaseClient.getInstance().isRecording()
                && room.get_id().equals(AgoraBaseClient.getInstance().getCurRoomId())) {
            //正在录制
            mAQuery.id(R.id.chat_rl_record).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aq_show_stop_record();
                }
            });
            mAQuery.id(R.id.tv_record_time).getTextView().setText(AgoraBaseClient.getInstance().getCurFormat());
            setTimerListener();
        }
    }

    /**
     * 进入房间前先判断密码是否正确   (房主或管理员可无视)
     */
    private void checkPassword(TaskListener<String> taskListener) {
        // The room's admin user and its managers skip the check. Other users pass at once if the
        // room is unlocked. For a locked room, PasswordUtil is given the password stored in
        // mSpUtils under the room id (an empty default if none is stored) together with the same
        // listener.
        if (!user.get_id().equals(room.getAdminUser().get_id()) && !room.getManagers().contains(user.get_id())) {
            if (!room.isLocked()) {
                LogUtils.i("进入房间  房间没有密码");
                taskListener.onTaskSuccess();
            } else {
                LogUtils.i("进入房间  房间有密码");
                PasswordUtil passwordUtil = new PasswordUtil(mContext, room.get_id(), taskListener);
                passwordUtil.confirmPassword(mSpUtils.getValue(room.get_id(), ""), true);
            }
        } else {
            LogUtils.i("进入房间  房主管理员无需输入密码");
            taskListener.onTaskSuccess();
        }
    }


    /**
     * 从服务器根据房间id重新获取房间信息,并初始化PPT
     */
    private void getNewRoomAndInitPPTView() {
        // The pager is built whether the fetch succeeds or fails. On failure it uses the room
        // already held.
        CXRM.get().execute(new CXRGetRoomInfo(room.get_id()), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                room = result;
                initPPTView();
            }

            @Override
            public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                LogUtils.i("enterCurrentRoom onFailure -->" + errorMsg);
                initPPTView();
            }
        });
    }

    private void initListener() {
        // Registers this screen to receive IM messages through onIMReceive. onDestroy removes it.
        IMEvent.getInstance().addIMNotifier(this);
        super.setFaceClickListener(this);


        chatKeyboard.setOnTextChangedListener(new KJChatKeyboard.OnTextChangedListener() {
            @Override
            public void onChanged(String text) {
                // Example: typing the first character calls changeSendStatus(GONE, VISIBLE) and
                // clears the flag, so later characters skip the call. Deleting the last character
                // swaps the buttons back and sets the flag again.
                if (text.length() != 0) {
                    if (mIsNeedToChangeStatus) {
                        chatKeyboard.changeSendStatus(View.GONE, View.VISIBLE);
                        mIsNeedToChangeStatus = false;
                    }
                } else {
                    chatKeyboard.changeSendStatus(View.VISIBLE, View.GONE);
                    mIsNeedToChangeStatus = true;
                }
            }
        });
        chatKeyboard.setmBoxVisibilityChangeListener(new KJChatKeyboard.BoxVisibilityChangeListener() {
            @Override
            public void onBoxVisibilityChange(boolean isVisible) {
                LogUtils.i("onBoxVisibilityChange --> " + isVisible);
                // When the box opens, the list scrolls to the newest message and PptViewShowUtil
                // is told the keyboard is showing before it is asked to control the pager. When it
                // closes, the pager is refreshed. In both cases the live label stays only while
                // this device is living or listening.
                if (isVisible) {
                    mRealListView.scrollToBottom();

                    if (!AgoraLivingClient.getInstance().isLiving && !AgoraLivingClient.getInstance().isListening) {
                        changeLivingState(View.GONE);
                    } else {
                        mAQuery.id(R.id.chat_tv_state).visible();
                    }
                    PptViewShowUtil.setIsKeyBoardShowing(true);
                    PptViewShowUtil.pptViewControl(mAQuery, false);
                } else {
                    if (!AgoraLivingClient.getInstance().isLiving && !AgoraLivingClient.getInstance().isListening) {
                        changeLivingState(View.GONE);
                    } else {
                        mAQuery.id(R.id.chat_tv_state).visible();
                    }
                    PptViewShowUtil.setIsKeyBoardShowing(false);
                    mPptView.refreshPpt();
                }
            }
        });
        mAQuery.id(R.id.titlebar_tv_title_name).clicked(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                showToast("房间全称 : " + room.getName());
            }
        });
    }


    /**
     * 判断房间是否有正在直播,有则进行直播收听
     */
    private void tryPlayLivingRoom() {
        LogUtils.i("tryPlayLivingRoom !");
        // If this device is already living or listening in this room, only the label is set and
        // the method returns. If it is doing so in another room, the check falls through, so a
        // living room here still leads to a join below.
        if (AgoraLivingClient.getInstance().isLiving) {
            LogUtils.i("正在直播,不收听 !");
            if (room.get_id().equals(AgoraLivingClient.getInstance().curRoomId)) {
                changeLivingState("直播中", View.VISIBLE);
                return;
            }
        } else if (AgoraLivingClient.getInstance().isListening) {
            LogUtils.i("正在正在收听直播,不收听 !");
            if (room.get_id().equals(AgoraLivingClient.getInstance().curRoomId)) {
                changeLivingState("收听中", View.VISIBLE);
                return;
            }
        }
        // A join starts only when the room is living and no earlier join is pending. isConnecting
        // is cleared in both the success and error callbacks.
        if (room.isLiving() && !isConnecting) {
            isConnecting = true;
            changeLivingState("连接中", View.VISIBLE);
            // Passes false as the first argument. onHeadRightBtnOpenClick passes true for its own
            // join.
            AgoraLivingClient.getInstance().joinLivingRoom(false,
                    room.get_id(), new AgoraLivingClient.LivingResultListener() {

                        @Override
                        public void onSuccess() {
                            isConnecting = false;
                            YoYo.with(Techniques.FlipInX).duration(200).playOn(mAQuery.id(R.id.chat_tv_state).getView());
                            changeLivingState("收听中", View.VISIBLE);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            isConnecting = false;
                            LogUtils.i("Agora", errorMsg);
                            showToast(errorMsg);
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded(int uid) {
                            // Called when the first remote video frame from a user has been
                            // decoded; the user id is passed on.
                            initRemoteVideoView(uid);
                        }
                    });
        }
    }

    /**
     * Makes the title bar's right toggle visible. Any status change, on or off, opens the room
     * menu popup. setManager and removeManager call this again after the user's rights change.
     */
    private void initRightBtn() {
        TransitionView mTransitionView = (TransitionView) mAQuery.id(R.id.titlebar_transitionview_right_add)
                .visible().getView();
        mTransitionView.setOnStatusChangeListener(new TransitionView.OnStatusChangeListener() {
            @Override
            public void onChange(boolean isOn) {
                aq_show_window_top_right();
            }
        });

    }

    /**
     * Binds the pager to the room's slides, its indicator, and whether the current user may edit
     * (admin or manager). openBlackBoard and the slide IM handlers work on mPptView, so they
     * depend on this having run.
     */
    public void initPPTView() {
        mPptView = (PPTViewPager) findViewById(R.id.chat_vp_ppt);
        mPptView.init(this, (CircleIndicator) findViewById(R.id.chat_indicator_ppt),
                room.getPpt(), RoomUtils.currentUserIsAdminOrManager(room), room);
    }

    public void aq_back() {
        // A back action first closes an open keyboard box. It leaves the room only when the box is
        // already closed.
        if (chatKeyboard.isBoxShow()) {
            chatKeyboard.hide();
        } else {
            //清空旧ppt
            mPptView = null;
            finish();
        }
    }

    public void aq_online_mem() {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", "在线成员");
        bundle.putInt("type_key", 7);
        bundle.putSerializable("data_key", room);
        Intent intent = new Intent(this, MemberActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mIsFullScreenShowing) {
            mIsFullScreenShowing = false;
            super.onBackPressed();
        } else {
            aq_back();
        }
    }

    @Override
    protected void onFinishBySwipe() {
        super.onFinishBySwipe();
        aq_back();
    }

    public void aq_show_window_top_right() {
        // The soft keyboard is hidden first. A new menu layout and a new popup are built on every
        // call, so the menu reflects the user's current rights.
        hideSoftInputWindow();
        View manageLiveRoomWindowView = mContext.getLayoutInflater()
                .inflate(R.layout.chat_room_pop_top_right, null);
        initTopRightWindow(manageLiveRoomWindowView);
        setTopRightWindowListener(manageLiveRoomWindowView);
    }

    private void initTopRightWindow(View manageLiveRoomWindowView) {
        // A full-screen, focusable popup with a transparent background. Tapping the outside area
        // in the layout dismisses it (see setTopRightWindowListener).
        mManageLiveRoomWindow = new PopupWindow(manageLiveRoomWindowView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                true);
        mManageLiveRoomWindow.setFocusable(true);//当想使得软键盘随着Popupwindow的显示或隐藏而弹出和收起的时候需要把PopupWindow的这个设置设为false
        mManageLiveRoomWindow.setOutsideTouchable(true);
        mManageLiveRoomWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent_bg));

        // mAQuery is rebuilt on the same activity before it looks up the title toggle, which is
        // used as the popup's anchor view.
        mAQuery = new AQuery(this);
        mAQuery.id(R.id.titlebar_transitionview_right_add);
        // If the anchor view is not found, the popup is created but not shown.
        if (mAQuery.getView() != null) {
            mManageLiveRoomWindow.showAtLocation(mAQuery.getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mManageLiveRoomWindow.update();
            // On dismiss, the title toggle is set back to OFF, so its state matches the closed
            // menu.
            mManageLiveRoomWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ((TransitionView) mAQuery.id(R.id.titlebar_transitionview_right_add)
                            .getView()).setStatus(TransitionView.OFF);
                }
            });
            YoYo.with(Techniques.BounceInDown).duration(300).playOn(manageLiveRoomWindowView);
        }
    }

    private void setTopRightWindowListener(View manageLiveRoomWindowView) {
        AQuery aQueryForWindow = new AQuery(manageLiveRoomWindowView);

        // The blacklist and reset entries are made visible only for admins and managers. Share,
        // reconnect and the outside area are wired for every user. Each entry dismisses the popup
        // after its action.
        if (RoomUtils.currentUserIsAdminOrManager(room)) {
            aQueryForWindow.id(R.id.chat_room_pop_top_black).visible()
                    .clicked(new ImprovedOnClickListener() {
                        @Override
                        public void improvedOnClick(View v) {
                            aq_black_list();
                            mManageLiveRoomWindow.dismiss();
                        }
                    });
            aQueryForWindow.id(R.id.chat_room_pop_top_reset).visible()
                    .clicked(new ImprovedOnClickListener() {
                        @Override
                        public void improvedOnClick(View v) {
                            aq_reset_room_state();
                            mManageLiveRoomWindow.dismiss();
                        }
                    });
        }

        aQueryForWindow.id(R.id.chat_room_pop_top_share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq_share();
                mManageLiveRoomWindow.dismiss();
            }
        });
        aQueryForWindow.id(R.id.chat_room_pop_top_reconnect)
                .clicked(new ImprovedOnClickListener() {
                    @Override
                    public void improvedOnClick(View v) {
                        aq_reconnect();
                        mManageLiveRoomWindow.dismiss();
                    }
                });
        aQueryForWindow.id(R.id.popadd_rl_outside).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManageLiveRoomWindow.dismiss();
            }
        });
    }

    public void aq_reset_room_state() {
        NoticeDialog.newInstanceShow(mContext, "直播中管理员将会关闭直播\n确认操作?", true,
                new NoticeDialog.OnRightListener() {
                    @Override
                    public void onRight() {
                        //发送房间重置消息
                        IMSendUtils.getInstance().sendControlMessage(user, 22, "", null);
                    }
                });
    }

    public void aq_black_list() {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", "黑名单");
        // Opens the member list in blacklist mode (type_key 8) for this room. aq_online_mem uses 7
        // for the online list.
        bundle.putInt("type_key", 8);
        bundle.putSerializable("data_key", room);
        redirectToActivity(this, MemberActivity.class, bundle);
    }

    public void aq_reconnect() {
        // Refused while this device is living. Otherwise it clears the pending-join flag and
        // fetches the room again. If the room is no longer living, a listening session is quit. If
        // it is living, a listening session is quit and the join is retried whether the quit
        // succeeds or fails; with no session, the join is retried at once.
        if (AgoraLivingClient.getInstance().isLiving) {
            showToast("您正在直播,请关闭直播后再开启来进行重连.");
        } else {
            isConnecting = false;

            CXRM.get().execute(new CXRGetRoomInfo(room.get_id()), new CXRequestListener<CXRoom>() {
                @Override
                public void onSuccess(CXRequestBase request, CXRoom result) {
                    room = result;
                    // The fetched result is stored before it is checked, so a null result also
                    // replaces the room field.
                    if (room == null || !room.isLiving()) {
                        if (AgoraLivingClient.getInstance().isListening) {
                            AgoraLivingClient.getInstance()
                                    .quitLivingRoom(mQuitLivingResultListener);
                        } else {
                            showToast("目前没有直播");
                        }
                    } else {
                        if (AgoraLivingClient.getInstance().isListening) {
                            AgoraLivingClient.getInstance().quitLivingRoom(new AgoraLivingClient.QuitResultListener() {
                                @Override
                                public void onSuccess() {
                                    tryPlayLivingRoom();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    tryPlayLivingRoom();
                                }
                            });
                        } else {
                            tryPlayLivingRoom();
                        }
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    showToast("重连失败，请检查网络.");
                }
            });
        }
    }

    public void aq_share() {
        // Opens the share dialog for this room, passing false as its third argument.
        ShareDialog shareDialog = new ShareDialog(mContext, room, false);
        shareDialog.show();
    }

    private void aq_refresh_room_message() {
        // Success goes on to the password check. Failure backs out of the screen through
        // onRefreshRoomFailed and shows a network toast.
        refreshRoomMessage(new TaskListener<String>() {
            @Override
            public void onTaskSuccess() {
                onRefreshRoomSuccess();
            }

            @Override
            public void onTaskFailed(String message) {
                onRefreshRoomFailed(message);
                showToast("网络异常");
            }
        });
    }

    /**
     * IMNotifier接口方法
     */
    @Override
    public boolean onIMReceive(JSONObject data) {
        // optInt and optString give 0 and empty strings for missing keys. A payload without a
        // known type matches no case and is only logged.
        int type = data.optInt("type");
        String content = data.optString("content");
        // This local user shadows the field. The handlers receive it as the sender id and compare
        // it with this.user.
        String user = data.optString("user");
        String senderName = data.optString("senderName");
        String senderAvatar = data.optString("senderAvatar");
        switch (type) {
            case RongMessageType.COMMON:
                // Plain chat text is added to the message list with the sender's name and avatar.
                addMessage2List(content, user, senderName, senderAvatar);
                break;
            case RongMessageType.PPT_ADD:
            case RongMessageType.PPT_DEL:
                // mPptView is null before initPPTView runs and after aq_back, so slide messages
                // that arrive then are dropped.
                if (mPptView != null) {
                    mPptView.dealWithPptChange(content);
                }
                break;
            case RongMessageType.PPT_PLAY:
                if (mPptView != null) {
                    mPptView.dealWithPptPlay(content);
                }
                break;
            case RongMessageType.OPEN_LIVING:
                dealOpenLiveRoom(user, senderName);
                break;
            case RongMessageType.CLOSE_LIVING:
                dealCloseLiveRoom(user, senderName);
                break;
            case 22:
                dealResetRoomState(user, senderName);
                break;
            case RongMessageType.NON_ALL_SPEAK:
                dealNoneSpeakable(senderName);
                break;
            case RongMessageType.ALLOW_ALL_SPEAK:
                dealAllSpeakable(senderName);
                break;
            case RongMessageType.NOT_PERSON_SPEAK:
                LogUtils.i("--tag--", "禁言");
                // For mute and unmute messages, content holds the target member's id and
                // senderName is the operator.
                addPersonToBlackList(senderName, content);//将成员添加至黑名单
                break;
            case RongMessageType.ALLOW_PERSON_SPEAK:
                LogUtils.i("--tag--", "解禁");
                removePersonFromBlackList(senderName, content);//从黑名单移除成员
                break;

            case RongMessageType.SET_MANAGER:
                // For manager changes, content holds the member id.
                setManager(content);
                break;
            case RongMessageType.REMOVE_MANAGER:
                removeManager(content);
                break;
        }
        LogUtils.i("(mqtt)", "ChatRoomActivity onIMReceive  处理了该消息 -----> " + data);
        // Reports every message as handled, whatever its type.
        return true; //返回true表示已经处理了该消息
    }

    private void dealResetRoomState(String user, String senderName) {
        // Acts only while this device is living or listening. The notice is skipped for the
        // sender's own echo, but the quit runs for everyone who is in a session, including the
        // sender.
        if (AgoraLivingClient.getInstance().isLiving
                || AgoraLivingClient.getInstance().isListening) {
            if (!user.equals(this.user.get_id())) {
                showSystemMessage(senderName + " 重置了直播状态");
            }
            AgoraLivingClient.getInstance().quitLivingRoom(mQuitLivingResultListener);
        }
    }

    private void dealOpenLiveRoom(String user, String senderName) {
        // Ignored while already listening or while the program player screen is showing. Otherwise
        // the room is marked living. For a message from another user, a notice is shown and a join
        // is tried. The sender's own echo only sets the flag.
        if (AgoraLivingClient.getInstance().isListening) {
            LogUtils.i("正在收听直播,忽略开启直播消息");
        } else if (ProgramPlayActivity.isPlayActivityShowing) {
            LogUtils.i("正在播放录音 , 忽视收到的直播开启消息");
        } else {
            room.setIsLiving(true);
            if (!user.equals(this.user.get_id())) {
                showSystemMessage(senderName + " 开启了直播");
                tryPlayLivingRoom();
            }
        }
    }

    private void dealCloseLiveRoom(String user, String senderName) {
        // The room is marked not living for every sender. Only messages from other users also show
        // a notice and quit through the shared reset listener.
        room.setIsLiving(false);
        if (!user.equals(this.user.get_id())) {
            showSystemMessage(senderName + " 关闭了直播");
            AgoraLivingClient.getInstance().quitLivingRoom(mQuitLivingResultListener);
        }
    }

    private void dealAllSpeakable(String senderName) {
        // Clears silence and gives the keyboard the updated room. For admins and managers the
        // silence toggle icon switches off. Speaking is restored only if the current user is not
        // on the blacklist.
        room.setIsSilent(false);
        chatKeyboard.setCxRoom(room);
        if (RoomUtils.currentUserIsAdminOrManager(room)) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_off);
                }
            });
        }
        if (!room.getBlacklist().contains(user.get_id())) {
            setChatBoardState(STATE_SPEAKABLE);
        }
        showSystemMessage(senderName + " 取消了 全体禁言");
    }

    private void dealNoneSpeakable(String senderName) {
        // Admins and managers keep speaking and only see the toggle icon switch on. Every other
        // user gets the disabled keyboard.
        room.setIsSilent(true);
        chatKeyboard.setCxRoom(room);
        if (RoomUtils.currentUserIsAdminOrManager(room)) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_on);
                }
            });
        } else {
            setChatBoardState(STATE_UNSPEAKABLE);
        }
        showSystemMessage(senderName + " 开启了 全体禁言");
    }

    private void initLocalVideoView() {
        if (videoView == null) {
        }
    }

    private void initRemoteVideoView(int uid) {
        if (videoView == null) {
        }
    }

    private void onHeadRightBtnOpenClick() {
        // Refuses if the room is already living and re-enables the button. Otherwise it shows
        // connecting and joins with true. On success it refreshes the live button, marks the room
        // living, sends OPEN_LIVING and shows the live label. On error it rebuilds the button,
        // hides the label and shows the error.
        if (room.isLiving()) {
            showToast("该房间正在直播中");
            chatKeyboard.setOpenCloseBtnEnable(true);
        } else {
            changeLivingState("连接中", View.VISIBLE);
            initLocalVideoView();
            AgoraLivingClient.getInstance().joinLivingRoom(true, room.get_id(),
                    new AgoraLivingClient.LivingResultListener() {

                        @Override
                        public void onSuccess() {
                            chatKeyboard.setCxRoom(room);
                            chatKeyboard.initLiveBtn(mOnLiveListener);
                            chatKeyboard.setOpenCloseBtnEnable(true);

                            room.setIsLiving(true);
                            //发送开启直播消息
                            IMSendUtils.getInstance().sendControlMessage(user, RongMessageType.OPEN_LIVING, "",
                                    null);
                            showToast("现在您的小黑板将和听众同步滑动");
                            changeLivingState("直播中", View.VISIBLE);
                            YoYo.with(Techniques.FlipInX).duration(200).playOn(mAQuery.id(R.id.chat_tv_state).getView());
                        }

                        @Override
                        public void onError(String errorMsg) {
                            chatKeyboard.initLiveBtn(mOnLiveListener);
                            chatKeyboard.setOpenCloseBtnEnable(true);

                            changeLivingState(View.GONE);
                            showToast(errorMsg);
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded(int uid) {
                        }
                    });
        }
    }

    private void onHeadRightBtnCloseClick() {
        // Only a device that is itself living can close. Without isLiving it shows why (room not
        // living, or someone else's live) and re-enables the button. Otherwise it quits, reuses
        // the shared reset on success or error, and rebuilds or re-enables the button.
        if (!AgoraLivingClient.getInstance().isLiving) {
            if (!room.isLiving()) {
                showToast("房间并未开启直播");
            } else {
                showToast("您没有权限关闭他人的直播");
            }
            chatKeyboard.setOpenCloseBtnEnable(true);
        } else {
            AgoraLivingClient.getInstance().quitLivingRoom(new AgoraLivingClient.QuitResultListener() {
                @Override
                public void onSuccess() {
                    mQuitLivingResultListener.onSuccess();

                    chatKeyboard.setOpenCloseBtnEnable(true);
                }

                @Override
                public void onError(String errorMsg) {
                    mQuitLivingResultListener.onError(errorMsg);

                    chatKeyboard.initLiveBtn(mOnLiveListener);
                    chatKeyboard.setOpenCloseBtnEnable(true);
                }
            });
        }
    }

    private void setManager(String objectId) {
        // Adds the id to the managers only if it is not already there, so a repeated message makes
        // no duplicate.
        List<String> managers = room.getManagers();
        if (!managers.contains(objectId)) {
            managers.add(objectId);
            room.setManagers(managers);
        }
        // Only when the target is the current user: the pager gains edit rights, a notice is
        // shown, and on the UI thread BaseEvent 4 is posted with the room, the title menu is
        // rebuilt, speaking is restored, manager tools are added to the keyboard and the menu
        // items are switched.
        if (objectId.equals(user.get_id())) {
            if (mPptView != null) {
                mPptView.setIsAdminOrManagers(true);
            }
            showSystemMessage("您已被设为管理员");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BaseEvent(4, room));
                    initRightBtn();
                    setChatBoardState(STATE_SPEAKABLE);
                    //将管理员工具按钮添加至boxMenu中
                    chatKeyboard.addBtnLeft(room);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //键盘菜单布局状态处理
                            mAQuery.id(R.id.chat_menu_speak).visible();
                            mAQuery.id(R.id.chat_menu_images).visible();
                            mAQuery.id(R.id.chat_menu_record).visible();
                            mAQuery.id(R.id.chat_menu_weight).gone();
                        }
                    });
                    hideSoftInputWindow();
                    // send and more are swapped only when the draft is empty, so a half-typed
                    // message keeps its send button.
                    if (chatKeyboard.isMessageEmpty()) {
                        chatKeyboard.setSendVisibility(View.GONE);
                        chatKeyboard.setMoreVisibility(View.VISIBLE);
                        mAQuery.id(R.id.toolbox_layout_face).height(135);
                    }
                    // Subscribes to the room if the user has not yet. The server returns the full
                    // subscribed list, which replaces the user's list and the app's current user
                    // before BaseEvent 1 is posted.
                    if (!user.getSubscribeRooms().contains(room.get_id())) {
                        CXRM.get().execute(new CXRSubscribeRoom(room.get_id(), true),
                                new CXRequestListener<List<String>>() {
                                    @Override
                                    public void onSuccess(CXRequestBase request, List<String> result) {
                                        user.setSubscribeRooms(result);
                                        App.setmCurrentUser(user);
                                        EventBus.getDefault().post(new BaseEvent(1));
                                    }

                                    @Override
                                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {

                                    }
                                });
                    }
                }
            });
        }
    }


    /**
     * 取消某个成员的管理员资格
     * @param objectId 成员id
     */
    private void removeManager(String objectId) {
        List<String> manager = room.getManagers();
        // indexOf returns -1 when the id is not a manager, and the list is then left as it is.
        // Otherwise only the first match is removed.
        int index = manager.indexOf(objectId);
        if (index != -1) {
            manager.remove(index);
            room.setManagers(manager);
        }
        // For the current user this reverses setManager: edit rights are dropped, the keyboard
        // returns to plain text, the manager menu items are hidden, an open popup is dismissed, an
        // active live is quit, and speaking is removed if the room is silent.
        if (objectId.equals(user.get_id())) {
            if (mPptView != null) {
                mPptView.setIsAdminOrManagers(false);
            }
            showSystemMessage("您已经被取消管理员资格");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new BaseEvent(4, room));
                    initRightBtn();
                    mAQuery.id(R.id.chat_iv_microphone).invisible();
                    chatKeyboard.setCxRoom(room);
                    chatKeyboard.change2NormalEditText(false);
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 键盘菜单布局状态处理
                            mAQuery.id(R.id.chat_menu_speak).gone();
                            mAQuery.id(R.id.chat_menu_images).gone();
                            mAQuery.id(R.id.chat_menu_record).gone();
                            mAQuery.id(R.id.chat_menu_weight).visible();
                            mAQuery.id(R.id.toolbox_layout_face).height(135);
                        }
                    });

                    if (mManageLiveRoomWindow != null) {
                        mManageLiveRoomWindow.dismiss();
                    }
                    if (AgoraLivingClient.getInstance().isLiving) {
                        AgoraLivingClient.getInstance().quitLivingRoom(mQuitLivingResultListener);
                    }
                    if (room.isSilent()) {
                        setChatBoardState(STATE_UNSPEAKABLE);
                    }
                }
            });
        }
    }

    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard only when the input method is active, using the window token of
        // the chat keyboard view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(chatKeyboard.getWindowToken(), 0);
        }
    }

    private void addPersonToBlackList(String senderName, String objectId) {
        // Adds the id once. If the id is the current user, it disables the keyboard and shows a
        // notice. Then it marks that member's messages as blocked.
        List<String> blackList = room.getBlacklist();
        if (!blackList.contains(objectId)) {
            blackList.add(objectId);
            room.setBlacklist(blackList);
        }
        if (objectId.equals(user.get_id())) {
            setChatBoardState(STATE_UNSPEAKABLE);
            showSystemMessage("您已被 " + senderName + " 禁言");
        }
        try {
            // Iterates datas while holding lock and matches messages by oid, the sender id that
            // sendTextMessage also sets on local messages.
            synchronized (lock) {
                Iterator<Message> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    Message message = iterator.next();
                    if (!TextUtils.isEmpty(message.getOid()) && message.getOid().equals(objectId)) {
                        message.setIsBlock(true);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } finally {
            // The list is refreshed even if the iteration throws.
            refreshMessage();
        }
    }

    /*
     * 将某个成员从房间黑名单移除
     */
    private void removePersonFromBlackList(String senderName, String objectId) {
        // Unmuting restores speaking only if the room is not silent. In a silent room the member
        // gets no notice and keeps the disabled keyboard. Message blocks are cleared either way.
        List<String> blacklist = room.getBlacklist();
        int index = blacklist.indexOf(objectId);
        if (index != -1) {
            blacklist.remove(index);
            room.setBlacklist(blacklist);
        }
        if (objectId.equals(user.get_id()) && !room.isSilent()) {
            showSystemMessage("您已被 " + senderName + " 取消禁言");
            setChatBoardState(STATE_SPEAKABLE);
        }
        try {
            synchronized (lock) {
                Iterator<Message> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    Message message = iterator.next();
                    if (!TextUtils.isEmpty(message.getOid()) && message.getOid().equals(objectId)) {
                        message.setIsBlock(false);
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } finally {
            refreshMessage();
        }

    }

    private void setChatBoardState(int state) {

        //当房间被禁言时,点击发送的监听器
        if (mOnClickListenerWhileSilence == null) {
            mOnClickListenerWhileSilence = new ImprovedOnClickListener() {
                @Override
                public void improvedOnClick(View v) {
                    Toast.makeText(mContext, "禁言状态下不能发送消息", Toast.LENGTH_SHORT).show();
                }
            };
        }

        // Both branches post their changes to the UI thread, so network and IM callbacks can call
        // this.
        if (STATE_SPEAKABLE == state) { //可发言

            reOpenSpeaking();
        } else if (STATE_UNSPEAKABLE == state) { //不可发言

            banSpeaking();
        }
    }

    private void banSpeaking() {
        // Swaps the send action for the toast-only listener, disables the editor and faces, masks
        // the editor and closes the box.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                chatKeyboard.setSendEvent(mOnClickListenerWhileSilence);
                chatKeyboard.setEditorEnabled(false);
                chatKeyboard.setFaceEnabled(false);
                chatKeyboard.setEditorMask(true, "禁言中");
                chatKeyboard.setCxRoom(room);
                chatKeyboard.hide();
            }
        });
    }

    private void reOpenSpeaking() {
        // Reverses banSpeaking with the keyboard's default send listener. The box is not reopened.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatKeyboard.setSendEvent(chatKeyboard.getDefaultSendBtnClickListener());
                chatKeyboard.setEditorEnabled(true);
                chatKeyboard.setFaceEnabled(true);
                chatKeyboard.setEditorMask(false, null);
                chatKeyboard.setCxRoom(room);
            }
        });
    }

    @Override
    public ChatTextMessage sendTextMessage(int type, String text, int position) {
        // Builds the local message for an outgoing text from the current user's name and avatar
        // and the current time.
        ChatTextMessage chatTextMessage = new ChatTextMessage(3, 3,
                user.getName(), user.getAvatar(), null, null, text, true, false, new Date());
        // Tags the message with the sender's id, so blacklist changes can block or unblock it
        // later.
        chatTextMessage.setOid(user.get_id());
        return chatTextMessage;
    }

    public void showSystemMessage(String content) {
        // Adds a message flagged as a system message, carrying only the given text.
        Message message = new Message();
        message.setSystemMessage(true);
        message.setSystemContent(content);
        addMessage(message);
    }

    @Override
    public void openBlackBoard() {
        // Checks in this order: a pager with no adapter only logs, then too many slides, then an
        // upload in progress, each with a toast, before the gallery opens. Example: 26 slides fail
        // the count check; exactly 25 pass it.
        if (mPptView.getAdapter() == null) {
            LogUtils.i("mPptView.getAdapter == null !");
        } else if (mPptView.getAdapter().getCount() > 25) {
            showToast("PPT数目过多,请删除后再添加");
        } else if (PptViewShowUtil.isUploading()) {
            showToast("请等待当前PPT上传完成后再试");
        } else {
            selectPpt();
            chatKeyboard.hide();
        }
    }

    @Override
    public void goRecordFiles() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        bundle.putString("room_id", room.get_id());
        // Opens the program list for a result. An OK result with REQUEST_CODE_RESUME_LIVING makes
        // onActivityResult run aq_reconnect.
        redirectToActivityForResult(mContext, ProgramListActivity.class, bundle, ProgramListActivity.REQUEST_CODE_RESUME_LIVING);
        chatKeyboard.hide();
    }

    @Override
    public void allSpeakable() {
        // Sends the opposite of the current silence state. The local flag flips only when the send
        // succeeds. On error the toggle icon returns to its state before the tap: on when lifting
        // silence failed, off when silencing failed.
        final boolean isCurrentSilent = room.isSilent();
        //当前为全体禁言则发送取消禁言消息,否则发送全体禁言消息
        final int messageType = isCurrentSilent ? RongMessageType.ALLOW_ALL_SPEAK : RongMessageType.NON_ALL_SPEAK;
        IMSendUtils.getInstance().sendControlMessage(user, messageType, "", new SendAllKindCallback() {
            @Override
            public void onSendError(boolean isMessageForbidden) {
                if (messageType == RongMessageType.ALLOW_ALL_SPEAK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatRoomActivity.this, "取消禁言失败", Toast.LENGTH_SHORT).show();
                            mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_on);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatRoomActivity.this, "禁言失败", Toast.LENGTH_SHORT).show();
                            mAQuery.id(R.id.chat_silent_image_id).image(R.drawable.icon_toggle_off);
                        }
                    });
                }
            }

            @Override
            public void onSendSuccess(int msgType, int position) {
                room.setIsSilent(!isCurrentSilent);
                chatKeyboard.setCxRoom(room);
            }
        });
    }

    @Override
    public void togglePpt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon is chosen from the state before the toggle. Example: slides shown gives
                // the off icon, then the flag flips to hidden and the keyboard gets the new value.
                if (PptViewShowUtil.getShow(room.get_id())) {
                    mAQuery.id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_off);
                } else {
                    mAQuery.id(R.id.chat_ppt_toggle_id).image(R.drawable.icon_toggle_on);
                }
                PptViewShowUtil.toggle(room.get_id());
                chatKeyboard.setIsShowPpt(PptViewShowUtil.getShow(room.get_id()));
            }
        });
    }

    @Override
    public void onFaceClick(String objectId) {
        // Rapid repeat taps on an avatar are filtered out before the profile is loaded.
        if (!OtherUtils.isFastDoubleClick()) {
            enterUserProfile(objectId);
        }
    }

    @Override
    public void onFaceLongClick(String objectId) {
    }

    private void enterUserProfile(String userObjectId) {
        // Only one profile request runs at a time. A null result goes through onFailed, which
        // shows the toast and clears the flag.
        if (!mIsLoading) {
            mIsLoading = true;
            CXRM.get().execute(new CXRGetUserInfo(userObjectId, App.getToken()), new CXRequestListener<CXUser>() {
                @Override
                public void onSuccess(CXRequestBase request, CXUser result) {
                    if (null != result) {
                        Intent intent = new Intent(ChatRoomActivity.this, UserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_key", result);
                        bundle.putSerializable("data_key", room);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mIsLoading = false;
                    } else {
                        onFailed(request, -1, "解析用户失败");
                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    showToast("网络错误,获取个人信息失败");
                    LogUtils.i("获取个人信息失败, " + errorMsg);
                    mIsLoading = false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the label after the screen comes back. Live shows only when this device is
        // living in this room; listening shows for a session in any room. The IM service is then
        // asked to reconnect if it exists.
        if (room.get_id().equals(AgoraLivingClient.getInstance().curRoomId)
                && AgoraLivingClient.getInstance().isLiving) {
            changeLivingState("直播中", View.VISIBLE);
        } else if (AgoraLivingClient.getInstance().isListening) {
            changeLivingState("收听中", View.VISIBLE);
        }
        if (IMClient.getInstance().getIMService() != null) {
            IMClient.getInstance().getIMService().tryToReconnect();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Agora client's listeners and unregisters from IM, so later messages are not
        // routed to this finished screen.
        AgoraLivingClient.getInstance().clearListener();
        IMEvent.getInstance().removeIMNotifier(this);
    }

    @Override
    public void onEventUiThread(BaseEvent event) {
        // Event type 10 runs the same reset as a successful live quit.
        switch (event.getType()) {
            case 10:
                mQuitLivingResultListener.onSuccess();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调结果的处理。
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A missing or empty image list leaves the pager untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MULTI_PHOTO:
                    chatKeyboard.hide();
                    List<String> photosUri = data.getStringArrayListExtra("image_picker_multi");
                    if (photosUri == null || photosUri.size() == 0) {
                    } else {
                        mPptView.getQNTokenAndUpload(photosUri);
                    }
                    break;
                case ProgramListActivity.REQUEST_CODE_RESUME_LIVING: {
                    aq_reconnect();
                }
                break;
            }
        }
    }


    private void selectPpt() {
        // Its result comes back to onActivityResult under MULTI_PHOTO.
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, MULTI_PHOTO);
    }

    /**
     * Returns the user field that this class reads but does not declare.
     */
    public CXUser getUser_2() {
        return user;
    }

    public CXRoom getRoom() {
        return room;
    }

    @Override
    public void onAssistantReply(String out) {

    }

}
