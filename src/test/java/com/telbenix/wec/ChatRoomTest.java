package com.telbenix.wec;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.room.CXRGetChatHistory;
import com.telbenix.wec.service.managers.ConnectManager;
import com.telbenix.wec.service.managers.OperationTime;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.customview.PPTViewPager;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.chat.bean.Message;
import com.telbenix.wec.ui.customview.chat.widget.ChatRecordLayout;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43–J50: the chat room. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    private static final String ADMIN = "13950000001";
    private static String sRoomId, sLiveRoomId;

    @After
    public void tearDown() throws Exception {
        Backend.hangUp();
        Backend.endLive();
    }

    /** J43: the room is re-checked, its last messages and slides show, and a live room is listened to. */
    @Test
    public void openChat() throws Exception {
        String roomId = liveRoom();
        ChatRoomActivity chat = Backend.openChat(me("13950000011"), roomId);
        Backend.waitFor(() -> "收听中".equals(text(chat, R.id.chat_tv_state)));
        assertEquals("开播房", text(chat, R.id.titlebar_tv_title_name));
        assertEquals("大家好", content(chat, 0));
        assertEquals(2, ((PPTViewPager) chat.findViewById(R.id.chat_vp_ppt)).getPptCount());
    }

    /** J44: a text typed and sent reaches everyone in the room. */
    @Test
    public void sendText() throws Exception {
        BlockingConnection phone = Backend.phone(admin(), room());
        CXUser me = me("13950000012");
        ChatRoomActivity chat = Backend.openChat(me, room());

        type(chat, "老师好");
        tap(chat.findViewById(R.id.toolbox_btn_send));
        JSONObject heard = Backend.heard(phone);
        assertEquals(0, heard.getInt("type"));
        assertEquals("老师好", heard.getString("content"));
        assertEquals(me.get_id(), heard.getString("user"));
        Backend.waitFor(() -> last(chat).getState() == 1);
        assertEquals("", text(chat, R.id.toolbox_et_message));
    }

    /** J45: a message that failed while the line was down is sent again from its red icon. */
    @Test
    public void resendFailed() throws Exception {
        BlockingConnection phone = Backend.phone(admin(), room());
        CXUser me = me("13950000013");
        ChatRoomActivity chat = Backend.openChat(me, room());
        BlockingConnection elsewhere = sameAccountElsewhere(me); // the line drops
        Backend.waitFor(() -> !ConnectManager.getInstance().isConnected());

        type(chat, "断线时说的话");
        tap(chat.findViewById(R.id.toolbox_btn_send));
        Backend.waitFor(() -> last(chat).getState() == 2);
        int rows = chat.datas.size();
        View fail = row(chat, rows - 1).findViewById(R.id.chat_item_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());

        elsewhere.disconnect();
        Thread.sleep(Math.max(0, OperationTime.connectSuccessTime + 8000 - System.currentTimeMillis()));
        fail.performClick();
        // after five refused reconnects the app waits 7.5 s before it connects again
        assertEquals("断线时说的话", Backend.heardWithin(phone, 20).getString("content"));
        Backend.waitFor(() -> last(chat).getState() == 1);
        assertEquals(rows, chat.datas.size());
        assertEquals("断线时说的话", content(chat, rows - 1));
    }

    /** J46: others' messages arrive live; scrolled up, an unread badge shows and leads to the newest. */
    @Test
    public void receiveLive() throws Exception {
        CXUser admin = admin();
        BlockingConnection phone = Backend.phone(admin, room());
        ChatRoomActivity chat = open("13950000014");
        ListView list = list(chat);
        list.setSelection(0); // scrolled up
        shadowOf(Looper.getMainLooper()).idle();

        Backend.say(phone, admin, room(), 0, "新来的消息");
        Backend.waitFor(() -> chat.datas.size() == 31);
        assertEquals("新来的消息", content(chat, 30));
        View badge = chat.findViewById(R.id.chat_room_get_message_tip_content);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1 条未读", text(chat, R.id.chat_room_get_message_tip));
        tap(badge);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, list.getLastVisiblePosition());
    }

    /** J47: pulling down loads older messages, 30 at a time, until there are none. */
    @Test
    public void olderMessages() throws Exception {
        ChatRoomActivity chat = open("13950000015");
        assertEquals(30, chat.datas.size());

        pull(chat);
        Backend.waitFor(() -> "消息1".equals(content(chat, 0)));
        assertTrue(chat.datas.size() > 30);
        pull(chat);
        Backend.waitFor(() -> "已无更多聊天记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J48: a long press on a message offers "复制", which copies its text. */
    @Test
    public void copyMessage() throws Exception {
        ChatRoomActivity chat = open("13950000016");
        row(chat, 0).findViewById(R.id.chat_item_layout_content).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textmenu_tv_item).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content(chat, 0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** J49: a long press on a sender's avatar puts "@name " into the box. */
    @Test
    public void mentionSender() throws Exception {
        ChatRoomActivity chat = open("13950000017");
        type(chat, "请问");
        row(chat, 0).findViewById(R.id.chat_item_avatar).performLongClick(); // one of the admin's
        assertEquals("请问@主讲甲 ", text(chat, R.id.toolbox_et_message));
    }

    /** J50: the emoji panel puts an emoji in the box; its delete key takes out one emoji or one character. */
    @Test
    public void emojiPanel() throws Exception {
        ChatRoomActivity chat = open("13950000018");
        type(chat, "好");
        tap(chat.findViewById(R.id.toolbox_btn_right_1));
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = emojiPage(chat);
        emojis.performItemClick(null, 0, 0);
        assertEquals("好\uD83D\uDC4D", text(chat, R.id.toolbox_et_message));
        emojis.performItemClick(null, 27, 27);
        assertEquals("好", text(chat, R.id.toolbox_et_message));
        emojis.performItemClick(null, 27, 27);
        assertEquals("", text(chat, R.id.toolbox_et_message));
    }

    /** J50: with the "+" panel open, the emoji button shows the emojis, and "+" its panel again. */
    @Test
    public void switchPanels() throws Exception {
        ChatRoomActivity chat = open("13950000061");
        for (int button : new int[]{R.id.toolbox_btn_right_2, R.id.toolbox_btn_right_1, R.id.toolbox_btn_right_2}) {
            chat.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, chat.findViewById(R.id.toolbox_layout_face).getVisibility());
    }

    /** The chat's own checks: empty, too long, muted, mentioning oneself or the same person twice. */
    @Test
    public void checks() throws Exception {
        String roomId = liveRoom(); // muted below
        CXUser admin = admin();
        BlockingConnection phone = Backend.phone(admin, roomId);
        ChatRoomActivity chat = Backend.openChat(me("13950000019"), roomId);

        Thread.sleep(510);
        ((EditText) chat.findViewById(R.id.toolbox_et_message)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
        type(chat, new String(new char[2005]).replace('\0', '字'));
        tap(chat.findViewById(R.id.toolbox_btn_send));
        assertEquals("字数上限为2000，超过字数5", ShadowToast.getTextOfLatestToast());

        type(chat, "我来了");
        tap(chat.findViewById(R.id.toolbox_btn_send));
        row(chat, chat.datas.size() - 1).findViewById(R.id.chat_item_avatar).performLongClick();
        assertEquals("您不能@自己", ShadowToast.getTextOfLatestToast());
        row(chat, 0).findViewById(R.id.chat_item_avatar).performLongClick();
        row(chat, 0).findViewById(R.id.chat_item_avatar).performLongClick();
        assertEquals("您已经成功@Ta", ShadowToast.getTextOfLatestToast());

        Backend.say(phone, admin, roomId, 40, "");
        Backend.waitFor(() -> "禁言中".equals(text(chat, R.id.toolbox_tv_editor_mask)));
        tap(chat.findViewById(R.id.toolbox_btn_send));
        assertEquals("禁言状态下不能发送消息", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** The app's user: a new one in each test, so that no two tests' broker sessions share a client id. */
    private static CXUser me(String phone) {
        return Backend.user(phone, "学员乙");
    }

    /** The other room: the admin's, where the admin has said "大家好", put up two slides and is live. */
    private static String liveRoom() throws Exception {
        if (sLiveRoomId == null) {
            CXUser admin = admin();
            String roomId = Backend.createRoom("开播房");
            BlockingConnection phone = Backend.phone(admin, roomId);
            Backend.say(phone, admin, roomId, 0, "大家好");
            Backend.say(phone, admin, roomId, 10, "http://cdn.example/1.png|http://cdn.example/2.png");
            Backend.say(phone, admin, roomId, 20, "");
            Backend.waitFor(() -> Backend.room(roomId).isLiving());
            phone.disconnect();
            sLiveRoomId = roomId;
        }
        return sLiveRoomId;
    }

    /** The app of a new user (of that phone) in the room of this file. */
    private static ChatRoomActivity open(String phone) throws Exception {
        String roomId = room(); // made first: the app's user is the last to log in
        ChatRoomActivity chat = Backend.openChat(me(phone), roomId);
        Backend.waitFor(() -> !chat.datas.isEmpty()); // the history comes after the room
        return chat;
    }

    private static CXUser admin() {
        return Backend.user(ADMIN, "主讲甲");
    }

    /** The room of this file, made once: the admin's, where the admin has said "消息1" … "消息35". */
    private static String room() throws Exception {
        if (sRoomId == null) {
            CXUser admin = admin();
            String roomId = Backend.createRoom("聊天测试房");
            BlockingConnection phone = Backend.phone(admin, roomId);
            for (int i = 1; i <= 35; i++) Backend.say(phone, admin, roomId, 0, "消息" + i);
            CXRoom room = Backend.room(roomId);
            Backend.waitFor(() -> ((List<?>) Backend.call(new CXRGetChatHistory(room, 50))).size() == 35);
            phone.disconnect();
            sRoomId = roomId;
        }
        return sRoomId;
    }

    /** The user's account signing in on another phone, which takes over the broker session. */
    private static BlockingConnection sameAccountElsewhere(CXUser user) throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setHost(Backend.server().mqttUrl());
        mqtt.setClientId(user.get_id());
        mqtt.setReconnectAttemptsMax(0);
        BlockingConnection connection = mqtt.blockingConnection();
        connection.connect();
        return connection;
    }

    /** Text typed into the box, the cursor after it. */
    private static void type(ChatRoomActivity chat, String text) {
        EditText box = chat.findViewById(R.id.toolbox_et_message);
        box.setText(text);
        box.setSelection(text.length());
    }

    /** A row of the message list as the list shows it. */
    private static View row(ChatRoomActivity chat, int position) {
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    private static ListView list(ChatRoomActivity chat) {
        return ((ChatRecordLayout) chat.findViewById(R.id.chat_listview_records)).getListview();
    }

    private static Message last(ChatRoomActivity chat) {
        return chat.datas.get(chat.datas.size() - 1);
    }

    private static String content(ChatRoomActivity chat, int position) {
        Message message = chat.datas.get(position);
        return ((ChatTextMessage) message).getContent();
    }

    /** A finger dragging the message list down from its top. */
    private static void pull(ChatRoomActivity chat) {
        View layout = chat.findViewById(R.id.chat_listview_records);
        list(chat).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private static GridView emojiPage(ChatRoomActivity chat) {
        ViewPager pages = chat.findViewById(R.id.frag_pager_face);
        return (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
    }

    private static String text(ChatRoomActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }
}
