/*
 * Shows one user's profile inside a room and lets the signed-in user change that user's room role
 * (member, manager or blacklist) by sending control messages. setLayoutView reads the room and
 * user from the bundle. fetchData fills in the profile and calls setupViewsByUserType, which works
 * out both users' role codes from the room and shows or hides the role entry. Each send method in
 * the role dialog is guarded by isLoading, updates the room's lists on success and posts BaseEvent
 * 3 and/or 4, whose handler swaps in the room and recomputes roles. Two-step changes are chained
 * through nextStep, and aq_back hands the changed room to MemberActivity.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.ui.customview.dialog.MyBottomPopupWindow;
import com.telbenix.wec.ui.customview.dialog.PopupWindowConfig;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.RoomUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 简单的个人信息显示, 可设置用户在房间中的角色
 */
public class UserInfoActivity extends BasePageActivity {
    public static final int STEP_NO = 0;//无动作
    public static final int STEP_SET_BLACKLIST = 1;//设置黑名单, 黑名单没有管理员
    public static final int STEP_SET_MANAGER = 2;//设置管理员

    private CXRoom room;
    private CXUser user;
    private CXUser currentUser;
    /**
     * needRefresh marks that a role change was attempted, whether or not it succeeded, and aq_back
     * consumes it. isLoading allows only one control message in flight, so a tap while one is
     * pending sends nothing.
     */
    private boolean needRefresh = false, isLoading = false;
    // role types: 0 member, 1 manager, 2 admin, 3 blacklist
    private int hisUserType = 0;
    /**
     * Uses the same codes as hisUserType. It stays 0 until setupViewsByUserType runs, so no
     * manager item is offered before roles are computed.
     */
    private int myUserType = 0;
    /**
     * Holds the follow-up action to run when the first half of a two-step change succeeds. It is
     * reset to STEP_NO when it is consumed or when that first half fails.
     */
    private int nextStep = STEP_NO;

    private AQuery aq;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_user_info);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        aq = new AQuery(this);
        // Both extras are read without null checks. fetchData uses user directly, but tests room
        // for null first.
        room = ((CXRoom) mBundle.getSerializable("data_key"));
        user = ((CXUser) mBundle.getSerializable("user_key"));
        currentUser = App.getCurrentUser(true);
        // finish() only schedules closing; it does not return from this method early.
        if (currentUser == null) finish();
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aq.id(R.id.titlebar_tv_title_name).text("用户信息");
    }

    @Override
    protected void setListener() {
        aq.id(R.id.titlebar_btn_back).visible().clicked(this, "aq_back");
        aq.id(R.id.usermessage_civ_avatar).clicked(this, "aq_avatar_click");
        aq.id(R.id.rl_change_room_role).clicked(this, "aq_show_role_dialog");
    }

    @Override
    protected void fetchData() {
        // The role entry is hidden for one's own profile or when there is no room id, since every
        // role message sends room.get_id(). The room == null test comes before room.get_id(), so
        // short-circuit evaluation avoids dereferencing a null room.
        if (App.getCurrentUser(true).get_id().equals(user.get_id()) || room == null || room.get_id().length() == 0) {
            aq.id(R.id.rl_change_room_role).invisible();
        } else {
            setupViewsByUserType();
        }

        // A null or empty avatar falls back to the bundled default head image.
        if (user.getAvatar() != null && user.getAvatar().length() != 0)
            aq.id(R.id.usermessage_civ_avatar).image(user.getAvatar(), true, true);
        else
            aq.id(R.id.usermessage_civ_avatar).image(R.drawable.default_head);
        aq.id(R.id.usermessage_tv_name).text(user.getName());
        aq.id(R.id.usermessage_tv_details).text(user.getDetail());
        // A gender value of 1 shows the female icon; any other value, including 0, shows the male
        // icon.
        aq.id(R.id.usermessage_iv_gender).image((user.getGender() == 1 ? R.drawable.icon_female : R.drawable.icon_male));

    }

    /**
     * itemNames.get(i) is paired with listeners.get(i), so items and listeners must be added in
     * the same order. Only an admin (myUserType 2) gets the manager item, so an admin sees three
     * items and everyone else sees two. The entry is visible only to admins and managers, so only
     * they can open this dialog.
     */
    public void aq_show_role_dialog() {
        List<String> itemNames = new ArrayList<String>();
        List<MyBottomPopupWindow.OnPopupItemClickListener> listeners = new ArrayList<MyBottomPopupWindow.OnPopupItemClickListener>();
        if (myUserType == 2) {
            itemNames.add("管理员");
            listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
                @Override
                public void onClick() {
                    if (hisUserType == 1) {
                        //already manager
                    } else if (hisUserType == 3) {
                        // nextStep is set before the request so that a successful unblacklist goes
                        // on to promote. A blacklisted user cannot go straight to manager. It is
                        // not set while a request is loading, as that call sends nothing.
                        if (!isLoading) nextStep = STEP_SET_MANAGER;
                        aq_cancel_blacklist();
                    } else {
                        // Any other code, which includes an ordinary member, is promoted directly
                        // with a single message.
                        aq_manager();
                    }
                }
            });
        }
        itemNames.add("普通成员");
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                // Admin and existing-member targets are left unchanged. A blacklisted user is
                // un-blacklisted, or a manager is demoted, with one message each and no follow-up
                // step.
                if (hisUserType == 2) {
                    //can not change admin
                } else if (hisUserType == 0) {
                    //already member
                } else {
                    if (hisUserType == 3) {
                        aq_cancel_blacklist();
                    }
                    if (hisUserType == 1) {
                        aq_cancel_manager();
                    }
                }
            }
        });
        itemNames.add("黑名单");
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                if (hisUserType == 3) {
                    //already blacklist
                } else {
                    // A manager is demoted first, and nextStep makes the demotion's success
                    // handler go on to blacklist, which mirrors the unblacklist-then-promote chain
                    // above.
                    if (hisUserType == 1) {
                        if (!isLoading) nextStep = STEP_SET_BLACKLIST;
                        aq_cancel_manager();
                    } else {
                        aq_blacklist();
                    }
                }
            }
        });

        // The popup is 250 dp wide, wraps its height and is centred on screen.
        PopupWindowConfig config = new PopupWindowConfig(
                OtherUtils.dip2px(this, 250.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
                R.style.AnimationPopup_Alpha,
                R.color.black,
                R.drawable.selector_text_item,
                true,
                true);
        MyBottomPopupWindow.newInstanceShow(this, itemNames, listeners, config);
    }

    @Override
    public void onBackPressed() {
        // The system back key is routed through aq_back, so the refresh hand-off also happens
        // without the title-bar button.
        aq_back();
    }

    public void aq_back() {
        // super.onBackPressed pops the full-screen image fragment first if one is on the back
        // stack. The hand-off below still runs and clears needRefresh in that case.
        super.onBackPressed();
        if (needRefresh) {
            // The locally updated room is passed through MemberActivity's static bundle and flag.
            // needRefresh is then cleared, so the hand-off happens once per batch of changes.
            MemberActivity.getsForSynBundle().putSerializable("data_key", room);
            MemberActivity.sNeedRefresh = true;
            needRefresh = false;
        }
    }

    public void aq_avatar_click() {
        Bundle bundle = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The list is empty only when user is null, and then no fragment is shown. The avatar
        // string is added as it is.
        if (user != null)
            imageUrls.add(user.getAvatar());
        bundle.putStringArrayList("data_key", imageUrls);
        if (imageUrls.size() != 0) {
            FullScreenImageFragment fragment = new FullScreenImageFragment();
            fragment.setArguments(bundle);
            // addToBackStack lets back remove the image fragment that replaces the content of
            // rl_parent.
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.rl_parent, fragment).commit();
        }
    }

    public void aq_manager() {
        // needRefresh is set before the loading check, so a tap that is dropped because a request
        // is pending still marks the room for refresh.
        needRefresh = true;
        if (!isLoading) {
            isLoading = true;
            LogUtils.i("aq_manager start");
            IMSendUtils.getInstance().sendControlMessage(currentUser, RongMessageType.SET_MANAGER,
                    user.get_id(), room.get_id(),
                    new SendAllKindCallback() {
                        @Override
                        public void onSendError(boolean error) {
                            // The callback switches to the UI thread before it touches isLoading
                            // or views. Recomputing from the unchanged room puts the label back to
                            // its current role.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    LogUtils.i("aq_manager onSendError");
                                    setupViewsByUserType();
                                }
                            });
                        }

                        @Override
                        public void onSendSuccess(int msgType, int position) {
                            LogUtils.i("aq_manager onSendSuccess");
                            // The room's manager list is changed before switching to the UI
                            // thread. The contains check keeps a repeated success from adding the
                            // id twice.
                            List<String> managers = room.getManagers();
                            if (!managers.contains(user.get_id())) {
                                managers.add(user.get_id());
                            }
                            room.setManagers(managers);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    // Both events carry the room. When onEventUiThread receives
                                    // either one, it swaps in that room and recomputes roles and
                                    // labels.
                                    EventBus.getDefault().post(
                                            new BaseEvent(3, room));
                                    EventBus.getDefault().post(
                                            new BaseEvent(4, room));
                                }
                            });
                        }
                    });
        }
    }

    public void aq_cancel_manager() {
        needRefresh = true;
        if (!isLoading) {
            isLoading = true;
            LogUtils.i("aq_cancel_manager start");
            IMSendUtils.getInstance().sendControlMessage(currentUser, RongMessageType.REMOVE_MANAGER,
                    user.get_id(), room.get_id(),
                    new SendAllKindCallback() {
                        @Override
                        public void onSendError(boolean error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    // Clearing nextStep here keeps a pending blacklist step from
                                    // firing after a later, unrelated demotion succeeds.
                                    nextStep = STEP_NO;
                                    LogUtils.i("aq_cancel_manager onSendError");
                                    setupViewsByUserType();
                                    showToast("设置失败");
                                }
                            });
                        }

                        @Override
                        public void onSendSuccess(int msgType, int position) {
                            List<String> managers = room.getManagers();
                            managers.remove(user.get_id());
                            room.setManagers(managers);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    // isLoading was cleared on the line above, so aq_blacklist can
                                    // start the second step. No event is posted in the chained
                                    // case because the blacklist success posts events 3 and 4
                                    // itself. A plain demotion posts only event 4.
                                    if (nextStep == STEP_SET_BLACKLIST) {
                                        nextStep = STEP_NO;
                                        aq_blacklist();
                                    } else {
                                        EventBus.getDefault().post(
                                                new BaseEvent(4, room));
                                    }
                                }
                            });
                            LogUtils.i("aq_cancel_manager onSendSuccess");
                        }
                    });
        }
    }

    public void aq_blacklist() {
        needRefresh = true;
        if (!isLoading) {
            isLoading = true;
            // NOT_PERSON_SPEAK is the message used to blacklist. On success the target's id is
            // added to the room's blacklist once.
            IMSendUtils.getInstance().sendControlMessage(currentUser, RongMessageType.NOT_PERSON_SPEAK,
                    user.get_id(), room.get_id(),
                    new SendAllKindCallback() {
                        @Override
                        public void onSendError(boolean error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    setupViewsByUserType();
                                    showToast("设置失败");
                                }
                            });
                            LogUtils.i("aq_blacklist onSendError");
                        }

                        @Override
                        public void onSendSuccess(int msgType, int position) {
                            List<String> blacklist = room.getBlacklist();
                            if (!blacklist.contains(user.get_id())) {
                                blacklist.add(user.get_id());
                            }
                            room.setBlacklist(blacklist);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.i("aq_blacklist onSendSuccess");
                                    isLoading = false;
                                    EventBus.getDefault().post(new BaseEvent(3, room));
                                    EventBus.getDefault().post(new BaseEvent(4, room));
                                }
                            });
                        }
                    }
            );
        }
    }

    public void aq_cancel_blacklist() {
        needRefresh = true;
        if (!isLoading) {
            isLoading = true;
            // ALLOW_PERSON_SPEAK lifts the blacklist. On success the id is removed from the room's
            // blacklist.
            IMSendUtils.getInstance().sendControlMessage(currentUser, RongMessageType.ALLOW_PERSON_SPEAK,
                    user.get_id(), room.get_id(),
                    new SendAllKindCallback() {
                        @Override
                        public void onSendError(boolean error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    nextStep = STEP_NO;
                                    setupViewsByUserType();
                                    showToast("设置失败");
                                    LogUtils.i("aq_cancel_blacklist onSendError");
                                }
                            });
                        }

                        @Override
                        public void onSendSuccess(int msgType, int position) {
                            LogUtils.i("aq_cancel_blacklist onSendSuccess");
                            List<String> blacklist = room.getBlacklist();
                            blacklist.remove(user.get_id());
                            room.setBlacklist(blacklist);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                    // Example: an admin taps the manager item on a blacklisted
                                    // user. nextStep becomes STEP_SET_MANAGER, and this success
                                    // removes the id and then calls aq_manager, which sends
                                    // SET_MANAGER and posts events 3 and 4. Without a chain, only
                                    // event 3 is posted.
                                    if (nextStep == STEP_SET_MANAGER) {
                                        nextStep = STEP_NO;
                                        aq_manager();
                                    } else {
                                        EventBus.getDefault().post(new BaseEvent(3, room));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Derives both role codes from the current room. The blacklist is checked first, so a
     * blacklisted user who is also listed as a manager counts as 3.
     */
    private void setupViewsByUserType() {
        // The viewer's own code is checked against room.getAdmin() and the manager list directly.
        // The target's code goes through RoomUtils.
        if (room.getBlacklist().contains(currentUser.get_id())) {
            myUserType = 3;
        } else if (currentUser.get_id().equals(room.getAdmin())) {
            myUserType = 2;
        } else if (room.getManagers().contains(currentUser.get_id())) {
            myUserType = 1;
        } else {
            myUserType = 0;
        }

        if (room.getBlacklist().contains(user.get_id())) {
            hisUserType = 3;
        } else if (RoomUtils.isAdmin(user, room)) {
            hisUserType = 2;
        } else if (RoomUtils.isManager(user, room)) {
            hisUserType = 1;
        } else {
            hisUserType = 0;
        }

        // show the role entry depending on my role
        if (myUserType == 2) {
            aq.id(R.id.rl_change_room_role).visible();
            if (hisUserType == 1) {
                aq.id(R.id.rl_change_room_role_label).text("管理员");
            } else if (hisUserType == 3) {
                aq.id(R.id.rl_change_room_role_label).text("黑名单");
            } else { //member
                aq.id(R.id.rl_change_room_role_label).text("普通成员");
            }
        } else if (myUserType == 1) {
            if (hisUserType == 2 || hisUserType == 1) { //admin or manager
                aq.id(R.id.rl_change_room_role).invisible();
            } else if (hisUserType == 3) { //blacklist
                aq.id(R.id.rl_change_room_role).visible();
                aq.id(R.id.rl_change_room_role_label).text("黑名单");
            } else { //member
                aq.id(R.id.rl_change_room_role).visible();
                aq.id(R.id.rl_change_room_role_label).text("普通成员");
            }
        } else {
            // Members and blacklisted viewers never see the role entry, so they cannot open the
            // role dialog.
            aq.id(R.id.rl_change_room_role).invisible();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventUiThread(BaseEvent event) {
        // Types 3 and 4 are handled the same way, by replacing room with the event's CXRoom. An
        // argument that is not a room, or any other type, is ignored.
        switch (event.getType()) {
            case 3:
            case 4:
                if (event.getArg0() instanceof CXRoom) {
                    room = (CXRoom) event.getArg0();
                    setupViewsByUserType();
                }
                break;
            default:
                break;
        }
    }
}
