/*
 * Drives RoomActivity and the pages it starts, under Robolectric and against the test Backend,
 * with each test logging in its own user. listed fetches a room the way the public room list
 * returns it, and open builds the room page from that room with the same extras the lists put in
 * their intents, then waits for the owner name to fill in. Robolectric records started activities
 * without launching them, so the tests build RoomProfileActivity and GenerateCodeActivity by hand
 * from the captured intents and feed results back with receiveResult. assertChatOpened checks that
 * the next started activity is the chat for the expected room.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.room.CXRGetRooms;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.GenerateCodeActivity;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.activity.RoomProfileActivity;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26–J31: the room page (profile, subscribe, enter, password, introduction, QR card). */
@RunWith(RobolectricTestRunner.class)
public class RoomPageTest {

    /**
     * Application context, used to build intents and to look up the latest popup window and the
     * clipboard.
     */
    private Application mApp;

    @Before
    public void setUp() {
        Backend.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** J26: a room from the list fills its page from the server: name, code, owner, subscribers, live state, lock, tabs. */
    @Test
    public void roomPage() {
        Backend.login("13920002026");
        // The listed room supplies the subscriber count and live state to compare against, so
        // those expectations follow the server's data rather than fixed values.
        CXRoom listed = listed("r1004");
        RoomActivity page = open(listed);
        Backend.waitFor(() -> "主播小易".equals(text(page, R.id.room_tv_owner_name)));
        assertEquals("母婴好物分享", text(page, R.id.tv_title));
        assertEquals("100004", text(page, R.id.room_tv_id));
        assertEquals(String.valueOf(listed.getSubscribedCount()), text(page, R.id.room_tv_subscriber_count));
        // The enter label depends on the live state: a live room reads "进入直播", any other "进入闲聊".
        assertEquals(listed.isLiving() ? "进入直播" : "进入闲聊", text(page, R.id.room_tv_enter));
        // Unlocked room r1004 keeps the lock icon INVISIBLE, not GONE; the locked r1002 in
        // passwordProtectedRoom shows it VISIBLE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.room_iv_lock).getVisibility());
        TabLayout tabs = page.findViewById(R.id.tl_tab_layout);
        assertEquals("历史录音", tabs.getTabAt(0).getText().toString());
        assertEquals("房间简介", tabs.getTabAt(1).getText().toString());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.vp_room)).getAdapter().getCount());
    }

    /** J27: "订阅" subscribes and the button turns to "已订阅"; a second tap unsubscribes. */
    @Test
    public void subscribeAndUnsubscribe() {
        Backend.login("13920002027");
        RoomActivity page = open(listed("r1004"));
        TextView button = page.findViewById(R.id.tv_right);
        assertEquals("订阅", button.getText().toString());

        button.performClick();
        // getText returns a CharSequence, so contentEquals is used; String.equals would be false
        // for any non-String CharSequence holding the same text.
        Backend.waitFor(() -> "已订阅".contentEquals(button.getText()));
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        // Checks that the change reaches the cached current user, not only the button label.
        assertTrue(App.getCurrentUser().getSubscribeRooms().contains("r1004"));

        button.performClick();
        Backend.waitFor(() -> "订阅".contentEquals(button.getText()));
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
        assertFalse(App.getCurrentUser().getSubscribeRooms().contains("r1004"));
    }

    /** J28: "进入" opens the room's chat; a session in another room is ended first, after a confirmation. */
    @Test
    public void enterChat() throws Exception {
        Backend.login("13920002028");
        RoomActivity page = open(listed("r1003"));
        Backend.waitFor(() -> "主播小易".equals(text(page, R.id.room_tv_owner_name)));
        tap(page.findViewById(R.id.rl_room_enter));
        assertChatOpened(page, "r1003");

        // Starts listening in a different room, r1004, so that entering r1003 finds a session that
        // must end first.
        AgoraLivingClient.getInstance().joinLivingRoom(false, "r1004", null);
        Backend.waitFor(() -> AgoraLivingClient.getInstance().isListening);
        tap(page.findViewById(R.id.rl_room_enter));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您确定结束当前收听并进入该房间吗 ?",
                ((TextView) notice.findViewById(R.id.noticedialog_tv_text)).getText().toString());
        notice.findViewById(R.id.noticedialog_tv_right).performClick();
        Backend.waitFor(() -> !AgoraLivingClient.getInstance().isListening);
        assertEquals("您进入了新的房间，当前直播已被关闭", ShadowToast.getTextOfLatestToast());
        assertChatOpened(page, "r1003");
    }

    /** J29: a locked room asks for its 4-digit password once; the saved password is then tried silently. */
    @Test
    public void passwordProtectedRoom() throws Exception {
        Backend.login("13920002029");
        RoomActivity page = open(listed("r1002"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.room_iv_lock).getVisibility());
        tap(page.findViewById(R.id.rl_room_enter));
        // The dialog is waited for rather than read at once, since the page may show it after the
        // tap returns.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passdialog_et_password)).setText("1234");
        assertChatOpened(page, "r1002");
        assertFalse(dialog.isShowing());
        assertEquals("1234", App.getInstance().getSpUtils().getValue("r1002", ""));

        RoomActivity again = open(listed("r1002"));
        tap(again.findViewById(R.id.rl_room_enter));
        assertChatOpened(again, "r1002");
        // The latest dialog is still the first one, now dismissed, which shows the second entry
        // opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J30: the introduction row opens the full text, which a long press copies. */
    @Test
    public void fullIntroductionCopied() throws Exception {
        Backend.login("13920002030");
        CXRoom room = listed("r1001");
        RoomActivity page = open(room);
        assertEquals(room.getDetail(), text(page, R.id.roomlayout_tv_profile));
        tap(page.findViewById(R.id.roomlayout_rl_profile));
        Intent next = shadowOf(page).getNextStartedActivity();
        RoomProfileActivity profile = Robolectric.buildActivity(RoomProfileActivity.class, next).setup().get();
        TextView detail = profile.findViewById(R.id.roomprofile_tv_profile);
        assertEquals(room.getDetail(), detail.getText().toString());

        detail.performLongClick();
        // The long press shows a popup window, not a dialog, so it is found through the
        // application's shadow.
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.textmenu_tv_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(room.getDetail(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    /** J31: the QR row shows the room's code card; a long press on it brings the share dialog. */
    @Test
    public void qrCardAndShare() throws Exception {
        Backend.login("13920002031");
        RoomActivity page = open(listed("r1003"));
        tap(page.findViewById(R.id.roomlayout_rl_qrcode));
        ShadowActivity.IntentForResult card = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, card.requestCode);
        GenerateCodeActivity gen = Robolectric.buildActivity(GenerateCodeActivity.class, card.intent).setup().get();
        assertEquals("频道号:100003", text(gen, R.id.codegenerate_tv_id));
        assertEquals("团队管理交流", text(gen, R.id.codegenerate_etv_name));
        assertNotNull(((ImageView) gen.findViewById(R.id.codegenerate_iv_code)).getDrawable());

        // A long press on the card finishes it with RESULT_OK, which the page answers by showing a
        // ShareDialog.
        gen.findViewById(R.id.codegenerate_ll_content).performLongClick();
        assertTrue(gen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gen).getResultCode());
        shadowOf(page).receiveResult(card.intent, shadowOf(gen).getResultCode(), shadowOf(gen).getResultIntent());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertTrue(share.isShowing());
    }

    /** Recreated by the system (a rotation), the room page shows its room again. */
    @Test
    public void roomPageAfterRecreation() {
        Backend.login("13920002032");
        CXRoom room = listed("r1004");
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        bundle.putString("room_id", room.get_id());
        ActivityController<RoomActivity> page = Robolectric.buildActivity(
                RoomActivity.class, new Intent(mApp, RoomActivity.class).putExtras(bundle)).setup();
        // The first load must finish before recreating, so the check after recreation concerns the
        // restored page and not an unfinished first load.
        Backend.waitFor(() -> !text(page.get(), R.id.room_tv_owner_name).isEmpty());
        // recreate destroys the activity and builds a new instance from the same intent and saved
        // state; page.get() then returns the new instance, which loads its details again.
        page.recreate();
        Backend.waitFor(() -> "主播小易".equals(text(page.get(), R.id.room_tv_owner_name)));
        assertEquals("母婴好物分享", text(page.get(), R.id.tv_title));
    }

    /** The app's own check: a wrong room password says so and asks again with an empty field. */
    @Test
    public void checks() throws Exception {
        Backend.login("13920002099");
        RoomActivity page = open(listed("r1002"));
        tap(page.findViewById(R.id.rl_room_enter));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passdialog_et_password)).setText("0000");
        // A wrong password replaces the dialog with a new one rather than clearing the old one, so
        // the wait is for a different latest dialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals("密码验证失败", ShadowToast.getTextOfLatestToast());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, retry);
        assertTrue(retry.isShowing());
        assertEquals("", ((EditText) retry.findViewById(R.id.passdialog_et_password)).getText().toString());
        // No activity was started, so the wrong password did not open the chat.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** The room as the public list hands it over (no owner details yet); other tests add rooms, so all are read. */
    private static CXRoom listed(String id) {
        // The limit of 1000 fetches every room in one page because other tests create rooms too; a
        // room past a smaller limit would be reported as not listed.
        @SuppressWarnings("unchecked")
        List<CXRoom> rooms = (List<CXRoom>) Backend.call(new CXRGetRooms(1000, 0, 0, 2));
        for (CXRoom room : rooms) {
            if (room.get_id().equals(id)) {
                return room;
            }
        }
        throw new AssertionError("not listed: " + id);
    }

    /** Opens the room page as the lists do, and lets its details arrive. */
    private RoomActivity open(CXRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_key", room);
        bundle.putString("room_id", room.get_id());
        RoomActivity page = Robolectric.buildActivity(RoomActivity.class,
                new Intent(mApp, RoomActivity.class).putExtras(bundle)).setup().get();
        // Rooms from the list carry no owner details, so the owner name stays empty until the
        // page's own request fills it; returning earlier would hand tests a half-filled page.
        Backend.waitFor(() -> !text(page, R.id.room_tv_owner_name).isEmpty());
        return page;
    }

    private static void assertChatOpened(RoomActivity page, String roomId) {
        // One-element array so the lambda can keep the intent; getNextStartedActivity consumes it,
        // so it cannot be fetched a second time for the asserts.
        Intent[] chat = new Intent[1];
        Backend.waitFor(() -> (chat[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(ChatRoomActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(roomId, ((CXRoom) chat[0].getSerializableExtra("data_key")).get_id());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
