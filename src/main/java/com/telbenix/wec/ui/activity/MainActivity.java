/*
 * MainActivity hosts a four-page tab pager and acts as the client's startup hub. On create it
 * registers itself for IM messages, initializes the IM client and push alias for a logged-in user,
 * and builds the tabs and list headers. It may then open a room, either from notification extras
 * or from a 4 to 6 digit code on the clipboard, but only after a room-info request returns a room.
 * onResume reloads the tab lists whenever the current intent carries "refreshNeeded". IM messages
 * sent by other users can force the live session to end, and onBackPressed needs two presses to
 * exit.
 */
package com.telbenix.wec.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.pager.TabPagerAdapter;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.service.HelperService;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMEvent;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.customview.BadgeView;
import com.telbenix.wec.ui.customview.DepthPageTransformer;
import com.telbenix.wec.ui.customview.PagerTabWidget;
import com.telbenix.wec.ui.customview.ScrollableViewPager;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.TabGroupFgm;
import com.telbenix.wec.ui.fragment.TabHomeFgm;
import com.telbenix.wec.ui.fragment.TabMeFgm;
import com.telbenix.wec.ui.fragment.TabRoomsFgm;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.ManageLivingStatusBarUtil;
import com.telbenix.wec.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 客户端主活动
 */
public class MainActivity extends BaseActivity implements IMEvent.IMNotifier {
    /**
     * Created in initTab and null before it, which is why setTabTopRightText checks it first.
     */
    private PagerTabWidget mTabWidget;
    /**
     * The fragment references are filled through the setters inside initTab so that headers,
     * refreshes and share callbacks can reach the pages later.
     */
    private TabHomeFgm tabHomeFgm;
    private TabGroupFgm tabGroupFgm;
    private TabRoomsFgm tabRoomsFgm;
    private CXUser user;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    /**
     * Extras of the launching intent, kept so fromNotification can add the room to them and
     * forward them unchanged.
     */
    private Bundle mBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeIMNotifier in onDestroy, so the activity only receives IM messages
        // while it exists.
        IMEvent.getInstance().addIMNotifier(this);
        final View viewToLoad = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(viewToLoad);
        setSwipeEnabled(false);
        setFragmentRecycle(true);

        new OnlineParamsManager(mContext).check();


        user = App.getCurrentUser();
        // The IM client is started only for a logged-in user and is keyed by that user's id.
        if (user != null)
            IMClient.getInstance().init(user.get_id());
        initStatusBar();
        // initTab must run before initHeaderView, because the header setup reads tabHomeFgm, which
        // initTab assigns.
        initTab();
        initHeaderView();

        if (user != null) {
            //设置推送
            setJPushAlias();
        }

        // Only the extras of the creating intent are examined; intents delivered later through
        // onNewIntent never reach fromNotification.
        mBundle = getIntent().getExtras();
        //判断是否从通知栏跳转进入此活动
        if (mBundle != null) {
            fromNotification();
        }

        //检测粘贴板
        checkClipBoard();

        testFunc();
    }

    private void initStatusBar() {
        // The translucent status flag only exists from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 点对点求助
     */
    private void showHelper() {
        // The static showing flag keeps a second helper service from being started while one is
        // already displayed.
        if (!HelperService.showing)
            startService(new Intent(this, HelperService.class));
    }

    //测试方法
    private void testFunc() {
        showHelper();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the refresh flag of the newest launch.
        setIntent(intent);
    }

    private void setJPushAlias() {
        // The alias is the user's id, and the callback only logs the outcome.
        JPushInterface.setAlias(mContext, user.get_id(), new TagAliasCallback() {

            @Override
            public void gotResult(int result, String alias, Set<String> tags) {
                LogUtils.i("设置极光推送别名--> " + user.get_id() + " result : " + result + "  " + alias);
            }
        });
    }

    /**
     * 检测粘贴板识别频道号
     */
    private void checkClipBoard() {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Stays empty when there is no primary clip, so the pattern finds nothing and no request
        // is sent.
        String clipContent = "";
        if (clipboard.hasPrimaryClip()) {
            try {
                // An item with no text makes toString throw, which is caught and ends the check.
                clipContent = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
                LogUtils.i("checkClipBoonard  -- > NullPointerException");
                return;
            }
        }

        LogUtils.i("checkClipBoard  -- > " + clipContent);

        String code = "";

        //正则筛选房间ID
        String regex = "\\d{4,6}";
        // find takes the first run of 4 to 6 digits, and the match is greedy: "join 82731 now"
        // gives "82731", and "1234567" gives "123456".
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(clipContent);
        if (matcher.find())
            code = matcher.group(0);

        LogUtils.i("code  --> " + code);

        final int codeLength = code.length();

        // An empty code, meaning no match, fails this test; any match passes it.
        if (codeLength >= 4 && codeLength <= 6) {
            // Clearing the clipboard before the lookup stops the same code from being offered
            // again on the next launch.
            clipboard.setPrimaryClip(ClipData.newPlainText("data", ""));       // 复制后清除粘贴板内容
            final String roomCode = code;
            CXRM.get().execute(new CXRGetRoomInfo("", code), new CXRequestListener<CXRoom>() {

                @Override
                public void onSuccess(CXRequestBase request, final CXRoom result) {
                    // A room is offered only when the lookup returns one; failures and empty
                    // results stay silent.
                    if (result != null) {
                        showToast("检测到剪贴板存在频道号 ：" + roomCode);

                        NoticeDialog.newInstanceShow(mContext, "检测到粘贴板存在频道号(" + roomCode + ") ,是否进入房间 ？", true, new NoticeDialog.OnRightListener() {
                            @Override
                            public void onRight() {
                                Bundle bundle = new Bundle();
                                // The looked-up room is handed to RoomActivity as a Serializable
                                // under "data_key".
                                bundle.putSerializable("data_key", result);
                                redirectToActivity(mContext, RoomActivity.class, bundle);
                            }
                        });

                    }
                }

                @Override
                public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * 判断是否从通知栏跳转进入此活动
     */
    private void fromNotification() {
        // Both -1 and "" act as absent markers, and both values must be present for anything to
        // happen.
        int msgType = mBundle.getInt("type", -1);
        String data = mBundle.getString("extra", "");
        if (msgType != -1 && data.length() != 0) {
            switch (msgType) {
                // The values 1030 and 1031 are handled the same way: the extra string is used as
                // the room lookup argument.
                case 1030:
                case 1031:
                    CXRM.get().execute(new CXRGetRoomInfo(data), new CXRequestListener<CXRoom>() {
                        @Override
                        public void onSuccess(CXRequestBase request, CXRoom room) {
                            if (room != null) {
                                // The room is added to the original extras, so RoomActivity
                                // receives the notification fields as well.
                                mBundle.putSerializable("data_key", room);
                                redirectToActivity(mContext, RoomActivity.class, mBundle);
                            }
                        }

                        @Override
                        public void onFailed(CXRequestBase request, int errorCode, String errorMsg) {
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void initTab() {

        // The list order must match tabName and icons below: home, group, me, rooms.
        List<Fragment> fgmList = new ArrayList<Fragment>(4);
        fgmList.add(setTabHomeFgm(TabHomeFgm.newInstance()));
        fgmList.add(setTabGroupFgm(TabGroupFgm.newInstance()));
        fgmList.add(TabMeFgm.newInstance());
        fgmList.add(setTabRoomsFgm(TabRoomsFgm.newInstance()));

        ScrollableViewPager mViewPager = (ScrollableViewPager) findViewById(R.id.main_vp);
        PagerAdapter mPagerAdapter = new TabPagerAdapter(
                getSupportFragmentManager(), fgmList);
        // Without the pager in the layout, all tab and indicator setup is skipped.
        if (mViewPager != null) {
            mViewPager.setAdapter(mPagerAdapter);
            // Swiping between pages is enabled only when the group fragment reference is non-null.
            mViewPager.setmScrollable(getTabGroupFgm() == null ? false : true);
            // With four pages, a limit of 3 keeps all of them alive while switching tabs.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setPageTransformer(true, new DepthPageTransformer());
            //tab指示器
            mTabWidget = (PagerTabWidget) findViewById(R.id.ptw_bottom_bar);
            String[] tabName = new String[]{"房间列表", "群聊", "个人中心", "我的频道"};
            Integer[] icons = new Integer[]{R.drawable.icon_tab_home_normal,
                    R.drawable.icon_tab_sbc_normal,
                    R.drawable.icon_tab_me_normal,
                    R.drawable.icon_tab_sbc_normal};
            // Both array lengths bound the loop, so it stops at the shorter array.
            for (int i = 0; i < tabName.length && i < icons.length; i++) {
                View view = View.inflate(this, R.layout.main_bottom_tab,
                        null);
                AQuery aq = new AQuery(view);
                Drawable drawable = getResources().getDrawable(icons[i]);
                aq.id(R.id.iv_tab_icon).image(drawable);
                aq.id(R.id.tv_tab_name).text(tabName[i]);
                // Tabs are added in index order so tab i lines up with page i; binding happens
                // only after all of them are added.
                mTabWidget.addTab(view);
            }
            if (mTabWidget != null) {
                mTabWidget.bindViewPager(mViewPager);
            }
        }
    }

    /**
     * 给listview 添加headerview
     */
    private void initHeaderView() {
        // Two separate inflations are needed because a single view can have only one parent list.
        View mHomeHeader = getLayoutInflater().inflate(
                R.layout.header_home_group, null);
        View mGroupHeader = getLayoutInflater().inflate(
                R.layout.header_home_group, null);
        getTabHomeFgm().setHeaderView(mHomeHeader);
        if (getTabGroupFgm() != null)
            getTabGroupFgm().setHeaderView(mGroupHeader);
    }

    /**
     * 设置tab上的提示标签
     */
    private void setTabTopRightText(String text) {
        if (mTabWidget == null) {
            LogUtils.i("在调用setTabTopRightText之前要先初始化tab");
        } else {
            // 第二个
            View v = mTabWidget.getChildAt(1);
            BadgeView bv = new BadgeView(mContext, v);
            bv.setText(text);
            // The right margin scales with screen width; on a 1080 px wide screen it is 90 px.
            int right = this.getResources().getDisplayMetrics().widthPixels / 12;
            bv.setMargin(0, OtherUtils.dip2px(mContext, 5), right, 0);
            bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            bv.show();
        }
    }

    public TabHomeFgm getTabHomeFgm() {
        return tabHomeFgm;
    }

    public TabHomeFgm setTabHomeFgm(TabHomeFgm fgm) {
        this.tabHomeFgm = fgm;
        return tabHomeFgm;
    }

    public TabRoomsFgm getTabRoomsFgm() {
        return tabRoomsFgm;
    }

    public TabRoomsFgm setTabRoomsFgm(TabRoomsFgm fgm) {
        this.tabRoomsFgm = fgm;
        return tabRoomsFgm;
    }

    public TabGroupFgm getTabGroupFgm() {
        return tabGroupFgm;
    }

    public TabGroupFgm setTabGroupFgm(TabGroupFgm fgm) {
        this.tabGroupFgm = fgm;
        return tabGroupFgm;
    }

    @Override
    public void onBackPressed() {
        // Double-press exit: a press at 10000 ms shows the toast, and a press at 11500 ms (1500 ms
        // later) exits. A press at 12500 ms would instead show the toast again and reset the
        // timer.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            // Before exiting, the app leaves any live room and hides the living status bar, then
            // exits the app and finishes this activity.
            AgoraLivingClient.getInstance().quitLivingRoom(null);
            ManageLivingStatusBarUtil.getInstance().setHide(true);
            App.getInstance().exit();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMEvent.getInstance().removeIMNotifier(this);
    }

    @Override
    public void onEventUiThread(BaseEvent evt) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        //根据intent中的标记刷新页面
        Intent intent = getIntent();
        if (intent != null) {
            // The flag is read but not removed, so every resume reloads the lists while the same
            // intent is kept.
            boolean needRefresh = intent.getBooleanExtra(
                    "refreshNeeded", false);
            if (needRefresh) {
                // refreshGroup also refreshes the rooms tab, so a refresh covers the home, group
                // and rooms pages.
                refreshGroup();
                refreshHome();
            }
        }
    }

    private void refreshGroup() {
        if (tabGroupFgm != null) {
            if (tabGroupFgm.getmListFragment() != null) {
                tabGroupFgm.getmListFragment().clearListAndReload();
            }
        }

        if (tabRoomsFgm != null) {
            tabRoomsFgm.refreshTabs();
        }
    }

    private void refreshHome() {
        if (tabHomeFgm != null) {
            if (tabHomeFgm.getmListFragment() != null) {
                tabHomeFgm.getmListFragment().clearListAndReload();
            }
        }
    }

    @Override
    public boolean onIMReceive(JSONObject json) {
        LogUtils.i("(mqtt)", "MainActivity 收到json命令  type -----> " + json);

        // The return value reports whether this activity handled the message.
        boolean isProcess = false;
        if (needToCloseLiving(json)) {
            // Quitting is asynchronous; only on success is the toast shown and the chat room left,
            // and errors are ignored.
            AgoraLivingClient.getInstance().quitLivingRoom(new AgoraLivingClient.QuitResultListener() {
                @Override
                public void onSuccess() {
                    showToast("直播已结束");
                    IMClient.getInstance().leaveChatRoom();
                }

                @Override
                public void onError(String errorMsg) {

                }
            });

            isProcess = true;
            LogUtils.i("(mqtt)", "MainActivity onIMReceive  处理了该消息 -----> " + json);
        }

        return isProcess;

    }


    /**
     * @param json
     * @return 是否需要结束直播
     */
    private boolean needToCloseLiving(JSONObject json) {
        boolean needToClose = false;

        //不是自己发送的命令
        boolean needProcess = App.getCurrentUser(true) == null ? true : !App.getCurrentUser(true).get_id().equals(json.optString("user"));

        //当前有直播 或者 听课
        boolean isLiving = AgoraLivingClient.getInstance().isLiving || AgoraLivingClient.getInstance().isListening;

        boolean hasPermission = false;


        if (needProcess && isLiving) {
            // A missing type yields -1, which never closes the session.
            int type = json.optInt("type", -1);

            // Because this branch already requires being live, this reduces to type == 22, so type
            // 21 or 22 closes the session and any other type does not.
            hasPermission = (AgoraLivingClient.getInstance().isListening || AgoraLivingClient.getInstance().isLiving) && type == 22;

            if (type == 21 || hasPermission) {
                needToClose = true;
            }
        }

        return needToClose;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理分享回调
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getTabRoomsFgm().doShare(true);
        }
    }
}
