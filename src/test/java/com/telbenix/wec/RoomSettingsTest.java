/*
 * Drives RoomSettingsActivity for one room that this class creates once and keeps in sRoomId, with
 * the owner logged in before every test. Each test opens the page with a freshly fetched copy of
 * the room, acts on its rows and switches, then calls fetch again to check what the server saved.
 * ModifyActivity and the crop activity are not launched by Robolectric, so edit and the cover
 * tests build or answer them by hand through receiveResult. offline runs a step with the server
 * unreachable and expects exactly one failure toast, after which the switch or label must show the
 * old state.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.request.room.CXRSetRoomPassword;
import com.telbenix.wec.ui.activity.ModifyActivity;
import com.telbenix.wec.ui.activity.RoomSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32–J36: the settings of a room of my own (RoomSettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {

    /**
     * Set by the first setUp that finds it null; later tests reuse the same room, so a test that
     * changes shared state, such as the lock, must undo it.
     */
    private static String sRoomId;

    @Before
    public void setUp() {
        // The login comes before the null check so that the room is created by this user, and so
        // that every test acts as that same user.
        Backend.login("13930000001");
        if (sRoomId == null) {
            CXRoom room = new CXRoom();
            room.setName("设置测试房");
            room.setType(1);
            room.setDetail("旧简介");
            sRoomId = ((CXRoom) Backend.call(new CXRRoomCreateRequest(room))).get_id();
        }
    }

    /** The qiniu client's okhttp 3.2 finds its trust manager on the JDK's TLS here, not on Robolectric's Conscrypt. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void changeCover() throws Exception {
        // check fills the qiniu_token preference that the cover upload needs; the wait below holds
        // the test until it is present.
        OnlineParamsManager.hasCheck = false; // once per process: each test is a fresh app
        new OnlineParamsManager(RuntimeEnvironment.getApplication()).check();
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_token", "").length() > 0);
        RoomSettingsActivity settings = open();
        Backend.pickFromGallery(settings, R.id.civ_room_setting, image());
        Backend.waitFor(() -> "封面更改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new cover must be stored under this test server's /files/ path.
        assertTrue(fetch().getAvatar().startsWith(Backend.server().httpUrl() + "/files/"));
    }

    @Test
    public void renameRoom() {
        RoomSettingsActivity settings = open();
        edit(settings, R.id.rl_change_room_name, "一个超过十五个字的房间名字还要更长");
        Backend.waitFor(() -> "名字修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The typed name has 17 characters and the saved one is its first 15, so the page cuts
        // names to 15 characters.
        assertEquals("一个超过十五个字的房间名字还要", fetch().getName());
    }

    @Test
    public void editIntroduction() {
        RoomSettingsActivity settings = open();
        edit(settings, R.id.rl_change_room_brief, "新的房间简介");
        Backend.waitFor(() -> "简介修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新的房间简介", fetch().getDetail());
    }

    @Test
    public void lockAndUnlock() {
        RoomSettingsActivity settings = open();
        Switch lock = settings.findViewById(R.id.ss_room_password_switch);
        // Turning the lock on opens the password dialog; the test takes the switch becoming
        // enabled again as the sign that the request has finished.
        lock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passdialog_et_password)).setText("4321");
        dialog.findViewById(R.id.passdialog_tv_sure).performClick();
        Backend.waitFor(lock::isEnabled);
        CXRoom room = fetch();
        assertTrue(room.isLocked());
        assertEquals("4321", room.getPassword());
        // Turning the lock off asks for no password, so no dialog is filled here.
        lock.performClick();
        Backend.waitFor(lock::isEnabled);
        assertFalse(fetch().isLocked());
    }

    @Test
    public void pinAndUnpin() {
        RoomSettingsActivity settings = open();
        Switch pin = settings.findViewById(R.id.ss_pin_top_switch);
        pin.performClick();
        Backend.waitFor(pin::isEnabled);
        // The pin is checked on the cached current user's sticky rooms, not on the room itself.
        assertTrue(App.getCurrentUser().getStickyRooms().contains(sRoomId));
        pin.performClick();
        Backend.waitFor(pin::isEnabled);
        assertFalse(App.getCurrentUser().getStickyRooms().contains(sRoomId));
    }

    @Test
    public void checks() {
        RoomSettingsActivity settings = open();
        settings.findViewById(R.id.ss_room_password_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passdialog_et_password)).setText("123");
        dialog.findViewById(R.id.passdialog_tv_sure).performClick();
        Backend.waitFor(() -> "请输入四位数密码".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The fallback crop of a picked image, and the next cover after it, which is cropped again. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void coverAfterFailedCrop() throws Exception {
        OnlineParamsManager.hasCheck = false;
        new OnlineParamsManager(RuntimeEnvironment.getApplication()).check();
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_token", "").length() > 0);
        RoomSettingsActivity settings = open();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unread.png"); // not there yet
        // The file is removed so the gallery answer points at nothing and the first crop fails,
        // leading to the fallback crop checked next.
        file.delete();
        Backend.pickFromGallery(settings, R.id.civ_room_setting, Uri.fromFile(file));
        Backend.waitFor(() -> "系统裁剪出现异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The fallback crop is started for a result with the picked file's Uri as its data.
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(file), crop.getData());
        try (FileOutputStream out = new FileOutputStream(file)) { // the cropper writes its output there
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent; the page is expected to read the cropped image from
        // the file written above.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
        Backend.waitFor(() -> "封面更改成功".equals(ShadowToast.getTextOfLatestToast()));

        // The toast count is taken first, so the success toast from the first upload cannot
        // satisfy the wait for the second.
        int toasts = ShadowToast.shownToastCount();
        Backend.pickFromGallery(settings, R.id.civ_room_setting, image());
        Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts && "封面更改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored cover is read back from its URL and must be 256 pixels wide, not the 400 of
        // the picked image.
        try (InputStream in = new URL(fetch().getAvatar()).openStream()) {
            assertEquals(256, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void pinFailsOffline() {
        RoomSettingsActivity settings = open();
        Switch pin = settings.findViewById(R.id.ss_pin_top_switch);
        offline(() -> pin.performClick(), "置顶失败");
        // After the failure the switch is back off.
        assertFalse(pin.isChecked());
    }

    @Test
    public void subscribeFailsOffline() {
        // A second user logs in, so the subscribe switch is used by someone other than the room's
        // creator.
        Backend.login("13930000002");
        RoomSettingsActivity settings = open();
        Switch subscribe = settings.findViewById(R.id.ss_subscribe_switch);
        offline(() -> subscribe.performClick(), "订阅失败");
        assertFalse(subscribe.isChecked());
    }

    @Test
    public void unlockFailsOffline() {
        // The room is locked through the request directly, so the page opens with the lock switch
        // on.
        Backend.call(new CXRSetRoomPassword(sRoomId, true, "5678"));
        RoomSettingsActivity settings = open();
        Switch lock = settings.findViewById(R.id.ss_room_password_switch);
        offline(() -> lock.performClick(), "取消密码失败");
        assertTrue(lock.isChecked());
        // No dialog appeared: turning the lock off asks for no password.
        assertNull(ShadowDialog.getLatestDialog());
        // Unlocks the shared room again so later tests find it unlocked.
        Backend.call(new CXRSetRoomPassword(sRoomId, false, null));
    }

    @Test
    public void renameFailsOffline() {
        RoomSettingsActivity settings = open();
        String name = fetch().getName();
        offline(() -> edit(settings, R.id.rl_change_room_name, "离线时的名字"), "名字修改失败");
        // The label keeps the name read before the failed rename.
        assertEquals(name, ((TextView) settings.findViewById(R.id.tv_room_name)).getText().toString());
    }

    @Test
    public void briefFailsOffline() {
        RoomSettingsActivity settings = open();
        String brief = fetch().getDetail();
        offline(() -> edit(settings, R.id.rl_change_room_brief, "离线时的简介"), "简介修改失败");
        assertEquals(brief, ((TextView) settings.findViewById(R.id.tv_room_brief)).getText().toString());
    }

    /** Does the step with the server out of reach, waits for the one failure toast and half a second more, then reaches it again. */
    private static void offline(Runnable step, String failure) {
        // end[0] holds the deadline; zero means the failure toast has not appeared yet.
        long[] end = new long[1];
        Backend.offline(step, () -> {
            if (end[0] == 0 && failure.equals(ShadowToast.getTextOfLatestToast())) end[0] = System.currentTimeMillis() + 500;
            return end[0] != 0 && System.currentTimeMillis() > end[0];
        });
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        // ShadowToast counts every toast shown in this test, so 1 means the failure was reported
        // once and nothing else was toasted.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The avatar row, the sheet's 相册 tile, and the gallery's answer. */
    private static RoomSettingsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomSettingsActivity.class)
                .putExtra("data_key", fetch());
        return Robolectric.buildActivity(RoomSettingsActivity.class, intent).setup().get();
    }

    private static CXRoom fetch() {
        return (CXRoom) Backend.call(new CXRGetRoomInfo(sRoomId));
    }

    /** Taps a row that opens ModifyActivity, types the text there, confirms and hands the result back. */
    private static void edit(RoomSettingsActivity settings, int row, String text) {
        settings.findViewById(row).performClick();
        // The row starts ModifyActivity for a result; that intent is kept so the result can be
        // routed back under the same request.
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.modify_room_profile_et_editor)).setText(text);
        modify.findViewById(R.id.titlebar_btn_right_text).performClick();
        // Hands ModifyActivity's result code and intent back to the settings page, which then
        // sends the change to the server.
        shadowOf(settings).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }

    private static Uri image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
