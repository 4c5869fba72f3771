package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.listener.SendAllKindCallback;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMEvent;
import com.telbenix.wec.service.IMSendUtils;
import com.telbenix.wec.service.MqttMessage;
import com.telbenix.wec.service.managers.ConnectManager;
import com.telbenix.wec.service.managers.OperationTime;
import com.telbenix.wec.service.managers.PublishManager;
import com.telbenix.wec.ui.activity.SplashActivity;
import com.telbenix.wec.ui.activity.WebViewActivity;
import com.telbenix.wec.ui.event.BaseEvent;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 and J80–J82: the chat connection (MQTT through IMClient/IMService), the network and call receiver, push taps. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    private static String sRoomId;

    private Application mApp;
    @Before
    public void setUp() {
        Backend.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Backend.hangUp();
    }

    /** J80: a text sent before the room is joined is kept and goes out once it is; the room's messages reach the screens' notifiers, type 70 never. */
    @Test
    public void connectionResendsAndDispatches() throws Exception {
        String room = room();
        CXUser otherUser = Backend.login("13960000021");
        BlockingConnection other = Backend.phone(otherUser, room);
        CXUser me = Backend.login("13960000022");
        Backend.connectIm(me.get_id());
        final List<JSONObject> dispatched = new ArrayList<>();
        IMEvent.IMNotifier screen = json -> {
            synchronized (dispatched) {
                dispatched.add(json);
            }
            return true;
        };
        IMEvent.getInstance().addIMNotifier(screen);
        try {
            send(me, "早上好");
            IMClient.getInstance().joinChatRoom(room);
            received(other, "早上好");

            Backend.say(other, otherUser, room, 70, "在线");
            Backend.say(other, otherUser, room, 0, "收到");
            Backend.waitFor(() -> contents(dispatched).contains("收到"));
            assertFalse(contents(dispatched).contains("在线"));
        } finally {
            IMEvent.getInstance().removeIMNotifier(screen);
        }
    }

    /** J81: the broker drops the connection while the phone is offline; the network coming back connects again. */
    @Test
    public void networkBackReconnects() throws Exception {
        CXUser me = Backend.login("13960000031");
        Backend.connectIm(me.get_id());
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // the same client id signing in elsewhere makes the broker drop the app's connection
        CallbackConnection dropped = ReflectionHelpers.getField(IMClient.getInstance().getIMService(), "mCallbackConnection");
        MQTT mqtt = new MQTT();
        mqtt.setHost(Backend.server().mqttUrl());
        mqtt.setClientId(me.get_id());
        BlockingConnection elsewhere = mqtt.blockingConnection();
        elsewhere.connect();
        elsewhere.disconnect();
        Backend.waitFor(() -> !ConnectManager.getInstance().isConnected());
        CountDownLatch handled = new CountDownLatch(1);
        dropped.getDispatchQueue().execute(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertFalse(ConnectManager.getInstance().isConnected());

        shadowOf(cm).setActiveNetworkInfo(network);
        OperationTime.connectSuccessTime = 0; // the 8 s after the last connect have passed
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> ConnectManager.getInstance().isConnected());
    }

    /** J81: a call answered while I broadcast ends the broadcast and tells the room screen (BaseEvent 10). */
    @Test
    public void answeredCallStopsTheBroadcast() {
        String room = room();
        Backend.login("13960000041");
        AgoraLivingClient living = AgoraLivingClient.getInstance();
        living.joinLivingRoom(true, room, null);
        Backend.waitFor(() -> living.isLiving);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            shadowOf(mApp.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            Backend.waitFor(() -> events.types.contains(10));
            assertFalse(living.isLiving);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** J82: a tapped push of type 104 opens its page; type 1030 closes the app and starts it again with the room. */
    @Test
    public void pushTapOpensPageOrRestartsIntoRoom() {
        String url = Backend.server().httpUrl() + "/files/notice.html";
        tapPush("{\"type\":104,\"title\":\"公告\",\"content\":\"新课\",\"extra\":\"" + url + "\"}");
        Intent page = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("data_key"));
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        tapPush("{\"type\":1030,\"title\":\"开课\",\"content\":\"直播开始了\",\"extra\":\"r1003\"}");
        assertTrue(web.isFinishing());
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1030, restart.getIntExtra("type", 0));
        assertEquals("r1003", restart.getStringExtra("extra"));
    }

    /** The app's checks: a guest (no user id) gets no chat connection; a push with a malformed extra does nothing. */
    @Test
    public void checks() throws InterruptedException {
        IMClient.getInstance().destroy();
        for (int i = 0; i < 500 && IMClient.getInstance().getIMService() != null; i++) Thread.sleep(20);
        IMClient.getInstance().init("");
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());

        tapPush("{\"type\":104,");
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /** A message sent while the chat service is not bound is told as failed, so its row can be sent again. */
    @Test
    public void sendWithoutServiceFails() throws Exception {
        CXUser me = Backend.login("13960000051");
        IMClient.getInstance().destroy();
        for (int i = 0; i < 500 && IMClient.getInstance().getIMService() != null; i++) Thread.sleep(20);
        final List<Boolean> failed = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IMSendUtils.getInstance().sendCommonMessage(screen, me, 0, "你好", -1, new SendAllKindCallback() {
            @Override
            public void onSendSuccess(int sendType, int mediaType) {
            }

            @Override
            public void onSendError(boolean isMedia) {
                failed.add(isMedia);
            }
        });
        assertEquals(1, failed.size());
    }

    /** A publish made with no listener of its own reaches the room, and the connection stays up. */
    @Test
    public void publishWithoutListener() throws Exception {
        String room = room();
        CXUser otherUser = Backend.login("13960000062");
        BlockingConnection other = Backend.phone(otherUser, room);
        CXUser me = Backend.login("13960000061");
        Backend.connectIm(me.get_id());
        CallbackConnection connection = ReflectionHelpers.getField(IMClient.getInstance().getIMService(), "mCallbackConnection");
        PublishManager.getInstance().publishToTopic(connection, new MqttMessage("{\"type\":0,\"content\":\"一\"}", -1, null), room, null);
        received(other, "一");
        PublishManager.getInstance().publishToTopic(connection, new MqttMessage("{\"type\":0,\"content\":\"二\"}", -1, null), room, null);
        received(other, "二");
        assertTrue(ConnectManager.getInstance().isConnected());
    }

    // ------------------------------------------------------------------ helpers

    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            types.add(event.getType());
        }
    }

    /** One room of this file's own, made by a fresh user. */
    private static String room() {
        if (sRoomId == null) {
            Backend.login("13960000001");
            sRoomId = Backend.createRoom("消息测试间");
        }
        return sRoomId;
    }

    /** As the chat screen sends a text (no chat row here). */
    private static void send(CXUser user, String text) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IMSendUtils.getInstance().sendCommonMessage(screen, user, 0, text, -1, null);
    }

    /** The first message with this content that the phone gets (10 s at most). */
    private static JSONObject received(BlockingConnection phone, String content) throws Exception {
        Message message;
        while ((message = phone.receive(10, TimeUnit.SECONDS)) != null) {
            message.ack();
            JSONObject json = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            if (content.equals(json.optString("content"))) {
                return json;
            }
        }
        throw new AssertionError("no message " + content);
    }

    private static List<String> contents(List<JSONObject> messages) {
        List<String> out = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject json : messages) out.add(json.optString("content"));
        }
        return out;
    }

    /** The push SDK's broadcast when the user taps a notification. */
    private void tapPush(String extra) {
        Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(mApp.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        mApp.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
