/*
 * Tests the user's own profile page and its editors: avatar upload from the gallery, nickname,
 * gender and signature limits, and what logout does while listening or recording. A test opens an
 * editor with openEditor, which stores the captured start-for-result request in mRequest, and
 * saveAndReturn then uses that request to send the editor's result back to the profile page. That
 * makes the order openEditor then saveAndReturn required. Avatar tests first fetch the upload
 * settings with OnlineParamsManager, then pick a PNG written by photo(), and check the stored
 * avatar URL against the test server started in setUp. Each test logs in with its own phone
 * number.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.telbenix.wec.agora.AgoraBaseClient;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.manager.OnlineParamsManager;
import com.telbenix.wec.ui.activity.EvaluationActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.MeMdfActivity;
import com.telbenix.wec.ui.activity.ModifyActivity;
import com.telbenix.wec.ui.activity.ModifyGenderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12–J17: the user's own profile page (MeMdfActivity) and its editors. The qiniu client's okhttp
 * 3.2 finds its trust manager on a device's platform TLS or on the JDK's (its Robolectric path),
 * not on the Conscrypt that Robolectric installs, so this host runs on the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileTest {

    /**
     * The test application, used for files in the cache directory and to read activities started
     * from the application context.
     */
    private Application mApp;
    /**
     * Set by openEditor and read by saveAndReturn to route the editor's result to the request that
     * opened it.
     */
    private ShadowActivity.IntentForResult mRequest;

    @Before
    public void setUp() {
        // The test server is started before each test; the avatar tests later match the uploaded
        // URL against its httpUrl.
        Backend.server();
        mApp = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted, which the avatar picking flow needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void j12ChangeAvatarFromGallery() throws Exception {
        MeMdfActivity me = openProfile("13910000101", 1);
        OnlineParamsManager.hasCheck = false; // once per process: fetch the upload token for this app
        new OnlineParamsManager(me).check();
        // The upload settings are ready once a non-empty qiniu_url is stored.
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_url", "").length() > 0);
        Backend.pickFromGallery(me, R.id.memodify_ll_avatar, Uri.fromFile(photo()));
        Backend.waitFor(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = App.getCurrentUser().getAvatar();
        // The avatar must point into the test server's /files/ and actually be served there with
        // status 200.
        assertTrue(avatar, avatar.startsWith(Backend.server().httpUrl() + "/files/"));
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
    }

    @Test
    public void j13Nickname() throws Exception {
        MeMdfActivity me = openProfile("13910000102", 1);
        ModifyActivity edit = openEditor(me, R.id.memodify_ll_name, ModifyActivity.class);
        // 17 characters are typed; the editor keeps 15, which is what is saved and shown.
        type(edit, R.id.modify_room_profile_et_editor, "一二三四五六七八九十一二三四五六七");
        assertEquals("一二三四五六七八九十一二三四五", text(edit, R.id.modify_room_profile_et_editor));
        saveAndReturn(me, edit);
        assertEquals("一二三四五六七八九十一二三四五", App.getCurrentUser().getName());
        assertEquals("一二三四五六七八九十一二三四五", text(me, R.id.memodify_et_name));
    }

    @Test
    public void j14Gender() throws Exception {
        MeMdfActivity me = openProfile("13910000103", 1);
        ModifyGenderActivity gender = openEditor(me, R.id.memodify_ll_gender, ModifyGenderActivity.class);
        gender.findViewById(R.id.modifygender_ll_female).performClick();
        saveAndReturn(me, gender);
        assertEquals(1, App.getCurrentUser().getGender());
        assertEquals("女", text(me, R.id.memodify_tv_gender));
    }

    @Test
    public void j15Signature() throws Exception {
        MeMdfActivity me = openProfile("13910000104", 1);
        ModifyActivity edit = openEditor(me, R.id.memodify_rl_signature, ModifyActivity.class);
        // 60 copies of one character; the editor keeps the first 50.
        String sixty = new String(new char[60]).replace('\0', '签');
        type(edit, R.id.modify_room_profile_et_editor, sixty);
        saveAndReturn(me, edit);
        assertEquals(sixty.substring(0, 50), App.getCurrentUser().getDetail());
        assertEquals(sixty.substring(0, 50), text(me, R.id.memodify_etv_signature));
    }

    @Test
    public void j16LogoutEndsListeningFirst() {
        MeMdfActivity me = openProfile("13910000105", 1);
        // The user is put into a live room as a listener, so logout must end the listening first.
        AgoraLivingClient.getInstance().joinLivingRoom(false, "r1001", null);
        Backend.waitFor(() -> AgoraLivingClient.getInstance().isListening);
        me.findViewById(R.id.me_tv_logout).performClick();
        assertEquals("您确定结束当前收听并退出登录吗 ?", dialogText());
        // The dialog's right button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        Intent[] next = new Intent[1];
        // The started activity is read from the application shadow, and the one-element array lets
        // the lambda store it.
        Backend.waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // CLEAR_TASK is set, so the back stack does not survive the logout.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AgoraLivingClient.getInstance().isLivingOrListening());
        assertFalse(App.hasLogin());
    }

    @Test
    public void j17NewUserGoesOnToQuestionnaire() {
        // Type 0 is the first-login entry, which hides logout and leads on to the questionnaire.
        MeMdfActivity me = openProfile("13910000106", 0);
        assertEquals(View.GONE, me.findViewById(R.id.me_tv_logout).getVisibility());
        // Back here starts EvaluationActivity as a first evaluation and finishes the profile page.
        me.onBackPressed();
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirstEvaluation", false));
        assertTrue(me.isFinishing());
    }

    /** A picked photo that is not there yet at the first crop, then the next avatar, which is cropped again. */
    @Test
    public void avatarAfterFailedCrop() throws Exception {
        MeMdfActivity me = openProfile("13910000108", 1);
        OnlineParamsManager.hasCheck = false;
        new OnlineParamsManager(me).check();
        Backend.waitFor(() -> App.getInstance().getSpUtils().getValue("qiniu_url", "").length() > 0);
        File later = new File(mApp.getCacheDir(), "later.png");
        // The file is deleted so that it is missing when the pick first reaches it.
        later.delete();
        Backend.pickFromGallery(me, R.id.memodify_ll_avatar, Uri.fromFile(later));
        // photo() writes photo.png, which is renamed to the missing name after the pick has
        // started.
        photo().renameTo(later); // it is there by the retry
        Backend.waitFor(() -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));

        String first = App.getCurrentUser().getAvatar();
        // photo() rewrites photo.png, so the second pick has a file of its own.
        Backend.pickFromGallery(me, R.id.memodify_ll_avatar, Uri.fromFile(photo()));
        Backend.waitFor(() -> !first.equals(App.getCurrentUser().getAvatar()));
        try (InputStream in = new URL(App.getCurrentUser().getAvatar()).openStream()) {
            // The 400 by 300 source comes back 256 pixels wide, which shows the second avatar went
            // through cropping too.
            assertEquals(256, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /** Logging out while recording, with the server out of reach: the stop fails and its waiting dialog goes. */
    @Test
    public void logoutWhenStopRecordingFails() {
        MeMdfActivity me = openProfile("13910000109", 1);
        // A listener that ignores both outcomes, used for starting and for the final stop.
        AgoraBaseClient.RecordListener quiet = new AgoraBaseClient.RecordListener() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(String msg) {
            }
        };
        AgoraBaseClient.getInstance().startRecording(Backend.createRoom("退出录音房"), quiet);
        Backend.waitFor(() -> AgoraBaseClient.getInstance().isRecording());
        me.findViewById(R.id.me_tv_logout).performClick();
        // The confirm tap runs with the server out of reach, and the wait ends once a toast
        // starting with 结束失败 shows. String.valueOf turns a missing toast into the text "null"
        // instead of a NullPointerException.
        Backend.offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick(),
                () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("结束失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Recording is stopped afterwards, so the test ends with recording off.
        AgoraBaseClient.getInstance().stopRecording(null, quiet, null);
        Backend.waitFor(() -> !AgoraBaseClient.getInstance().isRecording());
    }

    @Test
    public void checks() throws Exception {
        MeMdfActivity me = openProfile("13910000107", 1);
        ModifyActivity edit = openEditor(me, R.id.memodify_ll_name, ModifyActivity.class);
        // An empty name is typed so that the save tap hits the empty-input check.
        type(edit, R.id.modify_room_profile_et_editor, "");
        edit.findViewById(R.id.titlebar_btn_right_text).performClick();
        assertEquals("请输入!", ShadowToast.getTextOfLatestToast());
        // The editor stays open after the failed check.
        assertFalse(edit.isFinishing());
    }

    /** Logs a fresh user in and opens the profile page as TabMeFgm (1) or the first login (0) does. */
    private MeMdfActivity openProfile(String phone, int type) {
        // Each caller passes its own phone number, so each test starts with a user of its own.
        Backend.login(phone);
        Bundle bundle = new Bundle();
        bundle.putInt("type_key", type);
        Intent intent = new Intent(mApp, MeMdfActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(MeMdfActivity.class, intent).setup().get();
    }

    private <T extends Activity> T openEditor(MeMdfActivity me, int row, Class<T> editor) throws InterruptedException {
        // Tapped through Backend.tap, then the start-for-result request is read off the profile
        // page's shadow.
        Backend.tap(me.findViewById(row));
        mRequest = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(editor.getName(), mRequest.intent.getComponent().getClassName());
        // The editor is built from the very Intent the profile page sent, extras included.
        return Robolectric.buildActivity(editor, mRequest.intent).setup().get();
    }

    /** Taps the editor's 确认/保存 and hands its result back to the profile page. */
    private void saveAndReturn(MeMdfActivity me, Activity editor) {
        editor.findViewById(R.id.titlebar_btn_right_text).performClick();
        // The editor finishes after a successful save; its result is read only once that has
        // happened.
        Backend.waitFor(editor::isFinishing);
        // receiveResult finds the request code by the request's Intent, which is why mRequest must
        // come from the same openEditor call.
        shadowOf(me).receiveResult(mRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The avatar row, the sheet's 相册 tile, and the gallery's answer. */
    private File photo() throws Exception {
        // Rewritten on every call as a 400 by 300 PNG, overwriting any earlier photo.png.
        File file = new File(mApp.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Reads the view's current text as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Reads the text of the latest dialog's notice view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_text)).getText().toString();
    }
}
