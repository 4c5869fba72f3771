package com.telbenix.wec;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.room.CXRRoomRole;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.customview.chat.bean.Message;
import com.telbenix.wec.ui.event.BaseEvent;

import org.fusesource.mqtt.client.BlockingConnection;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J51–J54, J59, J60: live voice in the chat room. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    // the app runs as a host (a manager) or a fan, a new one in each test; phones are of the aide
    // (a manager) and the ear, who never run the app: no two broker sessions share a client id
    private static final String OWNER = "13950001001";
    private static final String AIDE = "13950001003";
    private static final String EAR = "13950001004";
    private static String sStudio, sOnAir;

    @After
    public void tearDown() throws Exception {
        Backend.hangUp();
        Backend.endLive();
    }

    /** J51: the admin taps "点击开始直播": the voice is on air and the room's listeners are told. */
    @Test
    public void startBroadcast() throws Exception {
        String roomId = studio();
        BlockingConnection ear = earPhone(roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950001011", roomId), roomId);

        goLive(chat);
        assertEquals("现在您的小黑板将和听众同步滑动", ShadowToast.getTextOfLatestToast());
        assertEquals("直播中", text(chat, R.id.toolbox_tv_live_btn));
        Backend.heard(ear, 20);
        Backend.waitFor(() -> Backend.room(roomId).isLiving());
    }

    /** J52: tapping "直播中" ends the broadcast and the listeners are told. */
    @Test
    public void stopBroadcast() throws Exception {
        String roomId = studio();
        BlockingConnection ear = earPhone(roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950001012", roomId), roomId);
        goLive(chat);

        chat.findViewById(R.id.toolbox_tv_live_btn).performClick();
        Backend.waitFor(() -> "直播已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AgoraLivingClient.getInstance().isLiving);
        assertEquals("点击开始直播", text(chat, R.id.toolbox_tv_live_btn));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_tv_state).getVisibility());
        Backend.heard(ear, 20);
        Backend.heard(ear, 21);
        Backend.waitFor(() -> !Backend.room(roomId).isLiving());
    }

    /** J53: a listener hears the live room, and "重连" leaves the audio and joins it again. */
    @Test
    public void listenAndReconnect() throws Exception {
        String roomId = onAir();
        ChatRoomActivity chat = Backend.openChat(fan("13950001013"), roomId);
        Backend.waitFor(() -> "收听中".equals(text(chat, R.id.chat_tv_state)));

        Events audio = new Events();
        EventBus.getDefault().register(audio);
        topMenu(chat, R.id.chat_room_pop_top_reconnect);
        Backend.waitFor(() -> audio.changes.size() == 2 && AgoraLivingClient.getInstance().isListening);
        EventBus.getDefault().unregister(audio);
        assertEquals("收听中", text(chat, R.id.chat_tv_state));
    }

    /** J54: "发言" in the "+" panel mutes everyone, and a second tap lets them speak again. */
    @Test
    public void muteEveryone() throws Exception {
        String roomId = studio();
        BlockingConnection ear = earPhone(roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950001015", roomId), roomId);
        tap(chat.findViewById(R.id.toolbox_btn_right_2));
        shadowOf(Looper.getMainLooper()).idle();

        tap(chat.findViewById(R.id.chat_menu_speak));
        Backend.heard(ear, 40);
        Backend.waitFor(() -> systemRows(chat, 0).contains("主播丙 开启了 全体禁言") && Backend.room(roomId).isSilent());
        tap(chat.findViewById(R.id.chat_menu_speak));
        Backend.heard(ear, 41);
        Backend.waitFor(() -> systemRows(chat, 0).contains("主播丙 取消了 全体禁言") && !Backend.room(roomId).isSilent());
    }

    /** J59: "重置" (after a confirmation) resets the room's live state and takes everyone off the air. */
    @Test
    public void resetLiveState() throws Exception {
        String roomId = studio();
        BlockingConnection ear = earPhone(roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950001016", roomId), roomId);
        goLive(chat);

        topMenu(chat, R.id.chat_room_pop_top_reset);
        assertEquals("直播中管理员将会关闭直播\n确认操作?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        Backend.waitFor(() -> "直播已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AgoraLivingClient.getInstance().isLiving);
        Backend.heard(ear, 20);
        Backend.heard(ear, 22);
        Backend.waitFor(() -> !Backend.room(roomId).isLiving());
    }

    /** J60: what others do to the room shows here: slides, live, mute, blacklist, managers. */
    @Test
    public void othersControlTheRoom() throws Exception {
        String roomId = studio();
        BlockingConnection aide = aidePhone(roomId);
        CXUser aideUser = aide();
        CXUser me = fan("13950001017");
        ChatRoomActivity chat = Backend.openChat(me, roomId);

        hear(chat, aide, aideUser, roomId, 10, "http://cdn.example/a.png|http://cdn.example/b.png", "管理员添加了 2 张新的幻灯片");
        hear(chat, aide, aideUser, roomId, 20, "", "助教庚 开启了直播");
        Backend.waitFor(() -> "收听中".equals(text(chat, R.id.chat_tv_state)));
        hear(chat, aide, aideUser, roomId, 40, "", "助教庚 开启了 全体禁言");
        assertEquals("禁言中", text(chat, R.id.toolbox_tv_editor_mask));
        hear(chat, aide, aideUser, roomId, 41, "", "助教庚 取消了 全体禁言");
        assertEquals(View.GONE, chat.findViewById(R.id.toolbox_tv_editor_mask).getVisibility());
        hear(chat, aide, aideUser, roomId, 50, me.get_id(), "您已被 助教庚 禁言");
        assertFalse(chat.findViewById(R.id.toolbox_et_message).isEnabled());
        hear(chat, aide, aideUser, roomId, 51, me.get_id(), "您已被 助教庚 取消禁言");
        assertTrue(chat.findViewById(R.id.toolbox_et_message).isEnabled());
        hear(chat, aide, aideUser, roomId, 60, me.get_id(), "您已被设为管理员");
        // the line is written before the admin tools are put up, on the main thread
        Backend.waitFor(() -> chat.findViewById(R.id.toolbox_btn_left).getVisibility() == View.VISIBLE);
        hear(chat, aide, aideUser, roomId, 61, me.get_id(), "您已经被取消管理员资格");
        hear(chat, aide, aideUser, roomId, 21, "", "助教庚 关闭了直播");
        Backend.waitFor(() -> !AgoraLivingClient.getInstance().isListening);
    }

    /** The live checks: a room already live (the aide's voice) cannot be opened a second time. */
    @Test
    public void checks() throws Exception {
        String roomId = onAir();
        ChatRoomActivity chat = Backend.openChat(host("13950001018", roomId), roomId);

        chat.findViewById(R.id.toolbox_tv_live_btn).performClick();
        assertEquals("该房间正在直播中", ShadowToast.getTextOfLatestToast());
        assertFalse(AgoraLivingClient.getInstance().isLiving);
    }

    // ------------------------------------------------------------------ helpers

    /** The live-state changes the app posts (BaseEvent 2: joined or left the audio). */
    public static class Events {
        final List<Object> changes = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            if (event.getType() == 2) changes.add(event.getArg0());
        }
    }

    private static CXUser aide() {
        return Backend.user(AIDE, "助教庚");
    }

    /** The room of most tests here: the owner's, the aide its manager; off the air when a test starts. */
    private static String studio() {
        if (sStudio == null) {
            sStudio = ownersRoom("直播测试房");
        }
        Backend.waitFor(() -> !Backend.room(sStudio).isLiving());
        return sStudio;
    }

    /** A room on the air: the aide's voice is in it. */
    private static String onAir() throws Exception {
        if (sOnAir == null) {
            String roomId = ownersRoom("收听测试房");
            BlockingConnection phone = Backend.phone(aide(), roomId);
            Backend.say(phone, aide(), roomId, 20, "");
            Backend.waitFor(() -> Backend.room(roomId).isLiving());
            phone.disconnect();
            sOnAir = roomId;
        }
        return sOnAir;
    }

    /** A new room of the owner's, the aide its manager. */
    private static String ownersRoom(String name) {
        String aideId = aide().get_id();
        Backend.user(OWNER, "房主");
        String roomId = Backend.createRoom(name);
        Backend.call(new CXRRoomRole(roomId, aideId, 1));
        return roomId;
    }

    /** A host of the room: a new user whom the owner makes a manager; the current user. */
    private static CXUser host(String phone, String roomId) {
        return Backend.manager(phone, "主播丙", roomId, OWNER);
    }

    private static CXUser fan(String phone) {
        return Backend.user(phone, "听众丁");
    }

    private BlockingConnection earPhone(String roomId) throws Exception {
        return Backend.phone(Backend.user(EAR, "听友壬"), roomId);
    }

    private BlockingConnection aidePhone(String roomId) throws Exception {
        return Backend.phone(aide(), roomId);
    }

    /** The admin's tap on the live button, and the voice on air. */
    private static void goLive(ChatRoomActivity chat) {
        chat.findViewById(R.id.toolbox_tv_live_btn).performClick();
        Backend.waitFor(() -> "直播中".equals(text(chat, R.id.chat_tv_state)));
        assertTrue(AgoraLivingClient.getInstance().isLiving);
    }

    /** The top-right button, then an entry of its menu. */
    private static void topMenu(ChatRoomActivity chat, int item) throws InterruptedException {
        chat.findViewById(R.id.titlebar_transitionview_right_add).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Another's message on the room's topic, and the line it adds to the chat. */
    private static void hear(ChatRoomActivity chat, BlockingConnection phone, CXUser from, String roomId,
                             int type, String content, String row) throws Exception {
        int before = chat.datas.size();
        Backend.say(phone, from, roomId, type, content);
        Backend.waitFor(() -> systemRows(chat, before).contains(row));
    }

    /** The system lines of the chat from that row on. */
    private static List<String> systemRows(ChatRoomActivity chat, int from) {
        List<String> rows = new ArrayList<>();
        for (Message message : chat.datas.subList(from, chat.datas.size())) {
            if (message.isSystemMessage()) rows.add(message.getSystemContent());
        }
        return rows;
    }

    private static String text(ChatRoomActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }
}
