/*
 * Drives a room's share dialog under Robolectric by tapping its WeChat, QQ, copy and download
 * icons. Each started intent is then replayed through GenerateCodeActivity or WXEntryActivity, and
 * the test checks the toasts, the clipboard and the media-scan broadcast. Every test logs in with
 * the same phone number, and the room is created once and held in a static field. Helpers open
 * RoomSettingsActivity with that room, register fake packages and poll until a given activity has
 * been started.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.ui.activity.GenerateCodeActivity;
import com.telbenix.wec.ui.activity.RoomSettingsActivity;
import com.telbenix.wec.ui.customview.dialog.AnimatorPlayer;
import com.telbenix.wec.ui.customview.dialog.ShareDialog;
import com.telbenix.wec.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J67–J69: sharing a room with a cover, as rooms are made, through the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Null only until the first setUp creates the room; later setUps reuse it instead of asking
     * the backend for another.
     */
    private static CXRoom sRoom;

    private Application mApp;
    private CXRoom mRoom;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before every test, whether or not the room already exists, so each test starts
        // logged in as this number.
        Backend.login("13940000201");
        if (sRoom == null) {
            CXRoom room = new CXRoom();
            room.setName("分享测试房");
            room.setType(1);
            room.setAvatar(Backend.server().httpUrl() + "/files/explain-1.png");
            // Backend.call returns the created room as an Object, hence the cast.
            sRoom = (CXRoom) Backend.call(new CXRRoomCreateRequest(room));
        }
        mRoom = sRoom;
    }

    @Test
    public void shareCardToWechatFriendsAndLinkToQQ() {
        // Both apps are registered so the share screens find them; checksShowTheirMessages
        // installs neither and expects "微信未安装" instead.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        RoomSettingsActivity settings = openSettings();
        // The settings screen's right title button opens the share dialog, as saveCardToGallery
        // also relies on.
        settings.findViewById(R.id.ib_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_iv_wechat).performClick();
        Intent card = shadowOf(mApp).getNextStartedActivity();
        // The WeChat icon hands GenerateCodeActivity flag 0 with chat_or_circle true; the QQ icon
        // below hands it flag 6.
        assertEquals(0, card.getIntExtra("flag", -1));
        assertTrue(card.getBooleanExtra("chat_or_circle", false));
        Robolectric.buildActivity(GenerateCodeActivity.class, card).setup();
        // GenerateCodeActivity may start WXEntryActivity after other work, so this polls and drops
        // any intents started before it.
        Intent answer = waitForStarted(WXEntryActivity.class);
        Activity wechat = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Backend.waitFor(wechat::isFinishing);
        // Once the WeChat entry screen finishes, it must have started nothing further.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // A second dialog is shown directly on the same settings screen, because the first one is
        // not reused.
        new ShareDialog(settings, mRoom, false).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_iv_qq).performClick();
        Intent link = shadowOf(mApp).getNextStartedActivity();
        assertEquals(6, link.getIntExtra("flag", -1));
        Robolectric.buildActivity(GenerateCodeActivity.class, link).setup();
        // The success toast comes after the card work, so it is polled rather than read at once.
        Backend.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copyShareTextAndLink() {
        new ShareDialog(openSettings(), mRoom, false).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sharedialog_iv_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected link ends with the code of the room created in setUp.
        assertEquals("我分享了一个直播易的直播链接哦 (*^__^*) 赶快点击来听课吧！ http://share.live-room.example/room/" + mRoom.getCode(),
                clipboard.getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        // Copying only toasts; it leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void saveCardToGallery() {
        openSettings().findViewById(R.id.ib_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_iv_download).performClick();
        Intent save = shadowOf(mApp).getNextStartedActivity();
        Robolectric.buildActivity(GenerateCodeActivity.class, save).setup();
        Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The last broadcast must be the media scan of the saved card, and its file must not be
        // empty.
        Intent scan = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
    }

    /** The dialogs' entry animation of the slide type moves its views into place. */
    @Test
    public void slideInAnimation() {
        View view = new View(mApp);
        view.setTranslationY(5f);
        // Type 1 picks the slide animation; from a translation of 5f the check below passes only
        // if play() brings it to 0.
        AnimatorPlayer.getInstance(new View[]{view}, 1).play();
        // Advances the main looper's clock by one second so the animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, view.getTranslationY(), 0f);
    }

    @Test
    public void checksShowTheirMessages() {
        new ShareDialog(openSettings(), mRoom, false).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_iv_wechat).performClick();
        Robolectric.buildActivity(GenerateCodeActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        Backend.waitFor(() -> "微信未安装".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    private RoomSettingsActivity openSettings() {
        Intent intent = new Intent(mApp, RoomSettingsActivity.class);
        // The settings screen reads its room from the "data_key" extra.
        intent.putExtra("data_key", mRoom);
        return Robolectric.buildActivity(RoomSettingsActivity.class, intent).setup().get();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package so the app's package manager queries find it.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** The next started activity of this class, once the app has started it. */
    private Intent waitForStarted(Class<?> cls) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> {
            started[0] = shadowOf(mApp).getNextStartedActivity();
            // Each poll takes one started intent off the queue, so intents for other classes that
            // come first are dropped.
            return started[0] != null && cls.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }
}
