/*
 * Robolectric tests that drive the about, feedback, instruction, contact, assistant, help-bubble,
 * bottom-tab and photo-picker screens against the stub backend that Backend starts. setUp starts
 * the server so the app's server settings point at it before any screen is built, and it clears
 * the current user, so tests that need an account call Backend.login. Asynchronous work is awaited
 * with Backend.waitFor, which idles the main looper. Results are read from shadows: the latest
 * toast, the latest dialog, and the queues of activities and services the application started.
 */
package com.telbenix.wec;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.service.HelperService;
import com.telbenix.wec.ui.activity.AppInfoActivity;
import com.telbenix.wec.ui.activity.AssistantActivity;
import com.telbenix.wec.ui.activity.ContactUsActivity;
import com.telbenix.wec.ui.activity.EvaluationActivity;
import com.telbenix.wec.ui.activity.FeedbackActivity;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.StatementActivity;
import com.telbenix.wec.ui.activity.TipsActivity;
import com.telbenix.wec.ui.customview.PagerTabWidget;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.imagepicker.GalleryActivity;
import com.telbenix.wec.adapter.StatementAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J74–J79 and J83: about, feedback, instructions, contact us, the practice room, the help bubble, the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The Robolectric application, used for system services and for the shadow queues of started
     * activities and services.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Starting the server before any screen is built means the app's requests go to the stub
        // from the first call.
        Backend.server();
        // Each test starts as a guest; an earlier test's login would otherwise carry over through
        // the static current user.
        App.setmCurrentUser(null);
    }

    @Test
    public void aboutPageAndItsEntries() throws Exception {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("直播易 v2.3.1 , 发现新的世界", text(about, R.id.app_info_tv_app_name));
        // As a guest, the evaluate entry opens LoginActivity instead of the evaluation screen.
        assertEquals(LoginActivity.class.getName(), tap(about, R.id.app_info_ll_evaluate).getComponent().getClassName());

        // The same activity instance now routes to EvaluationActivity, which shows that the login
        // check happens at tap time rather than at creation.
        Backend.login("13940000401");
        assertEquals(EvaluationActivity.class.getName(), tap(about, R.id.app_info_ll_evaluate).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), tap(about, R.id.app_info_ll_feedback).getComponent().getClassName());
        assertEquals(StatementActivity.class.getName(), tap(about, R.id.app_info_ll_illustration).getComponent().getClassName());
        // The score entry yields a market intent for the app's own package, in the format built by
        // openAppMarketIntent.
        assertEquals("market://details?id=com.telbenix.wec", tap(about, R.id.app_info_ll_score).getDataString());
    }

    @Test
    public void sendFeedback() {
        Backend.login("13940000402");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_et_advice)).setText("希望录音能倍速播放");
        ((EditText) screen.findViewById(R.id.feedback_et_contact)).setText("13940000402");
        screen.findViewById(R.id.aq_send).performClick();
        // The advice is sent asynchronously, and the screen finishes only after the reply, so the
        // toast and the server record are checked after this wait.
        Backend.waitFor(screen::isFinishing);

        assertEquals("已发送,谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The stub server keeps the received advice in order, so the last entry is the one just
        // sent.
        Map<String, Object> sent = Backend.server().advice().get(Backend.server().advice().size() - 1);
        assertEquals("希望录音能倍速播放", sent.get("content"));
        assertEquals("13940000402", sent.get("contact"));
    }

    @Test
    public void instructionImagesPageFullScreen() {
        StatementActivity screen = Robolectric.buildActivity(StatementActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.statement_lv);
        // The image list arrives from the server asynchronously, and three entries are expected.
        Backend.waitFor(() -> list.getCount() == 3);
        // Taps position 1 with id 1; no row view is passed.
        list.performItemClick(null, 1, 1);
        Backend.waitFor(() -> screen.findViewById(R.id.fullscreen_vp_images) != null);

        ViewPager pager = (ViewPager) screen.findViewById(R.id.fullscreen_vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        // The full-screen pager holds all the images and opens at the tapped position.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void contactUsCopiesWechatAndCalls() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The WeChat id is loaded from the server, so the wait ends once the text view shows it.
        Backend.waitFor(() -> "zhiboyi-kefu".equals(text(screen, R.id.contactus_tv_wechat_num)));
        screen.findViewById(R.id.contactus_ll_wechat).performClick();
        // The right-hand button of the confirm dialog accepts the copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("zhiboyi-kefu", clipboard.getText().toString());

        screen.findViewById(R.id.contactus_ll_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start.
        Intent dial = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the service number and only opens the dialer.
        assertEquals("tel:4008000000", dial.getDataString());
    }

    /** J78: 直播助手 on 个人中心 sends a guest to log in; a user gets the practice room, which answers locally. */
    @Test
    public void practiceRoomAnswersLocally() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started while MainActivity was being set up are discarded, so the next read sees
        // only the tap's intent.
        shadowOf(mApp).clearNextStartedActivities();
        main.findViewById(R.id.tabme_tv_assistant).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        Backend.login("13940000403");
        // Backend.tap sleeps past the 500 ms guard, so this second tap on the same entry is not
        // dropped as a double tap.
        Backend.tap(main.findViewById(R.id.tabme_tv_assistant));
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), open.getComponent().getClassName());
        // The assistant screen is built from the intent the tap produced, so its extras match the
        // real launch.
        AssistantActivity screen = Robolectric.buildActivity(AssistantActivity.class, open).setup().get();
        assertTrue(lastMessage(screen).startsWith("你好，我是直播助手小易"));

        ((EditText) screen.findViewById(R.id.toolbox_et_message)).setText("请问怎么开始直播？");
        screen.findViewById(R.id.toolbox_btn_send).performClick();
        Backend.waitFor(() -> lastMessage(screen).startsWith("点击输入框左边的红色按钮"));
        // The question sits just before the reply, so the second-to-last message is the user's.
        assertEquals("请问怎么开始直播？", ((ChatTextMessage) screen.datas.get(screen.datas.size() - 2)).getContent());
    }

    @Test
    public void helpBubbleShowsTheTipOfTheScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity asks for HelperService at start, but Robolectric does not run it, so the
        // test drives the service itself through a controller.
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(HelperService.class.getName(), start.getComponent().getClassName());
        // startCommand with flags 0 and startId 1 makes the service add its bubble window.
        ServiceController<HelperService> bubble = Robolectric.buildService(HelperService.class, start).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view added to the WindowManager, and the newest one is the
        // bubble.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        windows.get(windows.size() - 1).performClick();

        Intent tips = shadowOf(mApp).getNextStartedActivity();
        // The type_key extra carries the class name of the screen the bubble was over.
        assertEquals(MainActivity.class.getName(), tips.getStringExtra("type_key"));
        TipsActivity screen = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
        // The tip dialog's text is compared against that same class name.
        assertEquals(MainActivity.class.getName(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        Backend.waitFor(screen::isFinishing);
        // Destroying the service removes the bubble window, so it does not inflate the window
        // counts of later tests.
        bubble.destroy();
    }

    /** J79: a second start keeps one bubble, and stopping the service takes it off the screen. */
    @Test
    public void helpBubbleGoesWithItsService() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Windows left by earlier tests are counted first, so the assertions check only the
        // difference.
        int before = windows.size();
        ServiceController<HelperService> bubble = Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
        // A second start with startId 2 must not add another window.
        bubble.startCommand(0, 2);
        assertEquals(before + 1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        bubble.destroy();
        // Destroying the service removes the bubble, bringing the count back to where it started.
        assertEquals(before, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    /** The bottom tabs: on a swipe from the third page to the fourth, with one page kept either side, the fourth tab fades in. */
    @Test
    public void tabFadesInOnASwipe() {
        // A plain Activity hosts the pager, so no app screen logic takes part.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        // Four blank pages, each a bare View added to and removed from the container.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        screen.setContentView(pager);
        PagerTabWidget tabs = new PagerTabWidget(screen);
        tabs.setSelectedColor(Color.RED);
        tabs.setUnselectedColor(Color.BLACK);
        for (int i = 0; i < 4; i++) tabs.addTab(View.inflate(screen, R.layout.main_bottom_tab, null));
        tabs.bindViewPager(pager);
        // Page index 2, the third page, is where the swipe starts.
        pager.setCurrentItem(2);
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        pager.measure(exactly, exactly);
        // Measuring and laying out at 400x400 gives the pager a page width; with no layout, a drag
        // cannot be turned into a page offset.
        pager.layout(0, 0, 400, 400);
        pager.beginFakeDrag();
        // Dragging 200 px left on a 400 px wide page moves the offset halfway toward index 3.
        pager.fakeDragBy(-200); // half way to the fourth page
        // At offset 0.5 the fourth tab's text should be exactly halfway between the unselected
        // black and the selected red.
        assertEquals((int) new ArgbEvaluator().evaluate(0.5f, Color.BLACK, Color.RED),
                ((TextView) tabs.getChildAt(3).findViewById(R.id.tv_tab_name)).getCurrentTextColor());
    }

    @Test
    public void pickPhotosFromAlbums() {
        // Three camera photos plus one screenshot give two albums.
        photos(3);
        GalleryActivity screen = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView albums = (GridView) screen.findViewById(R.id.bucket_dv_container);
        assertEquals(2, albums.getCount());
        // Opens the album at position 0, which the count below shows is the three-photo camera
        // album.
        albums.performItemClick(null, 0, 0);
        // The title switches to the photo grid's title once the album has loaded.
        Backend.waitFor(() -> "选择图片".equals(text(screen, R.id.titlebar_tv_title_name)));

        GridView grid = (GridView) screen.findViewById(R.id.photo_gv_container);
        assertEquals(3, grid.getCount());
        tapPhoto(grid, 2);
        tapPhoto(grid, 0);
        // The right title-bar button confirms the selection and finishes with RESULT_OK.
        screen.findViewById(R.id.titlebar_btn_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The picked paths come back as a string list under the image_picker_multi extra, and the
        // assertions fix their order as IMG_1 then IMG_3.
        List<String> picked = shadowOf(screen).getResultIntent().getStringArrayListExtra("image_picker_multi");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).contains("DCIM/Camera/IMG_1-"));
        assertTrue(picked.get(1).contains("DCIM/Camera/IMG_3-"));
    }

    @Test
    public void checksShowTheirMessages() {
        Backend.login("13940000404");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et_advice)).setText("   ");
        feedback.findViewById(R.id.aq_send).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        // Ten camera photos are seeded, one more than the picker allows.
        photos(10);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((GridView) gallery.findViewById(R.id.bucket_dv_container)).performItemClick(null, 0, 0);
        Backend.waitFor(() -> gallery.findViewById(R.id.photo_gv_container) != null);
        GridView grid = (GridView) gallery.findViewById(R.id.photo_gv_container);
        // Every tap after the ninth selected photo is refused, so the last toast is the limit
        // message.
        for (int k = 0; k < 10; k++) {
            tapPhoto(grid, k);
        }
        assertEquals("每次最多选择9张照片哦~", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps an entry guarded against fast double taps and returns the screen it opened. */
    private Intent tap(Activity screen, int id) throws InterruptedException {
        // 600 ms of real time is longer than the 500 ms double-click interval, so each call counts
        // as a fresh click.
        Thread.sleep(600);
        screen.findViewById(id).performClick();
        // Returns the next started intent, or null if the tap started nothing.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** A row reused for another instruction image: after a failed load, its retry loads that image. */
    @Test
    public void instructionRetryLoadsTheRowsImage() {
        StatementActivity screen = Robolectric.buildActivity(StatementActivity.class).setup().get();
        // Port 1 on loopback is closed, so both image loads fail.
        List<String> urls = java.util.Arrays.asList("http://127.0.0.1:1/first.png", "http://127.0.0.1:1/second.png");
        StatementAdapter adapter = new StatementAdapter(screen, urls);
        ListView list = (ListView) screen.findViewById(R.id.statement_lv);
        // The row built for position 0 is reused as the convertView for position 1, which is what
        // a scrolling ListView does.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        View failed = row.findViewById(R.id.statementitem_rl_failed);
        // The failure overlay appears only after the load has failed.
        Backend.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        failed.performClick();
        String loading = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .getLoadingUriForView((android.widget.ImageView) row.findViewById(R.id.statementitem_iv_image));
        // startsWith allows the loader's key to carry more text after the URL. The retry must
        // target the second URL, not the first one the row was built for, and the loading key is
        // passed as the failure message.
        assertTrue(loading, loading.startsWith(urls.get(1)));
    }

    private static void tapPhoto(GridView grid, int k) {
        // A freshly built item view is passed so the click listener receives a real view; position
        // and id are both k.
        grid.performItemClick(grid.getAdapter().getView(k, null, grid), k, k);
    }

    /** Puts the phone's photos in MediaStore: IMG_1..IMG_n in the album Camera (newest last) and one screenshot. */
    private void photos(int n) {
        // The screenshot gets modified time 0, the oldest, and forms its own album.
        insertPhoto("Pictures/Screenshots/", "S_1.png", 0);
        for (int k = 1; k <= n; k++) {
            // Camera photos get modified times 1 to n, so IMG_n is the newest.
            insertPhoto("DCIM/Camera/", "IMG_" + k + ".jpg", k);
        }
    }

    private void insertPhoto(String album, String name, int modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, album);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The bucket id comes from the album path, so all photos of one album share it.
        values.put(MediaStore.Images.Media.BUCKET_ID, album.hashCode());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String lastMessage(AssistantActivity screen) {
        // Throws ClassCastException if the last chat entry is not a text message.
        return ((ChatTextMessage) screen.datas.get(screen.datas.size() - 1)).getContent();
    }

    private static String text(Activity screen, int id) {
        // Reads the view's current text as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
