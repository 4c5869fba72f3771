package com.telbenix.wec;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.request.room.CXRRoomRole;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.customview.PPTViewPager;
import com.telbenix.wec.ui.customview.imagepicker.GalleryActivity;
import com.telbenix.wec.ui.fragment.FullScreenImageFragment;
import com.telbenix.wec.ui.fragment.ImageFragment;
import com.telbenix.wec.utils.PptViewShowUtil;

import org.fusesource.mqtt.client.BlockingConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import static com.telbenix.wec.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J55–J57: the slides of the chat room. */
@RunWith(RobolectricTestRunner.class)
public class SlidesTest {

    // the app runs as a host (a manager) or a fan, a new one in each test; phones are of the aide
    // (a manager) and the ear, who never run the app: no two broker sessions share a client id
    private static final String OWNER = "13950002001";
    private static final String AIDE = "13950002003";
    private static final String EAR = "13950002004";
    private static final String A = "http://cdn.example/a.png", B = "http://cdn.example/b.png", C = "http://cdn.example/c.png";
    private static String sRoomId;

    @After
    public void tearDown() throws Exception {
        Backend.hangUp();
        Backend.endLive();
    }

    /**
     * J55: "课件" picks photos in the gallery; they are uploaded and every participant gets the new
     * slides. The qiniu client's okhttp 3.2 finds its trust manager on the JDK's TLS here, not on
     * Robolectric's Conscrypt.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void uploadSlides() throws Exception {
        String roomId = slidesRoom("");
        BlockingConnection ear = Backend.phone(ear(), roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950002011", roomId), roomId);
        OnlineParamsManager.hasCheck = false; // once per process, at the start: the upload token
        new OnlineParamsManager(chat).check();
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_url", "").length() > 0);

        photo("P1.png");
        photo("P2.png");
        plusPanel(chat, R.id.chat_menu_images);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        pickPhotos(gallery, 2);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        Backend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String[] urls = Backend.heard(ear, 10).getString("content").split("\\|");
        assertEquals(2, urls.length);
        assertEquals(200, ((HttpURLConnection) new URL(urls[0]).openConnection()).getResponseCode());
        Backend.waitFor(() -> slides(chat).getPptCount() == 2 && Backend.room(roomId).getPpt().size() == 2);
    }

    /** J56 (as the admin): a tapped slide can be deleted or all cleared; live, the admin's swipe moves everyone's slides. */
    @Test
    public void deleteClearAndPresent() throws Exception {
        String roomId = slidesRoom(A + "|" + B + "|" + C);
        BlockingConnection ear = Backend.phone(ear(), roomId);
        ChatRoomActivity chat = Backend.openChat(host("13950002012", roomId), roomId);

        chat.findViewById(R.id.toolbox_tv_live_btn).performClick();
        Backend.waitFor(() -> "直播中".equals(text(chat, R.id.chat_tv_state)));
        Backend.heard(ear, 20);
        slides(chat).setCurrentItem(1); // the admin's swipe
        assertEquals(B, Backend.heard(ear, 12).getString("content"));

        tapSlide(chat, 1);
        Backend.choose("删 除");
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && slides(chat).getPptCount() == 2);
        assertEquals(A + "|" + C, Backend.heard(ear, 11).getString("content"));
        tapSlide(chat, 0);
        Backend.choose("清 空");
        assertEquals("您确定清空幻灯片吗 ?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        assertEquals("", Backend.heard(ear, 11).getString("content"));
        Backend.waitFor(() -> slides(chat).getPptCount() == 0 && Backend.room(roomId).getPpt().isEmpty());
    }

    /** J56 (as a listener): a tapped slide shows full screen, and the slides follow the presenter's. */
    @Test
    public void viewAndFollowSlides() throws Exception {
        String roomId = slidesRoom(A + "|" + B + "|" + C);
        BlockingConnection aide = Backend.phone(aide(), roomId);
        CXUser aideUser = aide();
        ChatRoomActivity chat = Backend.openChat(fan("13950002013"), roomId);

        tapSlide(chat, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.check_keyboard_layout) instanceof FullScreenImageFragment);
        chat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.check_keyboard_layout) == null);

        Backend.say(aide, aideUser, roomId, 12, C);
        Backend.waitFor(() -> slides(chat).getCurrentItem() == 2);
    }

    /** J57: "课件开关" hides or shows the slides, and the room remembers it. */
    @Test
    public void toggleSlides() throws Exception {
        String roomId = slidesRoom(A + "|" + B);
        ChatRoomActivity chat = Backend.openChat(fan("13950002014"), roomId);
        assertTrue(board(chat) > 0);

        toggle(chat);
        assertEquals(0, board(chat));
        ChatRoomActivity again = Backend.enterChat(roomId); // left, and entered again
        assertEquals(0, board(again));
        toggle(again);
        assertTrue(board(again) > 0);
    }

    /** The slides' check: no more than 25. */
    @Test
    public void checks() throws Exception {
        StringBuilder many = new StringBuilder(A);
        for (int i = 1; i < 26; i++) many.append("|http://cdn.example/").append(i).append(".png");
        String roomId = slidesRoom(many.toString());
        ChatRoomActivity chat = Backend.openChat(host("13950002015", roomId), roomId);
        plusPanel(chat, R.id.chat_menu_images);
        assertEquals("PPT数目过多,请删除后再添加", ShadowToast.getTextOfLatestToast());
    }

    /** A slides message that comes after the back button has left the chat, before it is destroyed, is let be. */
    @Test
    public void slidesAfterLeaving() throws Exception {
        String roomId = slidesRoom(A + "|" + B);
        ChatRoomActivity chat = Backend.openChat(fan("13950002016"), roomId);
        chat.onBackPressed();
        assertTrue(chat.onIMReceive(new JSONObject().put("type", 12).put("content", B)));
    }

    /** Entered from the status bar, and the room's second request fails: the slides are there still. */
    @Test
    public void fromTheStatusBarOffline() throws Exception {
        String roomId = slidesRoom(A + "|" + B);
        fan("13950002017");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("data_key", Backend.room(roomId)).putExtra("type_key", ChatRoomActivity.TAG_FROM_STATE_BAR);
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).create();
        Thread.sleep(300); // the first request has gone out
        Backend.offline(() -> controller.start().postCreate(null).resume().visible(), () -> slides(controller.get()).getPptCount() == 2);
    }

    /** An upload with no upload token stored does not start, so it leaves no progress bar and blocks no delete. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void uploadWithoutToken() throws Exception {
        String roomId = slidesRoom(A + "|" + B);
        ChatRoomActivity chat = Backend.openChat(host("13950002026", roomId), roomId);
        App.getInstance().getSpUtils().setValue("qiniu_token", "");
        slides(chat).getQNTokenAndUpload(Collections.singletonList("P1.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_pb_upload).getVisibility());
        assertFalse(PptViewShowUtil.isUploading());
    }

    /** After "清 空" the pager is told its slides are gone, so its next layout does not fail. */
    @Test
    public void clearThenLayout() throws Exception {
        String roomId = slidesRoom(A + "|" + B);
        ChatRoomActivity chat = Backend.openChat(host("13950002027", roomId), roomId);
        tapSlide(chat, 0);
        Backend.choose("清 空");
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        int exactly = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        slides(chat).measure(exactly, exactly); // before the room's answer comes back
        assertEquals(View.INVISIBLE, slides(chat).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** A host of the room: a new user whom the owner makes a manager; the current user. */
    private static CXUser host(String phone, String roomId) {
        return Backend.manager(phone, "主讲戊", roomId, OWNER);
    }

    private static CXUser fan(String phone) {
        return Backend.user(phone, "学员己");
    }

    private static CXUser aide() {
        return Backend.user(AIDE, "助教辛");
    }

    private static CXUser ear() {
        return Backend.user(EAR, "听友癸");
    }

    /**
     * The room of this file (the owner's, the aide its manager, off the air), with these slides,
     * put up from the aide's phone.
     */
    private static String slidesRoom(String slides) throws Exception {
        if (sRoomId == null) {
            String aideId = aide().get_id();
            Backend.user(OWNER, "房主");
            sRoomId = Backend.createRoom("课件测试房");
            Backend.call(new CXRRoomRole(sRoomId, aideId, 1));
        }
        BlockingConnection phone = Backend.phone(aide(), sRoomId);
        Backend.say(phone, aide(), sRoomId, slides.isEmpty() ? 11 : 10, slides);
        Backend.waitFor(() -> String.join("|", Backend.room(sRoomId).getPpt()).equals(slides)
                && !Backend.room(sRoomId).isLiving());
        phone.disconnect();
        return sRoomId;
    }

    private static PPTViewPager slides(ChatRoomActivity chat) {
        return chat.findViewById(R.id.chat_vp_ppt);
    }

    /** The slide panel's height: 0 when hidden. */
    private static int board(ChatRoomActivity chat) {
        return chat.findViewById(R.id.chat_rl_blackboard).getLayoutParams().height;
    }

    /** A tap on a slide's picture. */
    private static void tapSlide(ChatRoomActivity chat, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment && f.getArguments().getInt("position_key") == position) {
                f.getView().performClick();
                return;
            }
        }
        throw new AssertionError("no slide " + position);
    }

    /** The "+" panel, then one of its buttons. */
    private static void plusPanel(ChatRoomActivity chat, int button) throws InterruptedException {
        tap(chat.findViewById(R.id.toolbox_btn_right_2));
        shadowOf(Looper.getMainLooper()).idle();
        tap(chat.findViewById(button));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "课件开关" in the "+" panel, and the panel closed again. */
    private static void toggle(ChatRoomActivity chat) throws InterruptedException {
        plusPanel(chat, R.id.chat_menu_ppt_toggle);
        chat.findViewById(R.id.toolbox_btn_right_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo taken on the phone: its entry in the media store, and the picture in its file. */
    private static void photo(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** In the gallery: the first album, its first n photos, "上传". */
    private static void pickPhotos(GalleryActivity gallery, int n) {
        ((GridView) gallery.findViewById(R.id.bucket_dv_container)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = gallery.findViewById(R.id.photo_gv_container);
        for (int k = 0; k < n; k++) grid.performItemClick(grid.getAdapter().getView(k, null, grid), k, k);
        gallery.findViewById(R.id.titlebar_btn_right_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    private static String text(ChatRoomActivity chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }
}
