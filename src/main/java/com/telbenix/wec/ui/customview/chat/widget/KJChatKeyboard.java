/*
 * Chat input bar that inflates its own layout, holds a message editor, a send button, a left mode
 * button, a face button, a "more" button and a switchable face/more panel. On the admin, manager
 * or assistant path it can swap the editor for a start/stop live button, and the left button
 * toggles between the two modes. The field layoutType records which bottom content is active, and
 * changeBtnListener re-wires the two right buttons from it after every switch. Keyboard and panel
 * visibility are tracked together so that BoxVisibilityChangeListener hears only real changes. The
 * hosting context must be a FragmentActivity, and setOnOperationListener and setFaceData work only
 * after onFinishInflate has built the adapter.
 */
package com.telbenix.wec.ui.customview.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.listener.ImprovedOnClickListener;
import com.telbenix.wec.ui.customview.chat.OnOperationListener;
import com.telbenix.wec.ui.customview.chat.adapter.BottomFragmentAdapter;
import com.telbenix.wec.ui.customview.kpswitch.util.KPSwitchConflictUtil;
import com.telbenix.wec.ui.customview.kpswitch.util.KeyboardUtil;
import com.telbenix.wec.ui.customview.kpswitch.widget.KPSwitchPanelRelativeLayout;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.RoomUtils;

import java.util.List;

/**
 * 聊天键盘
 */
public class KJChatKeyboard extends RelativeLayout {

    // 类型（value：标记）
    public static final int LAYOUT_TYPE_HIDE = 0;
    /**
     * Values for layoutType, also passed to BottomFragmentAdapter to choose what the pager shows.
     */
    public static final int LAYOUT_TYPE_FACE = 1;
    public static final int LAYOUT_TYPE_MORE = 2;
    public static final int LAYOUT_TYPE_KEYBOARD = 3;
    /**
     * Panel height in dip for the "more" page, given to AQuery with its dip flag set.
     */
    public static final int HEIGHT_MORE_MANAGER = 135; //dip
    /**
     * Same 135 dip as HEIGHT_MORE_MANAGER, so both branches of the height choice give equal
     * results.
     */
    public static final int HEIGHT_MORE_NOT_MANAGER = 135;  //dip
    /**
     * Passed to every BottomFragmentAdapter built here, so a change applies from the next
     * changeLayout call.
     */
    private boolean isShowPpt = false;

    /**
     * Starts as an empty room so that role and silence checks have an object before setCxRoom or
     * addBtnLeft supplies the real one.
     */
    private CXRoom cxRoom = new CXRoom();
    //当前界面类型
    private int layoutType = LAYOUT_TYPE_HIDE;
    // 输入框
    private EmojiEditText mEtMsg;
    private TextView mEditorMask;
    private Button mBtnSend;
    // 三个按钮
    private ImageView mBtnLeft;
    private ImageView mBtnRight_1;
    private ImageView mBtnRight_2;
    //双模式切换中间按钮
    private TextView mLiveText;
    //表情/更多切换面板
    private KPSwitchPanelRelativeLayout mRlFace;
    // 底部表情/更多ViewPage
    private ViewPager mBottomViewPager;
    private PagerSlidingTabStrip mFaceTabs;
    // 表情Pages
    private BottomFragmentAdapter mBottomFragmentAdapter;
    // 表情请求监听事件
    private OnToolBoxListener mFaceListener;
    // 监听文本改变事件
    private OnTextChangedListener mTextListener;
    //页面监听器
    private OnOperationListener listener;
    //默认发送按钮监听
    private OnClickListener defaultSendBtnClickListener;
    private Context context;
    private List<String> mFaceData;

    /**
     * Defaults to a no-op so checkBoxVisibilityChange can call it without a null check.
     */
    private BoxVisibilityChangeListener mBoxVisibilityChangeListener = new BoxVisibilityChangeListener() {
        @Override
        public void onBoxVisibilityChange(boolean isVisible) {
            // do nothing
        }
    };
    private OnLiveListener mOnLiveListener;
    /**
     * Updated from the KeyboardUtil callback attached in onFinishInflate.
     */
    private boolean mIsKeyboardShowing = false;
    /**
     * Last combined panel-or-keyboard visibility reported, so repeated checks with no change stay
     * silent.
     */
    private boolean mPreviousBoxVisible = false;
    private boolean mIsAssistantActivity = false; //是否是助教教室

    public KJChatKeyboard(Context context) {
        super(context);
        init(context);
    }

    public KJChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KJChatKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        // The layout is inflated without a parent and then added, so the tool box becomes a child
        // of this RelativeLayout.
        View view = View.inflate(context, R.layout.chat_tool_box, null);
        addView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initData();
        initWidget();
        //hide logic of softKeyboard
        KeyboardUtil.attach((Activity) context, mRlFace, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                mIsKeyboardShowing = isShowing;
                checkBoxVisibilityChange();
            }
        });
    }

    private void initData() {
        // Built with the default empty room, and replaced by changeLayout whenever a face or more
        // page is opened.
        mBottomFragmentAdapter = new BottomFragmentAdapter(((FragmentActivity) getContext())
                .getSupportFragmentManager(), LAYOUT_TYPE_FACE, isShowPpt, cxRoom);
    }

    private void initWidget() {
        findViews();
        initListeners();
    }

    private void findViews() {
        // 编辑框
        mEtMsg = (EmojiEditText) findViewById(R.id.toolbox_et_message);
        mEditorMask = (TextView) findViewById(R.id.toolbox_tv_editor_mask);
        // 发送按钮
        mBtnSend = (Button) findViewById(R.id.toolbox_btn_send);
        // 左边缘按钮
        mBtnLeft = (ImageView) findViewById(R.id.toolbox_btn_left);
        //双模式中间按钮
        mLiveText = (TextView) findViewById(R.id.toolbox_tv_live_btn);
        // 右边扩展按钮
        mBtnRight_2 = (ImageView) findViewById(R.id.toolbox_btn_right_2);
        mBtnRight_1 = (ImageView) findViewById(R.id.toolbox_btn_right_1);
        // 表情/更多根布局
        mRlFace = (KPSwitchPanelRelativeLayout) findViewById(R.id.toolbox_layout_face);
        // 底部控制面板（表情/更多）
        mBottomViewPager = (ViewPager) findViewById(R.id.toolbox_pagers_face);
        mFaceTabs = (PagerSlidingTabStrip) findViewById(R.id.toolbox_tabs);

    }

    /**
     * 初始化直播按钮 双模式聊天
     *
     * @param listener
     */
    public void initLiveBtn(OnLiveListener listener) {
        setmOnLiveListener(listener);
        // Staff roles and the assistant classroom get live mode: the editor is cleared and hidden,
        // and the live text takes its place. The left button becomes a keyboard button that leads
        // back to the editor.
        if (RoomUtils.currentUserIsAdminOrManager(cxRoom) || mIsAssistantActivity) {
            changeEditboxState(false);
            mEtMsg.setText("");
            mEtMsg.setVisibility(INVISIBLE);
            mLiveText.setVisibility(VISIBLE);
            mBtnRight_2.setVisibility(VISIBLE);
            //是否直播
            if (!AgoraLivingClient.getInstance().isLiving) {
                mLiveText.setText("点击开始直播");
                mLiveText.setTextColor(Color.parseColor("#888888"));
                mLiveText.setBackgroundResource(R.drawable.btn_selector_live_btn_open);
                mLiveText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLiveListener != null) {
                            // The button is disabled before the callback, so further taps are
                            // ignored until setOpenCloseBtnEnable(true) is called. With no
                            // listener nothing happens and the button stays enabled.
                            setOpenCloseBtnEnable(false);
                            mOnLiveListener.onOpenClicked();
                        }
                    }
                });
            } else {
                mLiveText.setText("直播中");
                mLiveText.setTextColor(Color.parseColor("#ffffff"));
                mLiveText.setBackgroundResource(R.drawable.btn_selector_live_btn_close);
                mLiveText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLiveListener != null) {
                            setOpenCloseBtnEnable(false);
                            mOnLiveListener.onCloseClicked();
                        }
                    }
                });
            }
        } else {
            // Users without those roles always get the plain editor, and the keyboard is not
            // shown.
            change2NormalEditText(false);
        }
    }

    /**
     * 添加左边缘按钮
     */
    public void addBtnLeft(CXRoom cxRoom) {
        // Stores the room and shows the live-toggle left button without checking the user's role.
        this.cxRoom = cxRoom;
        changeEditboxState(true);
    }

    /**
     * 初始化加号切换按钮 普通聊天
     */
    public void change2NormalEditText(boolean isChat) {
        // 初始化左边按钮
        if (RoomUtils.currentUserIsAdminOrManager(cxRoom) || mIsAssistantActivity) {
            changeEditboxState(true);
        } else {
            mBtnLeft.setVisibility(GONE);
        }
        mLiveText.setVisibility(INVISIBLE);
        mEtMsg.setVisibility(VISIBLE);
        if (mEtMsg.getText() != null && mEtMsg.getText().toString().length() != 0) {
            changeSendStatus(GONE, VISIBLE);
        }
        // Only user-driven switches raise the keyboard. Refreshes from initLiveBtn and
        // changeLayout pass false.
        if (isChat) {
            // 显示键盘
            showKeyboard();
        }
    }

    /**
     * 输入框与直播按钮切换
     */
    private void changeEditboxState(boolean flag) {
        // True gives the live-mode icon, whose click closes panel and keyboard and then enters
        // live mode. False gives the keyboard icon, whose click returns to the editor with the
        // keyboard up.
        if (flag == true) {
            // 设置按钮样式
            mBtnLeft.setVisibility(VISIBLE);
            mBtnLeft.setImageResource(R.drawable.btn_selector_bg_live);
            mBtnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    initLiveBtn(mOnLiveListener);
                }
            });
        } else {
            // 设置按钮样式
            mBtnLeft.setVisibility(VISIBLE);
            mBtnLeft.setImageResource(R.drawable.btn_selector_bg_keyboard);
            mBtnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    change2NormalEditText(true);
                }
            });
        }

    }

    private void initListeners() {
        // 发送按钮
        changeSendStatus(VISIBLE, GONE);
        mBtnSend.setOnClickListener(getDefaultSendBtnClickListener());
        // 更多按钮
        mBtnRight_2.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_MORE));
        mBtnRight_2.setImageResource(R.drawable.btn_selector_bg_more);
        // 表情按钮
        mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_face);
        mBtnRight_1.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_FACE));
        // 监听编辑框
        mEtMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Forwards text that has non-whitespace content, or text that is fully empty.
                // Whitespace-only text such as "  " is not forwarded.
                if (editable.toString().trim().length() > 0 || editable.toString().length() == 0) {
                    if (mTextListener != null) {
                        mTextListener.onChanged(editable.toString());
                    }
                }
            }
        });

        mEtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action is always consumed, even when it is dropped as a fast double
                // click.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!OtherUtils.isFastDoubleClick()) {
                        // Sends the raw, untrimmed text and clears the editor first. When there is
                        // no listener or the room is silent, a toast is shown (if a top activity
                        // exists) and the text is kept.
                        if (listener != null && !cxRoom.isSilent()) {
                            String text = mEtMsg.getText().toString();
                            mEtMsg.setText("");
                            listener.send(text);
                        } else {
                            if (App.getInstance().getTopActivity() != null)
                                Toast.makeText(App.getInstance().getTopActivity(), "禁言状态下不能发送消息", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
                return false;
            }

        });

        mEtMsg.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the editor marks the keyboard as the active content, so a later face or
                // more click takes the switch branch below.
                if (hasFocus) {
                    layoutType = LAYOUT_TYPE_KEYBOARD;
                }
            }
        });

    }

    /**
     * Builds the click handler for the face or "more" button, where which is the page that button
     * opens.
     */
    private OnClickListener getFunctionBtnListener(final int which) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the already-active page toggles between panel and keyboard. In a silent
                // room an open panel stays open, and the visibility check is skipped.
                if (which == layoutType) { //如果点击的是表情或者更多再次请求，则关闭
                    if (cxRoom.isSilent() && isBoxShow())
                        return;
                    KPSwitchConflictUtil.switchPanelAndKeyboard(mRlFace, mEtMsg);
                } else {
                    // Switching pages opens the panel only if it is closed, so moving from face to
                    // more keeps it open while the content is swapped.
                    if (!isBoxShow()) {
                        // 键盘显示，则切换回表情/更多布局
                        KPSwitchConflictUtil.switchPanelAndKeyboard(mRlFace, mEtMsg);
                    }
                    //切换视图布局
                    changeLayout(which);
                    //设置对应聊天布局的高度
                    postDelayed(new Runnable() {
                        // Runs 50 ms later, after the calls queued above. The "more" page always
                        // gets 135 dip. Other pages match the measured keyboard height converted
                        // to dip, so a 600 px keyboard at density 2 gives 300 dip.
                        @Override
                        public void run() {
                            int px = HEIGHT_MORE_MANAGER;
                            if (layoutType == LAYOUT_TYPE_MORE) {
                                if (RoomUtils.currentUserIsAdminOrManager(cxRoom) || !mIsAssistantActivity) {
                                    px = HEIGHT_MORE_NOT_MANAGER;
                                }
                            } else {
                                int keyboardHeight = KeyboardUtil.getKeyboardHeight(context);
                                px = OtherUtils.px2dip(context, keyboardHeight);
                            }
                            AQuery aq = new AQuery(mRlFace);
                            aq.height(px, true);
                        }
                    }, 50);
                    // Re-wires the right buttons for the new layoutType set by changeLayout.
                    changeBtnListener();
                }
                checkBoxVisibilityChange();
            }
        };
    }

    private void changeBtnListener() {
        // Any other layoutType value, such as LAYOUT_TYPE_KEYBOARD, leaves both buttons as they
        // are.
        switch (layoutType) {
            case LAYOUT_TYPE_HIDE:
                mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_face);
                mBtnRight_1.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_FACE));
                mBtnRight_2.setImageResource(R.drawable.btn_selector_bg_more);
                mBtnRight_2.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_MORE));
                break;
            case LAYOUT_TYPE_FACE:
                mBtnRight_2.setImageResource(R.drawable.btn_selector_bg_more);
                mBtnRight_2.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_MORE));
                // While faces are open, the face button turns into a keyboard button. One click
                // returns to the keyboard and restores the face button, and layoutType keeps its
                // value.
                mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_keyboard);
                mBtnRight_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KPSwitchConflictUtil.switchPanelAndKeyboard(mRlFace, mEtMsg);
                        mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_face);
                        mBtnRight_1.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_FACE));
                    }
                });
                break;
            case LAYOUT_TYPE_MORE:
                mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_face);
                mBtnRight_1.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_FACE));
                // While "more" is open, that button closes everything through hide, which also
                // resets both buttons.
                mBtnRight_2.setImageResource(R.drawable.btn_selector_bg_more_close);
                mBtnRight_2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });
                break;
        }
    }

    /**
     * 默认发送按钮监听
     *
     * @return
     */
    public OnClickListener getDefaultSendBtnClickListener() {

        // Created on first call and cached, so setting it again from initListeners or elsewhere
        // reuses one instance.
        if (defaultSendBtnClickListener == null) {

            defaultSendBtnClickListener = new ImprovedOnClickListener() {

                @Override
                public void improvedOnClick(View v) {
                    if (listener != null) {
                        String text = mEtMsg.getText().toString();
                        // The trimmed text is tested only for emptiness. Non-blank text is sent
                        // untrimmed, and the room's silent state is not checked here.
                        if (!text.trim().isEmpty()) {
                            mEtMsg.setText("");
                            listener.send(text);
                        }
                    }
                }
            };
        }
        return this.defaultSendBtnClickListener;
    }

    /**
     * 检查布局显示
     */
    private void checkBoxVisibilityChange() {
        // Visible means either the panel or the soft keyboard is up. The listener fires only on a
        // transition, for example false to true when the keyboard opens.
        final boolean isBoxVisible = isBoxShow() ||
                mIsKeyboardShowing;
        if (isBoxVisible != mPreviousBoxVisible) {
            mPreviousBoxVisible = isBoxVisible;
            mBoxVisibilityChangeListener.onBoxVisibilityChange(isBoxVisible);
        }
    }

    /**
     * 动态切换底部布局
     *
     * @param
     */
    private void changeLayout(int layoutType) {
        // A fresh adapter is built per switch with the current room and isShowPpt, and the
        // operation listener is reattached because the new adapter starts without it.
        mBottomFragmentAdapter = new BottomFragmentAdapter(((FragmentActivity) getContext())
                .getSupportFragmentManager(), layoutType, isShowPpt, cxRoom);
        mBottomFragmentAdapter.setOnOperationListener(listener);
        this.layoutType = layoutType;
        if (this.layoutType == LAYOUT_TYPE_FACE) {
            // Opening faces forces the editor back in case live mode was showing.
            change2NormalEditText(false);
        }
        // Reuses the last face list so the new adapter is filled and bound to the pager.
        setFaceData(mFaceData);
    }

    /**
     * 设置表情
     *
     * @param faceData
     */
    @SuppressWarnings("unchecked")
    public void setFaceData(List<String> faceData) {
        mFaceData = faceData;
        // Requires the adapter from onFinishInflate. Each call rebinds the pager and tab strip to
        // the current adapter.
        mBottomFragmentAdapter.refresh(faceData);
        mBottomViewPager.setAdapter(mBottomFragmentAdapter);
        mFaceTabs.setViewPager(mBottomViewPager);
        if (layoutType == LAYOUT_TYPE_MORE) {
            mFaceTabs.setVisibility(View.GONE);
        } else if (faceData == null || faceData.size() + 1 < 2) {
            mFaceTabs.setVisibility(View.GONE);
        } else {
            mFaceTabs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取输入框
     *
     * @return
     */
    public EditText getEditTextBox() {

        return mEtMsg;
    }

    /**
     * 更多面板是否显示
     *
     * @return
     */
    public boolean isBoxShow() {
        // Reflects only the panel view, not the soft keyboard.
        return mRlFace.getVisibility() == VISIBLE;
    }

    /**
     * 监听器设置
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
        // Uses the adapter created in onFinishInflate, so it must not be called before inflation
        // finishes. Later adapters get the listener in changeLayout.
        mBottomFragmentAdapter.setOnOperationListener(this.listener);
    }

    public void setOnToolBoxListener(OnToolBoxListener listener) {
        this.mFaceListener = listener;
    }

    /**
     * 设置发送按钮监听事件
     *
     * @param l
     */
    public void setSendEvent(OnClickListener l) {
        // Replaces the default send handler from getDefaultSendBtnClickListener.
        mBtnSend.setOnClickListener(l);
    }

    /**
     * 设置文本改变
     *
     * @param l
     */
    public void setOnTextChangedListener(OnTextChangedListener l) {
        this.mTextListener = l;
    }

    public boolean isShowPpt() {
        return isShowPpt;
    }

    public void setIsShowPpt(boolean isShowPpt) {
        this.isShowPpt = isShowPpt;
    }

    public void setmBoxVisibilityChangeListener(BoxVisibilityChangeListener boxVisibilityChangeListener) {
        this.mBoxVisibilityChangeListener = boxVisibilityChangeListener;
    }

    /**
     * 关闭键盘、表情、更多布局
     */
    public void hide() {
        // layoutType is reset before changeBtnListener so both right buttons return to their face
        // and "more" defaults.
        layoutType = LAYOUT_TYPE_HIDE;
        KPSwitchConflictUtil.hidePanelAndKeyboard(mRlFace);
        checkBoxVisibilityChange();
        changeBtnListener();
    }

    //输入法键盘是否弹出
    public boolean isKeyboardShowing() {
        return mIsKeyboardShowing;
    }

    /**
     * 设置发送按钮可见性
     */
    public void setSendVisibility(int visibility) {
        mBtnSend.setVisibility(visibility);
    }

    public void setMoreVisibility(int visibility) {
        mBtnRight_2.setVisibility(visibility);
    }

    public void setFaceEnabled(boolean flag) {
        // When disabled, the button is first reset to the face icon and handler, so it is not left
        // stuck as a keyboard button.
        if (!flag) {
            mBtnRight_1.setImageResource(R.drawable.btn_selector_bg_face);
            mBtnRight_1.setOnClickListener(getFunctionBtnListener(LAYOUT_TYPE_FACE));
        }
        mBtnRight_1.setEnabled(flag);
    }

    public void setEditorEnabled(boolean flag) {
        // Always clears the current text, whether the editor is being enabled or disabled.
        mEtMsg.setText("");
        mEtMsg.setEnabled(flag);
    }

    public void setOpenCloseBtnEnable(boolean flag) {
        // Re-enables the live toggle after initLiveBtn disabled it on click.
        mLiveText.setEnabled(flag);
    }

    public boolean isMessageEmpty() {
        // Whitespace counts as content here, unlike the trimmed check on the send button.
        return TextUtils.isEmpty(mEtMsg.getText().toString());
    }

    public void setEditorMask(boolean isShow, String msg) {
        mEditorMask.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // A null message is shown as empty text.
        mEditorMask.setText(msg == null ? "" : msg);
    }

    /**
     * The first argument is the "more" button's visibility and the second is the send button's.
     */
    public void changeSendStatus(int moreVisibility, int sendVisibility) {
        LogUtils.i("changeSendStatus --- " + moreVisibility + "   " + sendVisibility);
        setSendVisibility(sendVisibility);
        setMoreVisibility(moreVisibility);
    }

    private void showKeyboard() {
        mEtMsg.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEtMsg.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current soft-input state, after focus is moved to the editor.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) mEtMsg.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method manager reports it is active, using this view's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    public void setCxRoom(CXRoom cxRoom) {
        // The adapter is not rebuilt here. The new room is used from the next changeLayout call,
        // and role checks read it immediately.
        this.cxRoom = cxRoom;
    }

    public void setmIsAssistantActivity(boolean mIsAssistantActivity) {
        // Grants live mode as if the user were staff, in both initLiveBtn and
        // change2NormalEditText.
        this.mIsAssistantActivity = mIsAssistantActivity;
    }

    public void setmOnLiveListener(OnLiveListener mOnLiveListener) {
        this.mOnLiveListener = mOnLiveListener;
    }

    /**
     * 四个开放接口
     */
    // 表情点击事件监听接口
    public interface OnToolBoxListener {
        /**
         * 显示表情
         */
        public void onShowFace();
    }

    // 监听文本改变事件
    public interface OnTextChangedListener {
        /**
         * 文本改变事件接口
         *
         * @param text
         */
        public void onChanged(String text);
    }


    /**
     * Receives taps on the live button: open while not living, close while living.
     */
    public interface OnLiveListener {
        public void onOpenClicked();

        public void onCloseClicked();
    }

    /**
     * Receives combined panel-or-keyboard visibility, only when it changes.
     */
    public interface BoxVisibilityChangeListener {
        public void onBoxVisibilityChange(boolean isVisible);
    }

}
