/*
 * Abstract base for a chat room screen that shows the room's messages in a pull-to-refresh list,
 * sends typed text, and starts or stops a room voice recording. The `datas` list is shared with
 * the ChatAdapter; new messages are appended to it and older history pages are prepended to it.
 * Changes that go through addMessage, removeMessage and refreshMessage run on the UI thread under
 * `lock`. initWidget looks up the views, then calls setLayoutView, then builds the list, so a
 * subclass can assign `room` in setLayoutView before the first history request reads it.
 * Subclasses supply message construction, the assistant reply path and the function-panel actions,
 * while recording state lives in the AgoraBaseClient singleton.
 */
package com.telbenix.wec.ui.customview.chat;

import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.kjFrame.KJActivity;
import com.telbenix.wec.request.kjFrame.ViewInject;
import com.telbenix.wec.request.kjFrame.utils.ViewUtils;
import com.telbenix.wec.request.record.CXRRecordHoldover;
import com.telbenix.wec.request.room.CXRGetChatHistory;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.service.managers.PublishManager;
import com.telbenix.wec.ui.customview.chat.adapter.ChatAdapter;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.chat.bean.Faceicon;
import com.telbenix.wec.ui.customview.chat.bean.Message;
import com.telbenix.wec.ui.customview.chat.emoji.EmojiRule;
import com.telbenix.wec.ui.customview.chat.widget.ChatRecordLayout;
import com.telbenix.wec.ui.customview.chat.widget.KJChatKeyboard;
import com.telbenix.wec.ui.customview.dialog.MyBottomPopupWindow;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.PopupWindowConfig;
import com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh.PullDownToRefreshLayout;
import com.telbenix.wec.ui.customview.pulltorefresh.pulldowntorefresh.PullRefreshDataHandler;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class ChatActivity extends KJActivity implements PullRefreshDataHandler {

    /**
     * Guards `datas` and the adapter refresh inside the UI-thread runnables of addMessage,
     * removeMessage and refreshMessage; refreshMessage takes it again while it is already held,
     * which is allowed because Java monitors are reentrant.
     */
    protected final Object lock = new Object();
    protected ChatRecordLayout mRealListView;
    /**
     * Ordered oldest first: history pages are inserted at index 0 and new messages are appended,
     * and the positions handed to send callbacks are indexes into this list.
     */
    public List<Message> datas = new ArrayList<>();
    public OnFaceClickListener faceClickListener;
    public CXRoom room;
    public KJChatKeyboard chatKeyboard;

    private ChatAdapter adapter;
    private EditText mEtInputMessage;
    private TextView messageGetTipView;
    private View messageUnreadTipCont;
    private AQuery aQuery;
    private PopupWindow popupWindow;
    Toast mToast;
    private View popView = null;
    /**
     * Set once an older-history request returns an empty page; after that, pulling down only shows
     * a toast and sends no request.
     */
    private boolean hasNoHistory = false;
    /**
     * True while a history request is in flight, and checkCanDoRefresh returns its negation so
     * pulls cannot overlap; it starts true, so with a null room no request clears it and pull-down
     * never begins.
     */
    private boolean isLoadingHistory = true;
    protected CXUser user;
    /**
     * Volatile because addUnReadMsg may be called off the UI thread while the bottom listener
     * resets it to 0 on the UI thread.
     */
    private volatile int unReadMsgNum = 0;
    private boolean showUnReadTip = false;

    public interface OnFaceClickListener {
        void onFaceClick(String idUser);
        void onFaceLongClick(String idUser);
    }

    public interface OnChatItemClickListener {
        void onFaceClick(int position);
        void onFaceLongClick(int position);
        void onFailedClick(int position, String message);
        void onTextClick(int position, View view);
    }


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_chat);
        mContext = this;
        user = App.getCurrentUser(true);
        if (user == null) {
            finish();
        }
    }

    /**
     * Views must be bound before setLayoutView runs, and setLayoutView must run before
     * initListView, which reads `room` to decide whether to load history.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        aQuery = new AQuery(this);
        chatKeyboard = (KJChatKeyboard) findViewById(R.id.chat_kjchatkeyboard_input);
        mRealListView = (ChatRecordLayout) findViewById(R.id.chat_listview_records);

        messageGetTipView = (TextView) findViewById(R.id.chat_room_get_message_tip);
        messageUnreadTipCont = findViewById(R.id.chat_room_get_message_tip_content);
        mEtInputMessage = chatKeyboard.getEditTextBox();

        mRealListView.getListview().setSelector(android.R.color.transparent);

        messageUnreadTipCont.setOnClickListener(new ImprovedOnClickListener() {
            @Override
            public void improvedOnClick(View v) {
                mRealListView.scrollToBottom();
            }
        });

        setLayoutView();

        initMessageInputToolBox();
        initListView();
    }

    private void initMessageInputToolBox() {
        chatKeyboard.setOnOperationListener(new OnOperationListener() {

            // An empty message shows a toast, and a message over 2000 characters shows a toast
            // with the excess (2005 characters reports 5). Otherwise the subclass builds the
            // message for index datas.size(), which is where addMessage will place it.
            @Override
            public void send(String content) {
                if (content.length() == 0) {
                    Toast.makeText(ChatActivity.this, "输入为空", Toast.LENGTH_SHORT).show();
                } else if (content.length() > 2000) {
                    Toast.makeText(ChatActivity.this, "字数上限为2000，超过字数" + (content.length() - 2000), Toast.LENGTH_SHORT).show();
                } else {
                    ChatTextMessage chatTextMessage = sendTextMessage(0, content, datas.size());
                    addMessage(chatTextMessage);
                    // A message whose oid is empty never goes through IMSendUtils and is handed to
                    // onAssistantReply instead.
                    if (chatTextMessage.getOid().isEmpty()) {
                        onAssistantReply(content);
                    } else {
                        int type = 0;// type =0 文字消息
                        // When send runs on the UI thread, runOnUiThread inside addMessage runs at
                        // once, so datas.size() - 1 here is the index of the message just
                        // appended.
                        IMSendUtils.getInstance().sendCommonMessage(ChatActivity.this, user, type, content,
                                datas.size() - 1, new SendAllKindCallback() {
                                    // On a forbidden-content error, the text goes back into the
                                    // input box and a system notice is appended; its text comes
                                    // from the "sensitiveTips" preference, with the built-in
                                    // warning as the default.
                                    public void onSendError(boolean isMessageForbidden) {
                                        if (isMessageForbidden) {
                                            mEtInputMessage.setText(content);
                                            Message message = new Message();
                                            message.setSystemMessage(true);
                                            message.setSystemContent(
                                                    mSpUtils.getValue("sensitiveTips", "您输入的内容可能含有禁止内容，请重新输入，一经证实有广告、挖代理等行为将永久封停您的手机号码！"));
                                            addMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onSendSuccess(int msgType, int position) {
                                        LogUtils.i("send_success");
                                        // The position is the index given at send time, and the
                                        // content is logged only if that slot still holds a text
                                        // message.
                                        if (datas.get(position) instanceof ChatTextMessage) {
                                            LogUtils.i("发送成功： " + ((ChatTextMessage) datas.get(position)).getContent());
                                        }
                                    }
                                });
                        mRealListView.setSelection(datas.size()-1);
                    }
                }

            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedEmoji(String emoji) {
                // With no selection, start equals end, so the replace inserts the emoji at the
                // cursor.
                int startPos = mEtInputMessage.getSelectionStart();
                int endPos = mEtInputMessage.getSelectionEnd();
                mEtInputMessage.getText().replace(startPos, endPos, emoji);
            }

            @Override
            public void selectedFunction(int index) {
                // The index is matched against ChatFunctionFragment button constants, and any
                // other value is ignored.
                switch (index) {
                    case ChatFunctionFragment.BUTTON_PPT:
                        openBlackBoard();
                        break;
                    case ChatFunctionFragment.BUTTON_SPEAK:
                        allSpeakable();
                        break;
                    case ChatFunctionFragment.BUTTON_RECORD:
                        startOrStopRecord();
                        break;
                    case ChatFunctionFragment.BUTTON_PPT_TOGGLE:
                        togglePpt();
                        break;
                    case ChatFunctionFragment.BUTTON_RECORD_FILES:
                        goRecordFiles();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRecordComplete(String key, int recordTime) {
            }

            @Override
            public void deleteInEmojiWindow() {

                // If the two characters before the cursor form an emoji according to EmojiRule,
                // both are removed; otherwise one character is removed. For example, with the
                // cursor at 5 and an emoji at 3..5, the span 3..5 is deleted, and with the cursor
                // at 0 nothing happens.
                String oriStr = mEtInputMessage.getText().toString();
                int pos = mEtInputMessage.getSelectionStart();
                if (!TextUtils.isEmpty(oriStr)) {
                    if (pos >= 2 && EmojiRule.getInstance().hasEmoji(oriStr.substring(pos - 2, pos))) {
                        mEtInputMessage.getText().delete(pos - 2, pos);
                    } else if (pos >= 1) {
                        mEtInputMessage.getText().delete(pos - 1, pos);
                    }
                }
            }
        });
        // Touching the list hides the keyboard panel and any open text menu; onTouch returns
        // false, so the list still scrolls normally.
        mRealListView.getContent().setOnTouchListener(getOnTouchListener());
    }

    private void initListView() {
        // The adapter is given the same `datas` list that the rest of the class mutates.
        adapter = new ChatAdapter(ChatActivity.this, datas, getOnChatItemClickListener());
        // Reaching the bottom counts as reading everything, so the unread count and its tip are
        // cleared.
        mRealListView.setOnBottomListener(new ChatRecordLayout.OnBottomListener() {
            @Override
            public void onBottom() {
                unReadMsgNum = 0;
                showUnReadMsgTip(false);
            }
        });
        mRealListView.getListview().setAdapter(adapter);

        if (room != null) {
            isLoadingHistory = true;
            // Loads the latest 30 messages, appends them on the UI thread and jumps to the newest;
            // a failure only clears the loading flag, so the list stays empty.
            CXRM.get().execute(new CXRGetChatHistory(room, 30), new CXRequestListener<List<ChatTextMessage>>() {
                @Override
                public void onSuccess(CXRequestBase request, final List<ChatTextMessage> msgs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            datas.addAll(msgs);
                            adapter.notifyDataSetChanged();
                            mRealListView.setSelection(datas.size() - 1);
                            isLoadingHistory = false;
                        }
                    });

                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    isLoadingHistory = false;
                }
            });
        }

        // This activity serves as the pull handler: checkCanDoRefresh gates the gesture and
        // onRefreshBegin loads the older page.
        mRealListView.setRefreshDataHandler(this);
    }

    @Override
    public boolean checkCanDoRefresh(PullDownToRefreshLayout parent, View header, View content) {
        return !isLoadingHistory;
    }

    @Override
    public void onRefreshBegin(PullDownToRefreshLayout parent) {
        // The oldest loaded message's time is used as the anchor for the next 30, or the current
        // time if nothing is loaded yet.
        if (!hasNoHistory) {
            long fromTime = System.currentTimeMillis();
            if (datas == null) {
                datas = new ArrayList<>();
            } else if (datas.size() != 0) {
                fromTime = datas.get(0).getTime().getTime();
            }
            isLoadingHistory = true;
            CXRM.get().execute(new CXRGetChatHistory(room, 30, fromTime), new CXRequestListener<List<ChatTextMessage>>() {
                @Override
                public void onSuccess(CXRequestBase request, final List<ChatTextMessage> msgs) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (msgs.size() != 0) {
                                // After prepending, selecting index msgs.size() keeps the
                                // previously oldest row in view; with 30 rows added, old row 0
                                // becomes row 30.
                                datas.addAll(0, msgs);
                                refreshMessage();
                                mRealListView.setSelection(msgs.size());
                                LogUtils.i("加载更多聊天记录");
                            } else {
                                ViewInject.toast(ChatActivity.this, "已无更多聊天记录");
                                LogUtils.i("已加载所有聊天记录");
                                hasNoHistory = true;
                            }
                            // refreshComplete is called on every path, including failure and the
                            // exhausted branch, so the refresh header always closes.
                            mRealListView.refreshComplete();
                            isLoadingHistory = false;
                        }
                    });
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                    mRealListView.refreshComplete();
                    isLoadingHistory = false;
                }
            });
        } else {
            ViewInject.toast(this, "已无更多聊天记录");
            mRealListView.refreshComplete();
        }
    }

    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatKeyboard.hide();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    setShadow(false);
                }
                return false;
            }
        };
    }

    /**
     * Appends on the UI thread under `lock`, then refreshMessage keeps the list pinned to the
     * bottom if it was already there.
     */
    public void addMessage(final Message message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    datas.add(message);
                    refreshMessage();
                }
            }
        });

    }

    /**
     * Removes by equals() on the UI thread and refreshes the list the same way as addMessage.
     */
    public void removeMessage(final Message message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    datas.remove(message);
                    refreshMessage();
                }
            }
        });

    }

    /**
     * A message whose sender id equals the current user's id is ignored. A message from anyone
     * else becomes an incoming text message dated now, with the sender's name and avatar, and it
     * increments the unread count before being appended.
     */
    public void addMessage2List(String message, String user_id, String toUserName, String toUserAvatar) {

        if (!user_id.equals(user.get_id())) {

            ChatTextMessage chatMessage;
            if (user_id.equals(user.get_id())) {
                chatMessage = new ChatTextMessage(3, 1, user.getName(), user.getAvatar(), null, null, message, true, true, new Date());
                chatMessage.setOid(user_id);
            } else {
                chatMessage = new ChatTextMessage(3, 1, null, null, toUserName, toUserAvatar, message, false, true, new Date());
                chatMessage.setOid(user_id);
                chatMessage.setFromUserName(toUserName);
                addUnReadMsg();
            }

            addMessage(chatMessage);

        }

    }

    public void addUnReadMsg() {
        unReadMsgNum++;
        showUnReadMsgTip(true);
    }

    /**
     * The flag is stored in a field that the posted runnable reads, and the label is always
     * updated (for example "3 条未读"). The tip slides in only if it is hidden and the list is not at
     * the bottom, and it hides when the flag is false.
     */
    public void showUnReadMsgTip(final boolean show) {
        showUnReadTip = show;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageGetTipView.setText(unReadMsgNum + " 条未读");
                if (showUnReadTip && !ViewUtils.visible(messageUnreadTipCont) && !mRealListView.isInBottom()) {
                    messageUnreadTipCont.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInRight).duration(400).playOn(messageUnreadTipCont);
                }
                if (!showUnReadTip && ViewUtils.visible(messageUnreadTipCont)) {
                    messageUnreadTipCont.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The bottom state is read before the adapter refresh: if the user was at the bottom, the list
     * follows the new message; if they had scrolled up, their position is kept.
     */
    public void refreshMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    boolean isInBottom = mRealListView.isInBottom();
                    if (adapter != null) {
                        adapter.refresh(datas);
                    }
                    if (isInBottom) {
                        mRealListView.scrollToBottom();
                    }
                }
            }
        });

    }


    private OnChatItemClickListener getOnChatItemClickListener() {
        return new OnChatItemClickListener() {

            @Override
            public void onTextClick(int position, final View rootView) {

                showTextMenu(rootView, position);

            }

            // The message's oid is forwarded as the user id only when a listener is set and the
            // oid is not null.
            @Override
            public void onFaceClick(int position) {

                if (faceClickListener != null) {

                    Message message = datas.get(position);
                    String user_id = message.getOid();
                    if (user_id != null) {
                        faceClickListener.onFaceClick(user_id);
                    }

                }

            }

            @Override
            public void onFaceLongClick(int position) {
                // Inserts "@name " at the cursor, preferring the sender name and falling back to
                // the recipient name. It refuses with a toast if that text is already in the input
                // or the message is the user's own.
                if (position >= 0 && position < datas.size()) {
                    Message message = datas.get(position);
                    String oldMessage = mEtInputMessage.getText().toString();
                    String toAddMessage = "@" + (message.getFromUserName() == null ? message.getToUserName() : message.getFromUserName()) + " ";
                    if (user != null) {
                        if (!user.get_id().equals(message.getOid())) {
                            if (!oldMessage.contains(toAddMessage)) {
                                mEtInputMessage.getText().insert(mEtInputMessage.getSelectionStart(), toAddMessage);
                            } else {
                                showToast("您已经成功@Ta");
                            }
                        } else {
                            showToast("您不能@自己");
                        }
                    }
                }

            }

            // Removes the failed row, tells PublishManager about that index, appends a rebuilt
            // message at the end and sends it again; a forbidden-content error adds the same
            // system notice as a normal send.
            @Override
            public void onFailedClick(int position, String message) {
                datas.remove(position);
                PublishManager.getInstance().dealResendMessage(position);
                ChatTextMessage chatTextMessage = sendTextMessage(0, message, datas.size());
                addMessage(chatTextMessage);
                IMSendUtils.getInstance().sendCommonMessage(ChatActivity.this, user, 0, message, datas.size() - 1, new SendAllKindCallback() {

                    public void onSendError(boolean isMessageForbidden) {
                        if (isMessageForbidden) {
                            Message message = new Message();
                            message.setSystemMessage(true);
                            message.setSystemContent(
                                    mSpUtils.getValue("sensitiveTips", "您输入的内容可能含有禁止内容，请重新输入，一经证实有广告、挖代理等行为将永久封停您的手机号码！"));
                            addMessage(message);
                        }
                    }

                    @Override
                    public void onSendSuccess(int msgType, int position) {

                    }
                });
                mRealListView.setSelection(position);
            }
        };
    }

    /**
     * Builds the message for a type, text and intended list index; the oid of the returned message
     * decides between an IM send and onAssistantReply.
     */
    public abstract ChatTextMessage sendTextMessage(int type, String message, int position);

    public abstract void allSpeakable();

    public abstract void togglePpt();

    public abstract void openBlackBoard();

    public abstract void goRecordFiles();

    public abstract void onAssistantReply(String message);

    public abstract void setLayoutView();

    public void setFaceClickListener(OnFaceClickListener faceClickListener) {
        this.faceClickListener = faceClickListener;
    }

    /**
     * The popup is created once and reused, but the copy listener is rebound on every call so it
     * copies the text of the row that was just tapped. The popup is not focusable, is dismissed by
     * outside touches, and clears the shadow on dismiss.
     */
    private void showTextMenu(final View rootView, int position) {

        if (popupWindow == null) {
            popView = getLayoutInflater().inflate(R.layout.menu_text_list, null);
            popupWindow = new PopupWindow(popView, OtherUtils.dip2px(this, 300), LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setShadow(false);
                }
            });
        }

        TextView tv_copy = (TextView) popView.findViewById(R.id.textmenu_tv_item);

        tv_copy.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {

                // Uses the deprecated android.text.ClipboardManager, hence the SuppressWarnings;
                // it copies the content TextView found inside the tapped row.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setText(((TextView) rootView.findViewById(R.id.chat_item_content_text)).getText());
                showToast("复制成功");
                popupWindow.dismiss();
            }
        });


        // A menu that is already showing is left as it is, so the shadow is only turned on once
        // per display.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            popupWindow.update();
            setShadow(true);
        }
    }

    /**
     * Empty hook that subclasses can override; it is called with true when the text menu appears
     * and false when it is dismissed or cleared by a touch.
     */
    public void setShadow(boolean bool) {
    }

    /**
     * Ignores null or empty text and reuses one Toast, so quick successive calls replace the
     * visible text instead of queuing new toasts.
     */
    @Override
    public void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }

                mToast.show();
            }
        });
    }

    /**
     * When idle, recording starts only if the room is live. When recording, it stops only if the
     * active recording belongs to this room; a recording in another room is left running.
     */
    public void startOrStopRecord() {
        chatKeyboard.hide();
        if (!AgoraBaseClient.getInstance().isRecording()) {
            if (room.isLiving()) {
                startRecord();
            } else {
                showToast("该房间未开始直播");
            }
        } else {
            if (AgoraBaseClient.getInstance().isRecording() && room.get_id().equals(AgoraBaseClient.getInstance().getCurRoomId())) {
                stopRecord(null);
            }
        }
    }

    private void startRecord() {
        // On success the record bar is shown, and AQuery's clicked(handler, "aq_show_stop_record")
        // calls that method by name. The timer listener is installed before the timer starts so
        // every tick updates the time label. The failure text "restart_flag" opens the restart
        // dialog instead of a toast.
        AgoraBaseClient.getInstance().startRecording(room.get_id(), new AgoraBaseClient.RecordListener() {

            @Override
            public void onSuccess(JSONObject json) {
                showToast("开始录音成功");
                new AQuery(ChatActivity.this).id(R.id.chat_rl_record).visible().clicked(ChatActivity.this, "aq_show_stop_record");

                new AQuery(ChatActivity.this).id(R.id.chat_record_image_id).image(R.drawable.icon_voice_recording);
                new AQuery(ChatActivity.this).id(R.id.chat_record_text_id).text(R.string.stop_record);
                setTimerListener();
                AgoraBaseClient.getInstance().startTimer();
            }

            @Override
            public void onFail(String errMsg) {

                if (errMsg.equals("restart_flag")) {
                    reStartRecord();
                } else {
                    showToast(errMsg);
                }
            }
        });
    }

    private void reStartRecord() {
        // The right listener stops the leftover recording and starts a new one once polling
        // reports success. The left listener asks the server, through CXRRecordHoldover with the
        // current key and room id, to resume it, and on success restores the recording UI.
        NoticeDialog.newInstanceShow(this, "系统检测到上次录音未正常关闭,是否继续录制 ?", true, new NoticeDialog.OnRightListener() {
            @Override
            public void onRight() {
                stopRecord(new AgoraBaseClient.PollingListener() {
                    @Override
                    public void onSuccess() {
                        startRecord();
                    }
                });
            }
        }, new NoticeDialog.OnLeftListener() {
            @Override
            public void onLeft() {
                CXRM.get().execute(new CXRRecordHoldover(AgoraBaseClient.getInstance().getCurKey(), AgoraBaseClient.getInstance().getCurRoomId()), new CXRequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(CXRequestBase request, JSONObject result) {
                        showToast("已恢复上次录音");
                        new AQuery(ChatActivity.this).id(R.id.chat_rl_record).visible().clicked(ChatActivity.this, "aq_show_stop_record");

                        new AQuery(ChatActivity.this).id(R.id.chat_record_image_id).image(R.drawable.icon_voice_recording);
                        new AQuery(ChatActivity.this).id(R.id.chat_record_text_id).text(R.string.stop_record);
                        setTimerListener();
                        AgoraBaseClient.getInstance().startTimer();
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        showToast("恢复失败,录音可能已经自动保存,请到录音管理查看");
                    }
                });
            }
        }, "直接发布", "继续录制");
    }

    /**
     * Both outcomes clear the timer and reset the time label, icon, text and bar to idle, and
     * failure also shows the error; the polling listener is passed through and may be null.
     */
    public void stopRecord(final AgoraBaseClient.PollingListener pollingListener) {
        AgoraBaseClient.getInstance().stopRecording(ChatActivity.this, new AgoraBaseClient.RecordListener() {
            @Override
            public void onSuccess(JSONObject json) {
                AgoraBaseClient.getInstance().clearTimer();
                aQuery.id(R.id.tv_record_time).getTextView().setText("00 : 00");
                aQuery.id(R.id.chat_record_image_id).image(R.drawable.icon_voice_normal);
                new AQuery(ChatActivity.this).id(R.id.chat_record_text_id).text(R.string.start_record);
                aQuery.id(R.id.chat_rl_record).gone();
            }

            @Override
            public void onFail(String errorMsg) {
                AgoraBaseClient.getInstance().clearTimer();
                aQuery.id(R.id.tv_record_time).getTextView().setText("00 : 00");
                aQuery.id(R.id.chat_record_image_id).image(R.drawable.icon_voice_normal);
                new AQuery(ChatActivity.this).id(R.id.chat_record_text_id).text(R.string.start_record);
                aQuery.id(R.id.chat_rl_record).gone();
                showToast("结束录音失败 :" + errorMsg);
            }
        }, pollingListener);
    }

    /**
     * Reached by name from the record bar's AQuery click binding, so renaming it breaks that
     * binding; the single menu item checks again that recording is still active before stopping.
     */
    public void aq_show_stop_record() {
        List<String> keys = new ArrayList<>();
        keys.add("结束录音");
        List<MyBottomPopupWindow.OnPopupItemClickListener> listeners = new ArrayList<>();

        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                if (AgoraBaseClient.getInstance().isRecording())
                    //正常关闭录音
                    stopRecord(null);
            }
        });
        PopupWindowConfig config = new PopupWindowConfig(OtherUtils.dip2px(this, 250), LayoutParams.WRAP_CONTENT, Gravity.CENTER, R.style.AnimationPopup_Alpha, R.color.black, R.drawable.selector_text_item, true, true);
        MyBottomPopupWindow.newInstanceShow(this, keys, listeners, config);
    }

    /**
     * Timer ticks may arrive off the UI thread, so each formatted time is posted before it is set
     * on the label.
     */
    protected void setTimerListener() {
        AgoraBaseClient.getInstance().setTimeChangedListener(new AgoraBaseClient.TimeChangedListener() {
            @Override
            public void onChanged(final String format) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aQuery.id(R.id.tv_record_time).getTextView().setText(format);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's resume and pause calls are paired with the activity lifecycle so
        // each visit to this screen is tracked as a session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
