package com.telbenix.wec;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.request.room.CXRRoomRole;
import com.telbenix.wec.request.sms.CXRSendSms;
import com.telbenix.wec.request.sms.CXRVerifySms;
import com.telbenix.wec.request.user.CXRModifyUserInfo;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMService;
import com.telbenix.wec.service.managers.ConnectManager;
import com.telbenix.wec.service.managers.OperationTime;
import com.telbenix.wec.service.managers.PublishManager;
import com.telbenix.wec.service.managers.SubscribeManager;
import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.ProgramPlayActivity;
import com.telbenix.wec.utils.ActivityManagerUtils;
import com.telbenix.wec.utils.PptViewShowUtil;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: one stubs/server per test JVM on loopback ports, the app pointed at it through the
 * wec.server / wec.mqtt setting, and waiting on the main looper for what the app does off it.
 */
public final class Backend {

    private static StubServer sServer;
    private static final List<BlockingConnection> sPhones = new ArrayList<>();

    private Backend() {
    }

    /** The running server; starts it and sets the setting on first use. */
    public static synchronized StubServer server() {
        if (sServer == null) {
            sServer = StubServer.start(0, 0);
            System.setProperty("wec.server", sServer.httpUrl());
            System.setProperty("wec.mqtt", sServer.mqttUrl());
        }
        return sServer;
    }

    /** A tap, apart from the last one by more than the app's double-tap guard (500 ms, real time). */
    public static void tap(View v) throws InterruptedException {
        Thread.sleep(510);
        v.performClick();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Does the step with the server out of reach (a closed port here) until the condition holds, then reaches it again. */
    public static void offline(Runnable step, Callable<Boolean> failed) {
        System.setProperty("wec.server", "http://127.0.0.1:1");
        try {
            step.run();
            waitFor(failed);
        } finally {
            System.setProperty("wec.server", server().httpUrl());
        }
    }

    /** Taps the image row, then the sheet's 相册 tile, and answers the gallery with the image. */
    public static void pickFromGallery(Activity screen, int rowId, Uri image) {
        screen.findViewById(rowId).performClick();
        BottomSheetLayout sheet = screen.findViewById(R.id.bs_root);
        GridView tiles = (GridView) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        tiles.performItemClick(null, 1, 1); // 相册
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Runs one request through CXRM and returns what reached the listener: the result or the failure message. */
    public static <T> Object call(CXRequestBase<T> request) {
        server();
        final Object[] out = new Object[1];
        final boolean[] done = new boolean[1];
        CXRM.get().execute(request, new CXRequestListener<T>() {
            @Override
            public void onSuccess(CXRequestBase requestBase, T result) {
                out[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailed(CXRequestBase requestBase, int errorCode, String failureInfo) {
                out[0] = failureInfo;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return out[0];
    }

    /** Logs a seed user in through the app's SMS login requests and makes it the current user. */
    public static CXUser login(String phone) {
        call(new CXRSendSms(phone));
        CXUser user = (CXUser) call(new CXRVerifySms(phone, server().smsCode(phone)));
        App.setmCurrentUser(user);
        return user;
    }

    /** A user with a name (a new number gets a fresh user), logged in and current. */
    public static CXUser user(String phone, String name) {
        CXUser user = login(phone);
        if (!name.equals(user.getName())) {
            user.setName(name);
            call(new CXRModifyUserInfo(user, "Android"));
        }
        return user;
    }

    /** A user whom the room's owner (the user of ownerPhone) makes a manager; the current user. */
    public static CXUser manager(String phone, String name, String roomId, String ownerPhone) {
        String id = user(phone, name).get_id();
        login(ownerPhone);
        call(new CXRRoomRole(roomId, id, 1));
        return user(phone, name);
    }

    /** A new room of the current user. */
    public static String createRoom(String name) {
        CXRoom room = new CXRoom();
        room.setName(name);
        room.setType(1);
        return ((CXRoom) call(new CXRRoomCreateRequest(room))).get_id();
    }

    /** The room as the server tells it now. */
    public static CXRoom room(String roomId) {
        return (CXRoom) call(new CXRGetRoomInfo(roomId));
    }

    /** The user's app in the room's chat: IM connected as MainActivity starts it, then the chat entered. */
    public static ChatRoomActivity openChat(CXUser user, String roomId) throws InterruptedException {
        connectIm(user.get_id());
        return enterChat(roomId);
    }

    /** The chat entered as RoomFragment does: the screen with the room, and the room's topic joined. */
    public static ChatRoomActivity enterChat(String roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("data_key", room(roomId));
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        IMClient.getInstance().joinChatRoom(roomId);
        waitFor(() -> roomId.equals(SubscribeManager.getInstance().getSuccessSubscribeTopic())
                && chat.findViewById(R.id.chat_rl_loading).getVisibility() == View.GONE);
        return chat;
    }

    /**
     * A fresh process's IM session for the user, as MainActivity starts it: IMClient binds IMService
     * (the host creates it for the bindService) and it connects to the broker.
     */
    public static void connectIm(String userId) throws InterruptedException {
        // the last test's session ends first: IMClient.destroy stops it on a thread of its own; the
        // looper stays still meanwhile, so that the unbinding's onServiceDisconnected does not end
        // the wait early
        OperationTime.connectSuccessTime = OperationTime.disconnectSuccessTime = 0;
        IMService last = IMClient.getInstance().getIMService();
        IMClient.getInstance().destroy();
        for (int i = 0; i < 500 && last != null && IMClient.getInstance().getIMService() == last; i++) Thread.sleep(20);
        // then the state a fresh process starts with
        ConnectManager.resetManager();
        SubscribeManager.resetManager();
        PublishManager.resetManager();
        ActivityManagerUtils.getInstance().removeAllActivity();
        PptViewShowUtil.setIsKeyBoardShowing(false);
        ProgramPlayActivity.isPlayActivityShowing = false;
        OperationTime.startConnectTime = OperationTime.startDisconnectTime = OperationTime.connectSuccessTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<IMService> service = Robolectric.buildService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                service.get().onBind(null));
        IMClient.getInstance().init(userId);
        service.create();
        waitFor(() -> IMClient.getInstance().getIMService() != null && ConnectManager.getInstance().isConnected());
    }

    /** Taps the item of the latest popup menu that shows the text. */
    public static void choose(String item) {
        ArrayList<View> found = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Ends whatever live session the app is in, so the next test starts off the air. */
    public static void endLive() {
        if (AgoraLivingClient.getInstance().isLivingOrListening()) {
            AgoraLivingClient.getInstance().quitLivingRoom(null);
            waitFor(() -> !AgoraLivingClient.getInstance().isLivingOrListening());
        }
    }

    /**
     * Another phone in a room: a plain MQTT client of the user, subscribed to the room's topic, and
     * hung up by hangUp() unless the caller hangs it up itself.
     * Moquette 0.17 drops a connection whose client id's last session is still closing; the phone
     * then signs in again.
     */
    public static BlockingConnection phone(CXUser user, String roomId) throws Exception {
        for (int tries = 1; ; tries++) {
            MQTT mqtt = new MQTT();
            mqtt.setHost(server().mqttUrl());
            mqtt.setClientId(user.get_id());
            mqtt.setReconnectAttemptsMax(0);
            BlockingConnection connection = mqtt.blockingConnection();
            try {
                connection.connect();
                connection.subscribe(new Topic[]{new Topic(roomId, QoS.AT_LEAST_ONCE)});
                sPhones.add(connection);
                return connection;
            } catch (IOException e) {
                if (tries == 3) throw e;
            }
        }
    }

    /** Hangs up the phones that are still connected, after a test. */
    public static void hangUp() throws Exception {
        for (BlockingConnection phone : sPhones) {
            if (phone.isConnected()) phone.disconnect();
        }
        sPhones.clear();
    }

    /** The next message that phone hears. */
    public static JSONObject heard(BlockingConnection phone) throws Exception {
        return heardWithin(phone, 10);
    }

    /** The next message that phone hears within that many seconds. */
    public static JSONObject heardWithin(BlockingConnection phone, int seconds) throws Exception {
        return new JSONObject(new String(phone.receive(seconds, TimeUnit.SECONDS).getPayload(), "UTF-8"));
    }

    /** The next message of that type the phone hears. */
    public static JSONObject heard(BlockingConnection phone, int type) throws Exception {
        JSONObject message;
        do {
            message = heard(phone);
        } while (message.getInt("type") != type);
        return message;
    }

    /** Publishes from that phone in the app's message format. */
    public static void say(BlockingConnection phone, CXUser user, String roomId, int type, String content) throws Exception {
        JSONObject message = new JSONObject().put("type", type).put("content", content)
                .put("user", user.get_id()).put("senderName", user.getName());
        phone.publish(roomId, message.toString().getBytes("UTF-8"), QoS.AT_LEAST_ONCE, false);
    }
}
