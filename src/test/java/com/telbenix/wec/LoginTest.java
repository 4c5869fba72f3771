/*
 * Drives the login, licence, WeChat and splash screens under Robolectric against the Backend test
 * server, reading real SMS codes back from it. Each test starts logged out, because setUp clears
 * App's current user, and most open LoginActivity, ask for a code, type it and then poll the
 * application shadow for the next started activity. Helpers wait on the notice dialog's text or on
 * started intents rather than sleeping, since the login and code requests finish asynchronously.
 * The keep-login test logs in first and then restarts through SplashActivity to check that the
 * stored token comes back.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.ui.activity.AgreementActivity;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.MeMdfActivity;
import com.telbenix.wec.ui.activity.SplashActivity;
import com.telbenix.wec.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7–J11: SMS login, the licence page, WeChat sign-in, and the login kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application mApp;

    @Before
    public void setUp() {
        Backend.server();
        // Clears the in-memory user left by an earlier test, so that App.hasLogin() starts false
        // and the checks test can assert it stays false.
        App.setmCurrentUser(null);
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void j7SendCodeCountsDown() {
        LoginActivity login = open();
        askCode(login, "13910000001");
        assertNotNull(Backend.server().smsCode("13910000001"));
        TextView button = login.findViewById(R.id.login_tv_get_verify);
        assertEquals("70 秒后重试", button.getText().toString());
        // Moves the main looper clock forward by one second, so one tick of the countdown runs and
        // the label drops from 70 to 69.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("69 秒后重试", button.getText().toString());
    }

    @Test
    public void j8LoginNewThenExistingUser() {
        // The same number logs in twice: the first login opens MeMdfActivity with type_key 0, and
        // the second, now that the user exists, opens MainActivity.
        Intent first = loginWithCode("13910000002");
        assertEquals(MeMdfActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(0, first.getIntExtra("type_key", -1));
        Intent again = loginWithCode("13910000002");
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("13910000002", App.getCurrentUser().getPhone());
        assertTrue(App.hasLogin());
    }

    @Test
    public void j9IncomingSmsFillsCodeAndLogsIn() {
        LoginActivity login = open();
        askCode(login, "13910000003");
        String code = Backend.server().smsCode("13910000003");
        // Sends the platform's SMS broadcast with one PDU in the 3gpp format; the app's receiver
        // must pull the code out of the body, fill the verify field and log in without a tap.
        mApp.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("【直播易】您的验证码是" + code + "，10分钟内有效")})
                .putExtra("format", "3gpp"));
        Intent next = nextStarted();
        assertEquals(code, ((TextView) login.findViewById(R.id.login_et_verify)).getText().toString());
        assertEquals(MeMdfActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(App.hasLogin());
    }

    @Test
    public void j10LicencePage() {
        TextView licence = open().findViewById(R.id.login_tv_license);
        Spanned text = (Spanned) licence.getText();
        // Takes the first clickable span in the licence line and checks that it covers the
        // agreement title before clicking it.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("最终用户协议", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(licence);
        Activity page = Robolectric.buildActivity(AgreementActivity.class, nextStarted()).setup().get();
        assertEquals(mApp.getString(R.string.license),
                ((TextView) page.findViewById(R.id.titlebar_tv_title_name)).getText().toString());
    }

    @Test
    public void j11WechatLogin() {
        // setup() starts the entry activity, which starts the next intent; feeding that intent
        // back through newIntent stands in for the sign-in reply.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(mApp, WXEntryActivity.class)).setup();
        // WeChat answers by starting the entry activity again with its sign-in code
        entry.newIntent(nextStarted());
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginKeptAcrossRestart() {
        loginWithCode("13910000004");
        String token = App.getToken();
        App.getInstance().getSpUtils().isFirstStart(mApp); // not the first start: nothing is fetched
        // Drops the in-memory user, so SplashActivity has to restore the login from storage; the
        // token comparison below shows it is the same one.
        App.setmCurrentUser(null);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Backend.waitFor(App::hasLogin);
        assertEquals(token, App.getToken());
        assertEquals("13910000004", App.getCurrentUser().getPhone());
    }

    @Test
    public void checks() {
        LoginActivity login = open();
        // Ten digits is one short of a mobile number, so the code request is refused before any
        // network call.
        type(login, R.id.login_et_phone, "1391000000");
        login.findViewById(R.id.login_tv_get_verify).performClick();
        assertEquals("请输入正确的手机号码", dialogText());
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("请先获取验证码", dialogText());
        askCode(login, "13910000005");
        // Picks a code that cannot match: if the server's code is "0000" it types "1111", and for
        // any other code it types "0000".
        type(login, R.id.login_et_verify, "0000".equals(Backend.server().smsCode("13910000005")) ? "1111" : "0000");
        login.findViewById(R.id.login_tv_login).performClick();
        Backend.waitFor(() -> "验证码错误".equals(dialogText()));
        assertFalse(App.hasLogin());
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(mApp, LoginActivity.class)).setup().get();
    }

    private void askCode(LoginActivity login, String phone) {
        type(login, R.id.login_et_phone, phone);
        login.findViewById(R.id.login_tv_get_verify).performClick();
        // The dialog text only appears once the code request has come back, so later reads of
        // smsCode find a code.
        Backend.waitFor(() -> "已发送,请稍候".equals(dialogText()));
    }

    /** Asks for a code, types it and taps 登录; returns the screen the login opens. */
    private Intent loginWithCode(String phone) {
        LoginActivity login = open();
        askCode(login, phone);
        type(login, R.id.login_et_verify, Backend.server().smsCode(phone));
        login.findViewById(R.id.login_tv_login).performClick();
        return nextStarted();
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda store the intent, because a lambda cannot assign a
        // local variable. getNextStartedActivity removes the intent it returns, so each call
        // yields a different start.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both before any dialog is shown and when the latest dialog has no notice
        // text, so waitFor can keep polling instead of throwing.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.noticedialog_tv_text);
        return text == null ? null : text.getText().toString();
    }

    /** A GSM SMS-DELIVER PDU in UCS-2 from 10690000. */
    private static byte[] smsPdu(String body) {
        // The body goes in as UTF-16BE bytes, two per character for these texts.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header's last byte holds the body's byte count, so a body must stay within 255
        // bytes, or 127 such characters, to fit that byte.
        pdu.write(new byte[]{0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x52, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, (byte) text.length}, 0, 18);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
