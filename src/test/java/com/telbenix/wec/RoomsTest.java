/*
 * Robolectric tests that drive the app's room screens against the Backend test helper: each test
 * logs in with its own phone number, builds real activities and fragments, then acts on them
 * through clicks, synthetic touch drags, editor actions and EventBus posts. Server work is
 * asynchronous, so checks go through Backend.waitFor until list data, views or toasts reach the
 * expected state. Outcomes are read from the intents an activity or the application started, from
 * toasts, from view visibility and from EventBus log lines. The private helpers at the end wrap
 * server calls (createRoom, room), gestures (drag, pullToRefresh) and the QR camera frame (frame).
 */
package com.telbenix.wec;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.room.CXRGetRooms;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.request.user.CXRSubscribeRoom;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.GenerateCodeActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.activity.RoomCreateActivity;
import com.telbenix.wec.ui.activity.SearchActivity;
import com.telbenix.wec.ui.customview.scanner.CaptureActivity;
import com.telbenix.wec.ui.fragment.list.ListFragment;
import com.telbenix.wec.ui.fragment.TabHomeFgm;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.adapter.RoomItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.lujun.androidtagview.TagContainerLayout;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18–J25: finding rooms (the main tabs, search, scan, create, the current-room bar, my rooms). */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Set in setUp; navigation started from an application context (room rows, the room form) is
     * read from this object's shadow rather than from an activity's.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // Called before every test; the same call later serves as the lock that holds back server
        // answers in leaveBeforeMyRoomsArrive.
        Backend.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** J18: the public rooms load; a pull reloads, a scroll to the end asks for the next 30; a tap opens the room. */
    @Test
    public void browsePublicRoomsAndOpenOne() throws Exception {
        Backend.login("13920001018");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment<CXRoom> list = main.getTabHomeFgm().getmListFragment();
        // Waiting for a seeded room proves the first load is done, so the room created next can
        // only appear through the refresh below.
        Backend.waitFor(() -> names(list).contains("微商入门课堂"));

        CXRoom made = createRoom("浏览页新房间", 5);
        // The new room was made after the first load, so it shows only if the pull really triggers
        // a reload.
        pullToRefresh(list.getView().findViewById(R.id.pulllist_pullrefreshlayout));
        Backend.waitFor(() -> names(list).contains("浏览页新房间"));

        // scrolls down to the end until the server has no more (other tests may have made over 30 rooms)
        String noMore = "没有更多内容可以加载";
        // Each upward drag can ask for one more page of 30, so the cap of 60 drags covers about
        // 1,800 further rooms; the loop stops as soon as the latest toast is the no-more message.
        for (int i = 0; i < 60 && !noMore.equals(ShadowToast.getTextOfLatestToast()); i++) {
            drag(list.getView().findViewById(R.id.pulllist_pullrefreshlayout), -600);
            Thread.sleep(100);
        }
        // The loop can end on its cap, or before the last request's toast is posted, so the
        // no-more toast is awaited again.
        Backend.waitFor(() -> noMore.equals(ShadowToast.getTextOfLatestToast()));
        // The expected size comes from a direct server request rather than a constant, so the
        // check holds however many rooms other tests created.
        assertEquals(((List<?>) Backend.call(new CXRGetRooms(1000, 0, 0, 1))).size(), list.getDatas().size());

        ListView lv = list.getView().findViewById(R.id.pulllist_lv);
        // In these lists the data starts at position 1 of the ListView, so data index i is clicked
        // as row i + 1; the search results at the end of searchRoomsWithHistory have no such
        // offset.
        int row = names(list).indexOf("浏览页新房间") + 1;
        // performItemClick takes the view, the position and the row id; position and id are passed
        // equal here.
        lv.performItemClick(lv, row, row);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(made.get_id(), next.getStringExtra("room_id"));
    }

    /** J19: a category from the "类型" list and the right title tab each reload the list. */
    @Test
    public void filterByCategoryAndSwitchSort() throws Exception {
        Backend.login("13920001019");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getTabHomeFgm().getView();
        ListFragment<CXRoom> list = main.getTabHomeFgm().getmListFragment();
        Backend.waitFor(() -> names(list).contains("母婴好物分享"));

        // The title bar's back button opens the category list; it is pressed again before every
        // later pick.
        home.findViewById(R.id.titlebar_btn_back).performClick();
        ListView types = home.findViewById(R.id.home_lv_classify);
        // Category row 2 must yield only rooms of type 2, as the loop checks, and put that
        // category's name in the title.
        types.performItemClick(types, 2, 2);
        Backend.waitFor(() -> names(list).contains("朋友圈营销实战"));
        for (CXRoom room : list.getDatas()) {
            assertEquals(2, room.getType());
        }
        assertEquals("教育", ((TextView) home.findViewById(R.id.titlebar_tv_back_text)).getText().toString());

        home.findViewById(R.id.titlebar_btn_back).performClick();
        types.performItemClick(types, 0, 0);
        Backend.waitFor(() -> names(list).contains("微商入门课堂"));
        home.findViewById(R.id.titlebar_tv_home_right).performClick();
        Backend.waitFor(() -> names(list).contains("微商入门课堂"));
        // Relative indexes are compared instead of fixed positions, so rooms created by other
        // tests may sit between the four seeded ones without breaking the order check.
        List<String> newest = names(list);
        assertTrue(newest.indexOf("母婴好物分享") < newest.indexOf("团队管理交流"));
        assertTrue(newest.indexOf("团队管理交流") < newest.indexOf("朋友圈营销实战"));
        assertTrue(newest.indexOf("朋友圈营销实战") < newest.indexOf("微商入门课堂"));
    }

    /** J20: the group tab lists the rooms I created or subscribed to; a tap opens one. */
    @Test
    public void myCreatedAndSubscribedRooms() throws Exception {
        Backend.login("13920001020");
        CXRoom mine = createRoom("我的群聊房间", 5);
        // r1003 is the seeded room named 团队管理交流 (see scanRoomCode), which is why that name is
        // awaited below.
        Backend.call(new CXRSubscribeRoom("r1003", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment<CXRoom> list = main.getTabGroupFgm().getmListFragment();
        Backend.waitFor(() -> names(list).contains("团队管理交流") && names(list).contains("我的群聊房间"));
        // The exact count of 2 relies on this user having no rooms beyond the two set up here;
        // every test logs in with a different number.
        assertEquals(2, list.getDatas().size());

        ListView lv = list.getView().findViewById(R.id.pulllist_lv);
        int row = names(list).indexOf("我的群聊房间") + 1;
        lv.performItemClick(lv, row, row);
        assertEquals(mine.get_id(), shadowOf(mApp).getNextStartedActivity().getStringExtra("room_id"));
    }

    /** J21: a search shows matching rooms and is kept in the history; a history row searches again; the footer clears it. */
    @Test
    public void searchRoomsWithHistory() throws Exception {
        Backend.login("13920001021");
        SearchActivity search = startSearch();
        // The padding spaces test trimming: the history entry checked below is 入门 with no spaces.
        search(search, " 入门 ");
        ListFragment<CXRoom> results = results(search);
        Backend.waitFor(() -> names(results).contains("微商入门课堂"));
        assertEquals("取消", text(search, R.id.search_btn_cancel_or_search));

        // A fresh main screen and search screen are built, so the history shown must outlive the
        // first search activity.
        search = startSearch();
        ListView history = search.findViewById(R.id.search_ll_history);
        // Two rows: the one search made so far plus the clear footer; a blank search in checks
        // leaves only the footer, giving 1.
        assertEquals(2, history.getCount());
        assertEquals("入门", history.getAdapter().getItem(0));
        history.performItemClick(history, 0, 0);
        ListFragment<CXRoom> again = results(search);
        Backend.waitFor(() -> names(again).contains("微商入门课堂"));
        ListView lv = again.getView().findViewById(R.id.pulllist_lv);
        // Search results have no leading row, so position 0 is the first match, room r1001.
        lv.performItemClick(lv, 0, 0);
        assertEquals("r1001", shadowOf(mApp).getNextStartedActivity().getStringExtra("room_id"));

        // Row 1 is the footer; clicking it clears the entries and leaves the footer alone, so the
        // count drops from 2 to 1.
        history.performItemClick(history, 1, 1);
        assertEquals(1, history.getCount());
    }

    /** J22: the scanner reads the QR code the app makes for a room and opens that room. */
    @Test
    public void scanRoomCode() throws Exception {
        Backend.login("13920001022");
        Bundle card = new Bundle();
        // The generator is given the room as the server returns it, under the same data_key extra
        // the app's screens use.
        card.putSerializable("data_key", room("r1003"));
        card.putInt("flag", 11);
        GenerateCodeActivity gen = Robolectric.buildActivity(GenerateCodeActivity.class,
                new Intent(mApp, GenerateCodeActivity.class).putExtras(card)).setup().get();
        // The cast chain requires the generated code to be set on the ImageView as a
        // BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) gen.findViewById(R.id.codegenerate_iv_code)).getDrawable()).getBitmap();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getTabHomeFgm().getHeaderView().findViewById(R.id.header_scan_code_search));
        // The intent the home screen started is passed on to CaptureActivity, so the scanner gets
        // exactly the extras the app would give it.
        Intent scan = shadowOf(main).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The bitmap is converted to an NV21 luminance frame of the same width and height, as a
        // camera preview would deliver it; decodeFrame reports whether it read a code.
        assertTrue(capture.decodeFrame(frame(code), code.getWidth(), code.getHeight()));
        Backend.waitFor(capture::isFinishing);
        // The scanner itself starts the room screen, so the intent is read from the capture
        // activity's shadow, with the room under data_key.
        CXRoom opened = (CXRoom) shadowOf(capture).getNextStartedActivity().getSerializableExtra("data_key");
        assertEquals("团队管理交流", opened.getName());
    }

    /** J23: "创建" opens the form; the new room is created, opened, and the lists learn of it. */
    @Test
    public void createRoom() throws Exception {
        Backend.login("13920001023");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment<CXRoom> mine = main.getTabGroupFgm().getmListFragment();
        // The group list must finish its first load before the room exists; otherwise the new room
        // could appear through that load instead of through the notice about creation.
        Backend.waitFor(() -> !isLoading(mine));
        main.getTabHomeFgm().getView().findViewById(R.id.titlebar_btn_right_text).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        RoomCreateActivity create = Robolectric.buildActivity(RoomCreateActivity.class, form).setup().get();
        ((EditText) create.findViewById(R.id.create_et_name)).setText("新建的房间");
        ((EditText) create.findViewById(R.id.create_et_detail)).setText("房间简介");
        ((Spinner) create.findViewById(R.id.create_sp_type)).setSelection(1);
        create.findViewById(R.id.titlebar_btn_right_text).performClick();

        // The form closes itself once the server confirms; only then are the toast and the opened
        // room checked.
        Backend.waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        CXRoom made = (CXRoom) shadowOf(mApp).getNextStartedActivity().getSerializableExtra("data_key");
        assertEquals("新建的房间", made.getName());
        assertEquals(2, made.getType());
        Backend.waitFor(() -> names(mine).contains("新建的房间"));
    }

    /** J24: while listening, the bar shows the room; a tap returns to its chat, the X ends the session. */
    @Test
    public void currentRoomBar() throws Exception {
        Backend.login("13920001024");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.getTabHomeFgm().getHeaderView().findViewById(R.id.cur_room_rl);
        // isShown is false while the bar or any of its ancestors is not visible.
        assertFalse(bar.isShown());

        // The session is joined directly through the client singleton, without any screen, to show
        // that the bar follows the client's state.
        AgoraLivingClient.getInstance().joinLivingRoom(false, "r1003", null);
        TextView name = bar.findViewById(R.id.livingroom_tv_name);
        Backend.waitFor(() -> bar.getVisibility() == View.VISIBLE && "团队管理交流".contentEquals(name.getText()));

        tap(bar);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // Returning to the chat passes type_key 1 and the room itself, whose id must match the
        // room joined.
        assertEquals(1, chat.getIntExtra("type_key", 0));
        assertEquals("r1003", ((CXRoom) chat.getSerializableExtra("data_key")).get_id());

        tap(bar.findViewById(R.id.livingroom_iv_finish));
        Backend.waitFor(() -> bar.getVisibility() == View.GONE);
        // The X must both hide the bar and end listening on the shared client.
        assertFalse(AgoraLivingClient.getInstance().isListening);
    }

    /** J25: my rooms are tabs; the "more" button lists them as tags that switch the page. */
    @Test
    public void myRoomsAsTabs() throws Exception {
        Backend.login("13920001025");
        Backend.call(new CXRSubscribeRoom("r1001", true));
        Backend.call(new CXRSubscribeRoom("r1003", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View rooms = main.getTabRoomsFgm().getView();
        TabLayout tabs = rooms.findViewById(R.id.tl_tab_layout);
        // Tabs follow the subscription order above: r1001 first, then r1003.
        Backend.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("微商入门课堂", tabs.getTabAt(0).getText().toString());
        assertEquals("团队管理交流", tabs.getTabAt(1).getText().toString());

        rooms.findViewById(R.id.iv_tab_rooms_more).performClick();
        // The more button shows a dialog; its tag container holds one tag per room, in tab order.
        TagContainerLayout tags = ShadowDialog.getLatestDialog().findViewById(R.id.tcl_rooms);
        assertEquals("团队管理交流", ((TextView) tags.getChildAt(1)).getText().toString());
        // Tapping tag 1 must move the pager to page 1 and dismiss the dialog.
        tags.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) rooms.findViewById(R.id.vp_room)).getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The picked category's row view, reused by the list for another category, shows no tick. */
    @Test
    public void reusedCategoryRowUnmarked() throws Exception {
        Backend.login("13920001026");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getTabHomeFgm().getView();
        home.findViewById(R.id.titlebar_btn_back).performClick();
        ListView types = home.findViewById(R.id.home_lv_classify);
        types.performItemClick(types, 2, 2);
        // A row built fresh for the picked category, which carries the tick.
        View row = types.getAdapter().getView(2, null, types);
        // Passing that row as the convertView for category 5 imitates the list recycling it; the
        // tick must be cleared, not left from category 2.
        row = types.getAdapter().getView(5, row, types);
        assertEquals(View.GONE, row.findViewById(R.id.classifyitem_view_tick).getVisibility());
    }

    /** The home tab's view built again (its page detached and attached) lists each category once. */
    @Test
    public void categoriesOnceAfterViewRebuilt() throws Exception {
        Backend.login("13920001027");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.app.Fragment home = main.getTabHomeFgm();
        // commitNow applies each transaction at once; detaching destroys the tab's view and
        // attaching builds it again.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ListView types = home.getView().findViewById(R.id.home_lv_classify);
        // With 6 categories, a rebuild that appended the list again would give 12 here.
        assertEquals(6, types.getAdapter().getCount());
    }

    /** A list event that reaches the home tab before its view is built is taken without a fault. */
    @Test
    public void listEventBeforeHomeView() throws Exception {
        Backend.login("13920001028");
        // Only create() runs, unlike setup() elsewhere, so the host is never started or resumed.
        ActivityController<FragmentActivity> host =
                Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TabHomeFgm.newInstance()).commitNow();
        // Clearing the log first means only faults raised by the post below are checked.
        ShadowLog.clear();
        EventBus.getDefault().post(new BaseEvent(5));
        // The host is destroyed before the check so the tab's teardown has also run.
        host.destroy();
        assertNoEventFault("TabHomeFgm");
    }

    /** A row that showed an unread badge, reused for a room with none unread, shows no badge. */
    @Test
    public void unreadBadgeLeavesReusedRow() throws Exception {
        Backend.login("13920001029");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoomItemAdapter adapter =
                new RoomItemAdapter(main, room("r1001"), room("r1003"));
        // Counts 3 and 0 give row 0 a badge and row 1 none.
        adapter.setUnReadList(java.util.Arrays.asList(3, 0));
        View row = adapter.getView(0, null, null);
        // corner is taken from the first row; the last check is meaningful only because getView
        // gets that same row back as its convertView.
        android.view.ViewGroup corner = (android.view.ViewGroup) row.findViewById(R.id.roomitem_rl_right).getParent();
        assertEquals(View.VISIBLE, corner.getChildAt(1).getVisibility());
        row = adapter.getView(1, row, null);
        assertEquals(View.GONE, corner.getChildAt(1).getVisibility());
    }

    /** My rooms fail to reload (no network); a room renamed then leaves the one placeholder tab alone. */
    @Test
    public void renameAfterFailedReload() throws Exception {
        Backend.login("13920001030");
        Backend.call(new CXRSubscribeRoom("r1001", true));
        Backend.call(new CXRSubscribeRoom("r1003", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.getTabRoomsFgm().getView().findViewById(R.id.tl_tab_layout);
        Backend.waitFor(() -> tabs.getTabCount() == 2);
        // The reload is posted with the server unreachable, and the wait ends when the tabs
        // collapse to the single 网络错误 placeholder.
        Backend.offline(() -> EventBus.getDefault().post(new BaseEvent(1)),
                () -> tabs.getTabCount() == 1 && "网络错误".contentEquals(tabs.getTabAt(0).getText()));
        // Cleared so only faults from the rename event are checked.
        ShadowLog.clear();
        EventBus.getDefault().post(new BaseEvent(8, room("r1003")));
        assertNoEventFault("TabRoomsFgm");
        // The placeholder keeps its text: the rename must not write into it.
        assertEquals("网络错误", tabs.getTabAt(0).getText().toString());
    }

    /** Leaving the main screen before my rooms arrive: their late arrival is taken without a fault. */
    @Test
    public void leaveBeforeMyRoomsArrive() throws Exception {
        Backend.login("13920001031");
        Backend.call(new CXRSubscribeRoom("r1001", true));
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class);
        // Holding the server's monitor keeps its answer back until the activity has been created,
        // paused, stopped and destroyed.
        synchronized (Backend.server()) { // the server answers only after the screen is gone
            main.setup();
            main.pause().stop().destroy();
        }
        // The two-second wait gives the held-back answer time to reach the destroyed screen; the
        // test fails if handling it throws.
        long end = System.currentTimeMillis() + 2000;
        Backend.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The app's own check: a blank search is ignored. */
    @Test
    public void checks() throws Exception {
        Backend.login("13920001099");
        SearchActivity search = startSearch();
        search(search, "   ");
        // A keyword of spaces only must not show the results container or add a results fragment.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_fl_container).getVisibility());
        assertNull(search.getSupportFragmentManager().findFragmentById(R.id.search_fl_container));
        // One row is just the clear footer: the blank search was not added to history.
        assertEquals(1, ((ListView) search.findViewById(R.id.search_ll_history)).getCount());
    }

    /** No subscriber of that class failed on an event (the event bus only logs such a fault). */
    private static void assertNoEventFault(String subscriber) {
        // EventBus reports a subscriber that throws by logging under the EventBus tag rather than
        // rethrowing, so the log is the only place the fault shows.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            // The log text is the failure message; a line fails the check only when it is a
            // dispatch fault naming this subscriber.
            assertFalse(item.msg, item.msg.contains("Could not dispatch") && item.msg.contains(subscriber));
        }
    }

    /**
     * A new main screen is built on every call, and the search screen gets the intent its header
     * button started.
     */
    private SearchActivity startSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Backend.tap is used for header views instead of performClick, as for the scan button and
        // the current-room bar.
        tap(main.getTabHomeFgm().getHeaderView().findViewById(R.id.header_key_word_search));
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void search(SearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.search_et_keyword);
        input.setText(keyword);
        // IME_ACTION_SEARCH imitates the keyboard's search key, which is what starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the posted work, including the fragment transaction that
        // shows the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static ListFragment<CXRoom> results(SearchActivity search) {
        // Pending fragment transactions are run first, so the lookup sees a results fragment added
        // just before.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment<CXRoom>) search.getSupportFragmentManager().findFragmentById(R.id.search_fl_container);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean isLoading(ListFragment<CXRoom> list) {
        // The list counts as loading while its loading overlay is visible.
        return list.getView().findViewById(R.id.pulllist_rl_loading).getVisibility() == View.VISIBLE;
    }

    /**
     * Names keep the list's order, so indexOf gives data positions and relative order.
     */
    private static List<String> names(ListFragment<CXRoom> list) {
        List<String> names = new ArrayList<>();
        for (CXRoom room : list.getDatas()) {
            names.add(room.getName());
        }
        return names;
    }

    private static CXRoom createRoom(String name, int type) {
        CXRoom room = new CXRoom();
        room.setName(name);
        room.setType(type);
        // The room is created by the logged-in user through the server, and the server's copy with
        // its id is returned.
        return (CXRoom) Backend.call(new CXRRoomCreateRequest(room));
    }

    private static CXRoom room(String id) {
        return (CXRoom) Backend.call(new com.telbenix.wec.request.room.CXRGetRoomInfo(id));
    }

    /** A finger drag down (dy > 0) or up over the view, then time for the list to settle. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // A downward drag starts 10 px below the top edge, an upward one 10 px above the bottom
        // edge, so the whole stroke stays inside the view.
        float y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each a tenth of dy further; with dy = -600 the fifth move is
            // 300 px above the start.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of looper time lets the list's settle animations and posted work run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A pull far enough to refresh. The layout tells its listener when its spinner animation ends,
     * which Robolectric does not play through, so the listener is called here as that end would.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 600);
        // A 600 px pull must put the layout into the refreshing state before the listener is
        // called.
        assertTrue(layout.isRefreshing());
        // The listener sits in the private mListener field, so reflection is the only way to reach
        // it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A camera frame (NV21: the luminance plane, then grey chroma) of the bitmap on white. */
    private static byte[] frame(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // NV21 holds w*h luminance bytes and w*h/2 chroma bytes; a 200 x 200 code gives 40,000 +
        // 20,000 = 60,000 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        // 128 is the neutral chroma value; the luminance bytes are all overwritten below.
        java.util.Arrays.fill(yuv, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                // c >>> 24 is the alpha and c & 0xFF the blue channel: opaque black 0xFF000000
                // gives 255 > 128 and 0 < 128, so dark luminance 0; a transparent pixel has alpha
                // 0 and becomes white 255.
                boolean dark = (c >>> 24) > 128 && (c & 0xFF) < 128;
                yuv[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return yuv;
    }
}
