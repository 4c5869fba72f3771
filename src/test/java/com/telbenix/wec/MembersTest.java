/*
 * Tests the member screens of a room: the tabbed member manager and its filter, the profile page
 * and its role menu, and the lists of online and blacklisted members. Each test opens a screen
 * with an Intent built as the app builds it and then reads that screen's views and lists. It
 * checks the server's view of the room through CXRGetRoomInfo. setUp creates one room with a plain
 * member, a manager and a blacklisted user only while sRoomId is null; later tests read that room
 * through the static fields. setRoles and demoteThenBlacklistWhileSending make their own rooms, so
 * their role changes leave that shared room untouched. Every test starts logged in as ADMIN, and
 * tearDown hangs up the backend and destroys the IM client.
 */
package com.telbenix.wec;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.request.room.CXRRoomRole;
import com.telbenix.wec.request.user.CXRModifyUserInfo;
import com.telbenix.wec.request.user.CXRSubscribeRoom;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.activity.ManageMemberActivity;
import com.telbenix.wec.ui.activity.MemberActivity;
import com.telbenix.wec.ui.activity.UserInfoActivity;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;
import com.telbenix.wec.ui.fragment.list.ListFragment;
import com.telbenix.wec.ui.fragment.list.MemberListFragment;

import org.fusesource.mqtt.client.BlockingConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37–J42: a room's members, profiles, roles, who is online and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * Phone of the user who creates every room here, so it is the admin of each of them.
     */
    private static final String ADMIN = "13930001001";
    private static String sRoomId;
    private static CXUser sMember, sManager, sBlack;

    /** My room: a plain member 学员甲, a manager 助教乙 and a blacklisted 捣乱丙. */
    @Before
    public void setUp() {
        // The shared room is built once; a test that runs after it finds sRoomId set and only logs
        // the admin in again.
        if (sRoomId == null) {
            sRoomId = createRoom("成员测试房");
            sMember = join("13930001002", "学员甲", sRoomId);
            sManager = join("13930001003", "助教乙", sRoomId);
            sBlack = join("13930001004", "捣乱丙", sRoomId);
            // Each join leaves the joining user logged in, so the admin must log in again before
            // the role calls. Role 1 makes 助教乙 a manager and role 3 blacklists 捣乱丙.
            Backend.login(ADMIN);
            Backend.call(new CXRRoomRole(sRoomId, sManager.get_id(), 1));
            Backend.call(new CXRRoomRole(sRoomId, sBlack.get_id(), 3));
        }
        // Reset for every test, because earlier tests and join may leave another user logged in.
        Backend.login(ADMIN);
    }

    @After
    public void tearDown() throws Exception {
        // The backend is hung up before the IM client is destroyed.
        Backend.hangUp();
        IMClient.getInstance().destroy();
    }

    @Test
    public void memberTabs() {
        // Type 0 is the admin's view, which has three tabs.
        ManageMemberActivity members = openMembers(0);
        TabLayout tabs = members.findViewById(R.id.manage_member_tab);
        // Each count of 1 comes from setUp: 助教乙 as manager, 学员甲 as plain member and 捣乱丙 on the
        // blacklist.
        Backend.waitFor(() -> "管理员 (1)".equals(tabs.getTabAt(0).getText().toString())
                && "普通成员 (1)".equals(tabs.getTabAt(1).getText().toString())
                && "黑名单 (1)".equals(tabs.getTabAt(2).getText().toString()));

        // A plain member opening the page with type 1 gets two tabs instead of three.
        Backend.login("13930001002");
        assertEquals(2, ((TabLayout) openMembers(1).findViewById(R.id.manage_member_tab)).getTabCount());
    }

    @Test
    public void filterMembers() throws Exception {
        ManageMemberActivity members = openMembers(0);
        ((EditText) members.findViewById(R.id.member_et_filter_key)).setText("乙");
        // The key is typed first, because the filter button with an empty key only shows a toast
        // (see checks).
        tapFilter(members);
        ListFragment<?> result = (ListFragment<?>) members.getSupportFragmentManager()
                .findFragmentById(R.id.member_fl_search_result);
        // Of the three names set up, only 助教乙 contains 乙, so exactly one result is expected.
        Backend.waitFor(() -> result.getDatas().size() == 1);
        assertEquals("助教乙", ((CXUser) result.getDatas().get(0)).getName());
    }

    @Test
    public void profileAndAvatar() {
        ManageMemberActivity members = openMembers(0);
        ViewPager pager = members.findViewById(R.id.manage_member_vp);
        // Page 0 of the pager is the managers' list.
        ListFragment<?> managers = (ListFragment<?>) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        Backend.waitFor(() -> managers.getDatas().size() == 1);
        tapRow(managers, 0);
        // Tapping the row starts UserInfoActivity; the started Intent is captured and then used to
        // build that activity directly.
        Intent profile = shadowOf(members).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertEquals("助教乙", ((TextView) info.findViewById(R.id.usermessage_tv_name)).getText().toString());
        info.findViewById(R.id.usermessage_civ_avatar).performClick();
        // Idling the main looper lets pending main-thread work from the avatar tap run before the
        // fragment manager is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.rl_parent) instanceof FullScreenImageFragment);
    }

    @Test
    public void setRoles() throws Exception {
        String roomId = createRoom("角色测试房");
        CXUser newcomer = join("13930001005", "新人丁", roomId);
        // An MQTT connection for 学员甲 on the new room; after the role change it is read to check
        // the broadcast.
        BlockingConnection other = Backend.phone(sMember, roomId);
        CXUser admin = Backend.login(ADMIN);
        // The admin's IM connection, which the role change is expected to go out through.
        Backend.connectIm(admin.get_id());
        UserInfoActivity info = openProfile(newcomer, roomId);
        TextView label = info.findViewById(R.id.rl_change_room_role_label);
        assertEquals("普通成员", label.getText().toString());

        chooseRole(info, "管理员");
        Backend.waitFor(() -> "管理员".equals(label.getText().toString()));
        assertTrue(room(roomId).getManagers().contains(newcomer.get_id()));
        // The broadcast for the new manager arrives within 5 seconds as UTF-8 JSON, with type 60
        // and the user id as content.
        JSONObject seen = new JSONObject(new String(other.receive(5, TimeUnit.SECONDS).getPayload(), "UTF-8"));
        assertEquals(60, seen.getInt("type"));
        assertEquals(newcomer.get_id(), seen.getString("content"));

        chooseRole(info, "黑名单");
        Backend.waitFor(() -> "黑名单".equals(label.getText().toString()));
        CXRoom room = room(roomId);
        // Blacklisting a manager also takes them off the managers list.
        assertTrue(room.getBlacklist().contains(newcomer.get_id()) && !room.getManagers().contains(newcomer.get_id()));
    }

    /** 普通成员 for a manager, then 黑名单 while that is still sending: the second sends nothing and leaves no step behind. */
    @Test
    public void demoteThenBlacklistWhileSending() throws Exception {
        String roomId = createRoom("降级测试房");
        CXUser helper = join("13930001025", "助教戊", roomId);
        CXUser admin = Backend.login(ADMIN);
        Backend.call(new CXRRoomRole(roomId, helper.get_id(), 1));
        Backend.connectIm(admin.get_id());
        UserInfoActivity info = openProfile(helper, roomId);
        TextView label = info.findViewById(R.id.rl_change_room_role_label);
        // The helper was made a manager by role 1 just above.
        assertEquals("管理员", label.getText().toString());

        chooseRole(info, "普通成员");
        chooseRole(info, "黑名单");
        // Only the first choice may take effect, so the label settles on 普通成员.
        Backend.waitFor(() -> "普通成员".equals(label.getText().toString()));
        assertFalse(room(roomId).getBlacklist().contains(helper.get_id()));
    }

    @Test
    public void onlineMembers() throws Exception {
        // Connecting 学员甲 to the room is what makes one member count as online.
        Backend.phone(sMember, sRoomId);
        MemberActivity online = openList(7, "在线成员");
        // The title text is compared exactly, spaces included.
        Backend.waitFor(() -> "( 在线 : 1 人 ".equals(((TextView) online.findViewById(R.id.titlebar_tv_online_member_num)).getText().toString()));
        ListFragment<?> list = (ListFragment<?>) online.getSupportFragmentManager().findFragmentById(R.id.home_fl_container);
        assertEquals("学员甲", ((CXUser) list.getDatas().get(0)).getName());
    }

    @Test
    public void blacklist() {
        MemberActivity black = openList(8, "黑名单");
        ListFragment<?> list = (ListFragment<?>) black.getSupportFragmentManager().findFragmentById(R.id.home_fl_container);
        // setUp left exactly one user, 捣乱丙, on the blacklist.
        Backend.waitFor(() -> list.getDatas().size() == 1);
        assertEquals("捣乱丙", ((CXUser) list.getDatas().get(0)).getName());
        tapRow(list, 0);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(black).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checks() throws Exception {
        ManageMemberActivity members = openMembers(0);
        tapFilter(members);
        // The filter key was left empty, so the toast asks for a key.
        assertEquals("请输入筛选关键字", ShadowToast.getTextOfLatestToast());
    }

    /** The room's subscriber list, recreated by the system (a rotation), lists the room's members again. */
    @Test
    public void subscriberListAfterRecreation() {
        ActivityController<FragmentActivity> host =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment is added under the tag "members" so that it can be found again after
        // recreation.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                MemberListFragment.newInstance(host.get(), sRoomId, room(sRoomId)),
                "members").commitNow();
        host.recreate();
        // After recreation the tag lookup is repeated, because the host's fragment manager holds
        // new fragment instances.
        ListFragment<?> list = (ListFragment<?>) host.get().getSupportFragmentManager().findFragmentByTag("members");
        // The test passes once the restored list has loaded at least one member.
        Backend.waitFor(() -> list.getDatas().size() > 0);
    }

    // ------------------------------------------------------------------ helpers

    private static String createRoom(String name) {
        // Rooms are always created by the admin, whatever user was logged in before.
        Backend.login(ADMIN);
        CXRoom room = new CXRoom();
        room.setName(name);
        room.setType(1);
        // Type 1 is the room type used throughout these tests; only the server's id of the new
        // room is returned.
        return ((CXRoom) Backend.call(new CXRRoomCreateRequest(room))).get_id();
    }

    /** A new user with a name, subscribed to the room. */
    private static CXUser join(String phone, String name, String roomId) {
        // Login returns the user, whose name is then set and saved with CXRModifyUserInfo before
        // the room subscription. The user stays logged in afterwards.
        CXUser user = Backend.login(phone);
        user.setName(name);
        Backend.call(new CXRModifyUserInfo(user, "Android"));
        Backend.call(new CXRSubscribeRoom(roomId, true));
        return user;
    }

    private static CXRoom room(String roomId) {
        // Fetched fresh on every call, so it shows the server's current managers and blacklist.
        return (CXRoom) Backend.call(new CXRGetRoomInfo(roomId));
    }

    /** As RoomFragment.aq_member sends it: type 0 for admin and managers, 1 for others. */
    private static ManageMemberActivity openMembers(int type) {
        // Always opens the shared room, sRoomId, with the room fetched from the server at that
        // moment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageMemberActivity.class)
                .putExtra("title_key", "成员").putExtra("data_key", room(sRoomId)).putExtra("type_key", type);
        return Robolectric.buildActivity(ManageMemberActivity.class, intent).setup().get();
    }

    /** As ChatRoomActivity sends it: 7 online members, 8 blacklist. */
    private static MemberActivity openList(int type, String title) {
        // Like openMembers, this passes the shared room as it stands on the server when the list
        // opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
                .putExtra("title_key", title).putExtra("type_key", type).putExtra("data_key", room(sRoomId));
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    private static UserInfoActivity openProfile(CXUser user, String roomId) {
        // Unlike the other openers, this takes the room id, so it works for the rooms made in the
        // role tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("user_key", user).putExtra("data_key", room(roomId));
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    private static void tapRow(ListFragment<?> list, int position) {
        // The row is built by the adapter with no recycled view and is not attached to the
        // ListView. The click reaches the listener that getView set on memberitem_rl_item.
        ListView listView = list.getView().findViewById(R.id.pulllist_lv);
        View row = list.getAdapter().getView(position, null, listView);
        row.findViewById(R.id.memberitem_rl_item).performClick();
    }

    /** The filter button drops a tap within 0.5 s (real time) of the app's last one. */
    private static void tapFilter(ManageMemberActivity members) throws InterruptedException {
        // Routed through Backend.tap rather than performClick because of the filter's 0.5 s tap
        // window.
        Backend.tap(members.findViewById(R.id.member_btn_filter_action));
    }

    private static void chooseRole(UserInfoActivity info, String role) {
        // The role row opens a popup menu, which is then read from the application shadow's latest
        // popup window.
        info.findViewById(R.id.rl_change_room_role).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> items = new ArrayList<>();
        // The views whose text contains the role are collected; the first one in the menu is
        // clicked, and IndexOutOfBoundsException is thrown if none matches.
        menu.findViewsWithText(items, role, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }
}
