package com.telbenix.wec;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.request.share.CXRGetOnlineParams;
import com.telbenix.wec.ui.activity.IntroActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.activity.SplashActivity;
import com.telbenix.wec.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1–J6: the launch, the intro pages, a room code on the clipboard, a push, Back to exit, the online parameters. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application mApp;

    @Before
    public void setUp() {
        Backend.server();
        App.setmCurrentUser(null);
        mApp = RuntimeEnvironment.getApplication();
    }

    /** J1: the launcher's SplashActivity moves on by itself to MainActivity with its tabs. */
    @Test
    public void launchReachesMainWithTabs() {
        Intent next = pastSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), false);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ptw_bottom_bar);
        assertEquals("房间列表", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_tab_name)).getText().toString());
        assertEquals("个人中心", ((TextView) tabs.getChildAt(2).findViewById(R.id.tv_tab_name)).getText().toString());
    }

    /** J2: on a first start that the server lets show intros, the splash opens the intro; its tick shows on the last page and opens MainActivity. */
    @Test
    public void firstStartShowsIntroPagesThenMain() {
        Backend.server().hideIntros(false);
        Intent next;
        try {
            next = pastSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
        } finally {
            Backend.server().hideIntros(true);
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        View tick = intro.findViewById(R.id.intro_btn_ok_view);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_vp);
        pager.setCurrentItem(1);
        assertFalse(tick.isShown());
        pager.setCurrentItem(2);
        assertTrue(tick.isShown());

        tick.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** J3: a copied text with a room code offers that room once; 确定 opens its page. */
    @Test
    public void clipboardCodeOffersTheRoom() {
        ClipboardManager clipboard = mApp.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "来听课，频道号 100001"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到粘贴板存在频道号(100001) ,是否进入房间 ？",
                ((TextView) dialog.findViewById(R.id.noticedialog_tv_text)).getText().toString());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.findViewById(R.id.noticedialog_tv_right).performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("r1001", ((CXRoom) room.getSerializableExtra("data_key")).get_id());
    }

    /** J4: a push restarts the app through the splash with type 1030 and the room id; MainActivity opens that room. */
    @Test
    public void pushExtrasOpenTheRoom() {
        Intent push = new Intent(mApp, SplashActivity.class).putExtra("type", 1030).putExtra("extra", "r1003");
        Intent next = pastSplash(push, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("团队管理交流", ((CXRoom) room.getSerializableExtra("data_key")).getName());
        assertEquals(1030, room.getIntExtra("type", 0));
    }

    /** J5: one Back only warns "再按一次退出程序"; a second within 2 s exits. */
    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** J6: the first MainActivity of a process stores the server's online parameters; a later one asks no more. */
    @Test
    public void onlineParamsAppliedOncePerProcess() {
        OnlineParamsManager.hasCheck = false;
        SpUtils sp = new SpUtils(mApp, "zhiboyi_pre");
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> !sp.getValue("sensitiveMsgRegex", "").isEmpty());
        assertEquals("挖代理|加微信", sp.getValue("sensitiveMsgRegex", ""));
        assertEquals(Backend.server().httpUrl() + "/files/", sp.getValue("qiniu_url", ""));
        assertEquals("^#反馈", sp.getValue("breakdownMsgRegex", ""));

        sp.remove("sensitiveMsgRegex");
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.call(new CXRGetOnlineParams());
        assertNull(sp.getValue("sensitiveMsgRegex", null));
    }

    /** J6: without a qntoken block the placeholder upload token is stored and the later blocks still apply. */
    @Test
    public void onlineParamsWithoutQiniuBlock() {
        SpUtils sp = startWith(Collections.<String, Object>singletonMap("qntoken", null));
        assertEquals("YOUR_QINIU_UPLOAD_TOKEN", sp.getValue("qiniu_token", ""));
        assertEquals("^#反馈", sp.getValue("breakdownMsgRegex", ""));
    }

    /** J6: a notice block without a type shows nothing and the later blocks still apply. */
    @Test
    public void onlineParamsNoticeWithoutType() {
        SpUtils sp = startWith(Collections.<String, Object>singletonMap("notice",
                Collections.singletonMap("info", "公告文字")));
        assertEquals("^#反馈", sp.getValue("breakdownMsgRegex", ""));
    }

    /** Starts the main screen with those online parameter blocks changed, until the last block is stored. */
    private SpUtils startWith(Map<String, Object> changes) {
        OnlineParamsManager.hasCheck = false;
        SpUtils sp = new SpUtils(mApp, "zhiboyi_pre");
        Backend.server().onlineParams(changes);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Backend.waitFor(() -> !sp.getValue("sensitiveMsgRegex", "").isEmpty());
        } finally {
            Backend.server().onlineParams(Collections.<String, Object>emptyMap());
        }
        return sp;
    }

    /**
     * Starts SplashActivity with the intent and runs the clock past the splash (300 ms: online
     * parameters, 1800 ms: move on); with intros, first waits until the server's "hide: false"
     * and the first-start flag of the login thread are in. Returns the intent the splash started.
     */
    private Intent pastSplash(Intent launch, boolean intros) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        if (intros) {
            Backend.waitFor(() -> ReflectionHelpers.<Boolean>getField(splash, "isFirstStart")
                    && !ReflectionHelpers.<Boolean>getField(splash, "isHideIntros"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return shadowOf(mApp).getNextStartedActivity();
    }
}
