package com.telbenix.wec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32–J36: the settings of a room of my own (RoomSettingsActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {

    private static String sRoomId;

    @Before
    public void setUp() {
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
        OnlineParamsManager.hasCheck = false; // once per process: each test is a fresh app
        new OnlineParamsManager(RuntimeEnvironment.getApplication()).check();
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_token", "").length() > 0);
        RoomSettingsActivity settings = open();
        settings.findViewById(R.id.civ_room_setting).performClick();
        BottomSheetLayout sheet = settings.findViewById(R.id.bs_root);
        GridView tiles = (GridView) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        tiles.performItemClick(null, 1, 1); // 相册
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image()));
        Backend.waitFor(() -> "封面更改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fetch().getAvatar().startsWith(Backend.server().httpUrl() + "/files/"));
    }

    @Test
    public void renameRoom() {
        RoomSettingsActivity settings = open();
        edit(settings, R.id.rl_change_room_name, "一个超过十五个字的房间名字还要更长");
        Backend.waitFor(() -> "名字修改成功".equals(ShadowToast.getTextOfLatestToast()));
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
        lock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passdialog_et_password)).setText("4321");
        dialog.findViewById(R.id.passdialog_tv_sure).performClick();
        Backend.waitFor(lock::isEnabled);
        CXRoom room = fetch();
        assertTrue(room.isLocked());
        assertEquals("4321", room.getPassword());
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
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.modify_room_profile_et_editor)).setText(text);
        modify.findViewById(R.id.titlebar_btn_right_text).performClick();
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
