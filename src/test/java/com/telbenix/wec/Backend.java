package com.telbenix.wec;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.sms.CXRSendSms;
import com.telbenix.wec.request.sms.CXRVerifySms;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.service.IMService;
import com.telbenix.wec.service.managers.ConnectManager;
import com.telbenix.wec.service.managers.OperationTime;
import com.telbenix.wec.utils.ActivityManagerUtils;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: one stubs/server per test JVM on loopback ports, the app pointed at it through the
 * wec.server / wec.mqtt setting, and waiting on the main looper for what the app does off it.
 */
public final class Backend {

    private static StubServer sServer;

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

    /**
     * A fresh process's IM session for the user, as MainActivity starts it: IMClient binds IMService
     * (the host creates it for the bindService) and it connects to the broker.
     */
    public static void connectIm(String userId) {
        IMClient.getInstance().destroy();
        waitFor(() -> IMClient.getInstance().getIMService() == null);
        ActivityManagerUtils.getInstance().removeAllActivity();
        OperationTime.startConnectTime = OperationTime.startDisconnectTime = OperationTime.connectSuccessTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<IMService> service = Robolectric.buildService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                service.get().onBind(null));
        IMClient.getInstance().init(userId);
        service.create();
        waitFor(() -> IMClient.getInstance().getIMService() != null && ConnectManager.getInstance().isConnected());
    }

    /** Another phone in a room: a plain MQTT client of the user, subscribed to the room's topic. */
    public static BlockingConnection phone(CXUser user, String roomId) throws Exception {
        MQTT mqtt = new MQTT();
        mqtt.setHost(server().mqttUrl());
        mqtt.setClientId(user.get_id());
        BlockingConnection connection = mqtt.blockingConnection();
        connection.connect();
        connection.subscribe(new Topic[]{new Topic(roomId, QoS.AT_LEAST_ONCE)});
        return connection;
    }

    /** Publishes from that phone in the app's message format. */
    public static void say(BlockingConnection phone, CXUser user, String roomId, int type, String content) throws Exception {
        JSONObject message = new JSONObject().put("type", type).put("content", content)
                .put("user", user.get_id()).put("senderName", user.getName());
        phone.publish(roomId, message.toString().getBytes("UTF-8"), QoS.AT_LEAST_ONCE, false);
    }
}
