package com.telbenix.wec;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.content.Intent;

import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.RoomActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J58: recording the live session as a program. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private static final String OWNER = "13950003001";
    private static String sRoomId;

    @After
    public void tearDown() {
        Backend.endLive();
    }

    /** J58: "录制" while live: the timer runs; the bar ends it; once transcoded it is named, saved and published. */
    @Test
    public void recordProgram() throws Exception {
        String roomId = room();
        ChatRoomActivity chat = Backend.openChat(host("13950003011", roomId), roomId);
        goLive(chat);

        Dialog title = recordAndStop(chat);
        ((EditText) title.findViewById(R.id.edit_dialog_et)).setText("第一课");
        title.findViewById(R.id.edit_dialog_tv_sure).performClick(); // 保存并发布
        Backend.waitFor(() -> "已发布".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(title.isShowing());
        assertTrue(program(roomId, "第一课").isPublished());
    }

    /** The recording's checks: only a live room records, and a program needs a title. */
    @Test
    public void checks() throws Exception {
        String roomId = room();
        ChatRoomActivity chat = Backend.openChat(host("13950003012", roomId), roomId);
        plusPanel(chat, R.id.chat_menu_record);
        assertEquals("该房间未开始直播", ShadowToast.getTextOfLatestToast());

        goLive(chat);
        Dialog title = recordAndStop(chat);
        title.findViewById(R.id.edit_dialog_tv_sure).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(title.isShowing());
        ((EditText) title.findViewById(R.id.edit_dialog_et)).setText("草稿");
        title.findViewById(R.id.edit_dialog_tv_cancel).performClick(); // 保存
        Backend.waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(program(roomId, "草稿").isPublished());
    }

    /** Entering another room while recording: the stop fails (no network) and its waiting dialog closes; a retry ends it. */
    @Test
    public void failedStopClosesItsDialog() throws Exception {
        String roomId = room();
        ChatRoomActivity chat = Backend.openChat(host("13950003013", roomId), roomId);
        goLive(chat);
        plusPanel(chat, R.id.chat_menu_record);
        Backend.waitFor(() -> "开始录音成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent other = new Intent(chat, RoomActivity.class)
                .putExtra("data_key", Backend.room("r1001")).putExtra("room_id", "r1001");
        RoomActivity page =
                Robolectric.buildActivity(RoomActivity.class, other).setup().get();
        tap(page.findViewById(R.id.rl_room_enter));
        Dialog notice = ShadowDialog.getLatestDialog();
        Dialog[] waiting = new Dialog[1];
        Backend.offline(() -> {
            notice.findViewById(R.id.noticedialog_tv_right).performClick();
            waiting[0] = ShadowDialog.getLatestDialog();
        }, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("结束失败"));
        assertFalse(waiting[0].isShowing());

        tap(page.findViewById(R.id.rl_room_enter));
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        Backend.waitFor(() -> "转码上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AgoraBaseClient.getInstance().isRecording());
    }

    // ------------------------------------------------------------------ helpers

    /** The room of this file: the owner's, off the air when a test starts. */
    private static String room() {
        if (sRoomId == null) {
            Backend.user(OWNER, "房主");
            sRoomId = Backend.createRoom("录音测试房");
        }
        Backend.waitFor(() -> !Backend.room(sRoomId).isLiving());
        return sRoomId;
    }

    /** A host of the room: a new user whom the owner makes a manager; the current user. */
    private static CXUser host(String phone, String roomId) {
        return Backend.manager(phone, "主播子", roomId, OWNER);
    }

    /** The room's program of that name, as the room's list has it. */
    private static CXProgram program(String roomId, String name) {
        for (CXProgram program : Backend.room(roomId).getPrograms()) {
            if (name.equals(program.getName())) return program;
        }
        throw new AssertionError("no program " + name);
    }

    private static void goLive(ChatRoomActivity chat) {
        chat.findViewById(R.id.toolbox_tv_live_btn).performClick();
        Backend.waitFor(() -> "直播中".equals(text(chat, R.id.chat_tv_state)));
    }

    /** "录制", a second on the timer, then the bar's "结束录音": the dialog for the transcoded program's title. */
    private static Dialog recordAndStop(ChatRoomActivity chat) throws InterruptedException {
        plusPanel(chat, R.id.chat_menu_record);
        Backend.waitFor(() -> "开始录音成功".equals(ShadowToast.getTextOfLatestToast()));
        View bar = chat.findViewById(R.id.chat_rl_record);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Backend.waitFor(() -> "00 : 01".equals(text(chat, R.id.tv_record_time)));

        bar.performClick();
        Backend.choose("结束录音");
        Backend.waitFor(() -> "转码上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AgoraBaseClient.getInstance().isRecording());
        assertEquals(View.GONE, bar.getVisibility());
        Dialog title = ShadowDialog.getLatestDialog();
        assertEquals("请设置录音节目的标题", ((TextView) title.findViewById(R.id.edit_dialog_tv_title)).getText().toString());
        return title;
    }

    /** The "+" panel, then one of its buttons. */
    private static void plusPanel(ChatRoomActivity chat, int button) throws InterruptedException {
        tap(chat.findViewById(R.id.toolbox_btn_right_2));
        shadowOf(Looper.getMainLooper()).idle();
        tap(chat.findViewById(button));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ChatRoomActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }
}
