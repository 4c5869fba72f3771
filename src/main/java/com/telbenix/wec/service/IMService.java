/*
 * Runs the app's MQTT chat connection as a bound Android service that builds a callback
 * connection, connects, subscribes to the current room's topic and publishes and receives message
 * text. Connect, subscribe and publish requests are passed to shared connect, subscribe and
 * publish manager singletons, and each failure code picks a recovery step: resubscribe, reconnect,
 * or disconnect then reconnect. Several failure paths call resetState, then initMqtt, then
 * tryToReconnect, so the managers forget old state before a new connection object is built and
 * handed over. The service also acts as the connection's listener, so broker events update the
 * same manager state and pass incoming text to the static chat listener.
 */
package com.telbenix.wec.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.service.managers.ConnectManager;
import com.telbenix.wec.service.managers.OperationTime;
import com.telbenix.wec.service.managers.PublishManager;
import com.telbenix.wec.service.managers.SubscribeManager;
import com.telbenix.wec.ui.customview.chat.RongMessageType;
import com.telbenix.wec.utils.ActivityManagerUtils;
import com.telbenix.wec.utils.LogUtils;

import java.net.URISyntaxException;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;

public class IMService extends Service implements Listener {

    /**
     * Handed to every bound client by onBind, so all binders reach this one service instance.
     */
    private final LocalBinder binder = new LocalBinder();
    private CallbackConnection mCallbackConnection = null;
    /**
     * Static so it can be set through setIMListener before the service exists, and so it stays
     * shared by every instance; each use is null-checked because it may never be set.
     */
    private static IMClient.IMListener sIMListener = null;
    private String mCurrentUserId = "";
    /**
     * Checked by tryToReconnect and onDisconnected; stop turns it off so the disconnect it starts
     * does not trigger another connection.
     */
    private boolean mReconnectWhileOnDisconnect = true;

    private ConnectManager mConnectManager;
    private SubscribeManager mSubscribeManager;
    private PublishManager mPublishManager;


    /**
     * getIMService is package-private, so only code in this package can reach the service object
     * through the binder.
     */
    public class LocalBinder extends Binder {
        IMService getIMService() {
            return IMService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("(mqtt)","IMService onCreate");
        // The managers must be assigned before connectIM below, which calls mConnectManager.
        mConnectManager = ConnectManager.getInstance();
        mSubscribeManager = SubscribeManager.getInstance();
        mPublishManager = PublishManager.getInstance();
        mCurrentUserId = IMClient.getInstance().getCurrentUserId();
        initMqtt();
        // Without a network the connection object is still built but not connected; a later
        // connectIM call has to start it.
        if(App.getInstance().isNetworkConnected()){
            connectIM(null);
        }
    }

    private void initMqtt(){
        String CURRENT_HOST = "mqtt.host.example";
        String CURRENT_PORT = "1883";
        final MQTT mqtt = new MQTT();
        // MQTT keep-alive is given in seconds, so the broker expects traffic or a ping every 5
        // seconds.
        int aliveMessageDelay = 5;
        mqtt.setKeepAlive((short)aliveMessageDelay);
        // 断线重连由 ConnectManager 负责; 客户端库自己再重连会与之并行, 同一 clientId 的两条连接互相踢下线
        mqtt.setReconnectAttemptsMax(0);
        mCurrentUserId = IMClient.getInstance().getCurrentUserId();
        // With no logged-in user the method returns before any connection is created, so
        // mCallbackConnection keeps its previous value, which is null on the first call.
        if(mCurrentUserId == null || mCurrentUserId.length() == 0){
            return;
        }
        // The user id is the MQTT client id, so two sessions of one user share an id and the
        // broker keeps only one of them.
        mqtt.setClientId(mCurrentUserId);
        String mqttConnSpec = "tcp://" + CURRENT_HOST + ":" + CURRENT_PORT;
        try{
            // A bad URI is only logged; the connection below is still created, without that host.
            mqtt.setHost(Constant.Config.toMqtt(mqttConnSpec));
        }catch (URISyntaxException use){
            LogUtils.i("(mqtt)","URISyntaxException !");
        }
        // Each call replaces the stored connection with a new one, so later manager calls work on
        // the newest object.
        mCallbackConnection = mqtt.callbackConnection();
        // Routes broker events to onConnected, onDisconnected, onPublish and onFailure in this
        // class.
        mCallbackConnection.listener(this);
    }

    /**
     * Changes the manager's integer error code into a text message for the caller; onConnectFailed
     * runs its recovery step before the caller's onTaskFailed is called.
     */
    public void connectIM(final TaskListener<String> taskListener){
        mConnectManager.connect(mCallbackConnection, new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess() {
                onConnectSuccess();
                if(taskListener != null){
                    taskListener.onTaskSuccess();
                }
            }

            @Override
            public void onTaskFailed(Integer errorCode) {
                String errorMessage = onConnectFailed(errorCode);
                if(taskListener != null){
                    taskListener.onTaskFailed(errorMessage);
                }
            }
        });
    }

    private void onConnectSuccess(){

    }

    /**
     * Maps a connect error code to a message and picks a recovery step; for example
     * ERROR_TCP_DISCONNECT clears state, builds a new connection and reconnects, then returns "Tcp
     * disconnect!". Unknown codes return an empty string.
     */
    private String onConnectFailed(int errorCode){
        LogUtils.i("(mqtt)", "IMService: onConnectFailed code --> " + errorCode);
        String errorMessage = "";
        switch (errorCode){
            case ConnectManager.ERROR_CONNECT_REFUSE:
                errorMessage = "connect refuse!";
                break;
            case ConnectManager.ERROR_TCP_DISCONNECT:
                errorMessage = "Tcp disconnect!";
                resetState();
                initMqtt();
                tryToReconnect();
                break;
            case ConnectManager.ERROR_ALREADY_CONNECT:

                errorMessage = "Already connect!";
                // The connection already exists, so only a missing subscription is repaired.
                if(mSubscribeManager.getSuccessSubscribeTopic().length() == 0){
                    subscribeCurrentRoom();
                }
                break;
            case ConnectManager.ERROR_NOT_AUTHORIZED:
                errorMessage = "Not authorized!";
                // Only logged; no reconnect is started here.
                LogUtils.i("(mqtt)", "有相同 Id 用户连接了 Mqtt, 超时后重连...");
                break;
            case ConnectManager.ERROR_CONNECTION_NULL:
                errorMessage = "Connection is null!";
                resetState();
                initMqtt();
                tryToReconnect();
                break;
            case ConnectManager.ERROR_SOCKET_FAILURE:
                errorMessage = "Socket failure!";
                break;
            case ConnectManager.ERROR_OTHERS:
                errorMessage = "Unknown Error!";
                break;
                default:
        }
        return errorMessage;
    }

    /**
     * Local state is cleared only when the disconnect succeeds; on failure it is left as it was.
     */
    public void disconnectIM(final TaskListener<String> taskListener){
        mConnectManager.disconnect(mCallbackConnection, new TaskListener<String>() {
            @Override
            public void onTaskSuccess() {
                resetState();
                if(taskListener != null){
                    taskListener.onTaskSuccess();
                }
            }

            @Override
            public void onTaskFailed(String message) {
                if(taskListener != null){
                    taskListener.onTaskFailed(message);
                }
            }
        });
    }

    /**
     * Does nothing once stop has turned reconnection off.
     */
    public void tryToReconnect(){
        if(mReconnectWhileOnDisconnect){
            mConnectManager.tryToReconnect(mCallbackConnection, mConnectListener);
        }
    }

    /**
     * Shared by the internal reconnect paths; the message onConnectFailed builds is dropped
     * because no caller is waiting.
     */
    private TaskListener<Integer> mConnectListener = new TaskListener<Integer>() {
        @Override
        public void onTaskSuccess() {
            onConnectSuccess();
        }

        @Override
        public void onTaskFailed(Integer errorCode) {
            onConnectFailed(errorCode);
        }
    };

    private void disconnectThenReconnect(){
        mConnectManager.disconnectThenReconnect(mCallbackConnection, mConnectListener);
    }

    /**
     * A successful subscribe first resends the messages the publish manager still holds, then
     * notifies the caller.
     */
    public void subscribeToTopic(String topic, final TaskListener<String> subscribeListener){
        mSubscribeManager.subscribeToTopic(mCallbackConnection, topic, new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess() {
                onSubscribeSuccess();
                if(subscribeListener != null){
                    subscribeListener.onTaskSuccess();
                }
            }

            @Override
            public void onTaskFailed(Integer errorCode) {
                onSubscribeFailed(errorCode);
                if(subscribeListener != null){
                    subscribeListener.onTaskFailed("Error code --> " + errorCode);
                }
            }
        });
    }

    private void onSubscribeSuccess(){
        // Failed messages are resent to whatever topic the subscribe manager now reports, which is
        // the room just subscribed.
        mPublishManager.publishSendFailedMessage(mCallbackConnection, mSubscribeManager.getSuccessSubscribeTopic(), new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess() {
                LogUtils.i("(mqtt)","resent message success");
            }

            @Override
            public void onTaskFailed(Integer errorCode) {
                LogUtils.i("(mqtt)","resent message failed");
            }
        });
    }

    /**
     * ERROR_NO_CONNECTION reuses the existing connection, ERROR_DISCONNECTED builds a new one
     * first, and ERROR_OTHER drops the connection and reconnects.
     */
    private void onSubscribeFailed(int errorCode){
        switch (errorCode){
            case SubscribeManager.ERROR_NO_CONNECTION:
                tryToReconnect();
                break;
            case SubscribeManager.ERROR_DISCONNECTED:
                resetState();
                initMqtt();
                tryToReconnect();
                break;
            case SubscribeManager.ERROR_OTHER:
                disconnectThenReconnect();
                break;
                default:
        }
    }

    /**
     * Unsubscribes from the topic last recorded as subscribed.
     */
    public void unsubscribeToTopic(final TaskListener<String> taskListener){
        unsubscribeToTopic(mSubscribeManager.getSuccessSubscribeTopic(), taskListener);
    }

    public void unsubscribeToTopic(String topic, final TaskListener<String> taskListener){
        mSubscribeManager.unSubscribeToTopic(mCallbackConnection, topic, new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess() {
                onUnsubscribeSuccess();
                if(taskListener != null){
                    taskListener.onTaskSuccess();
                }
            }

            @Override
            public void onTaskFailed(Integer errorCode) {
                onUnsubscribeFailed(errorCode);
                if(taskListener != null){
                    taskListener.onTaskFailed("Error code --> " + errorCode);
                }
            }
        });
    }

    private void onUnsubscribeSuccess(){
        // Held failed messages are cleared, so a later subscribe to another room will not resend
        // them there.
        mPublishManager.clearSendFailedMessage();
    }

    private void onUnsubscribeFailed(int errorCode){
        switch (errorCode){
            case SubscribeManager.ERROR_NO_CONNECTION:
                tryToReconnect();
                break;
            case SubscribeManager.ERROR_OTHER:
                disconnectThenReconnect();
                break;
                default:
        }
    }

    /**
     * Publishes to the room last recorded as subscribed; if none is recorded the topic is an empty
     * string.
     */
    public void publish(MqttMessage mqttMessage){
        publish(mqttMessage, mSubscribeManager.getSuccessSubscribeTopic());
    }

    public void publish(final MqttMessage mqttMessage, String topic){
        mPublishManager.publishToTopic(mCallbackConnection, mqttMessage, topic, new TaskListener<Integer>() {
            @Override
            public void onTaskSuccess() {
                onPublishSuccess(mqttMessage);
            }

            @Override
            public void onTaskFailed(Integer errorCode) {
                onPublishFailed(mqttMessage, errorCode);
            }
        });
    }

    /**
     * Reports the message text to the chat listener; the message's own MqttSendListener is not
     * called here.
     */
    private void onPublishSuccess(MqttMessage mqttMessage){
        if(sIMListener != null){
            sIMListener.onSendSuccess(mqttMessage.getContent());
        }
    }

    private void onPublishFailed(final MqttMessage mqttMessage, int errorCode){
        switch (errorCode) {
            case PublishManager.ERROR_NO_CONNECTION:
                tryToReconnect();
                break;
            // Clears the stored topic, subscribes the current room again and, if that succeeds,
            // publishes the same message to the new topic.
            case PublishManager.ERROR_EMPTY_TOPIC:
                mSubscribeManager.setSuccessSubscribeTopic("");
                subscribeCurrentRoom(new TaskListener<String>() {
                    @Override
                    public void onTaskSuccess() {
                        publish(mqttMessage);
                    }

                    @Override
                    public void onTaskFailed(String message) {
                        LogUtils.i("(mqtt)","订阅失败");
                    }
                });
                break;
            case PublishManager.ERROR_DISCONNECTED:
                resetState();
                initMqtt();
                tryToReconnect();
                break;
            case PublishManager.ERROR_OTHERS:
                disconnectThenReconnect();
                break;
            default:
        }
        // Called after every failed attempt, including the empty-topic case whose retry may still
        // succeed afterwards.
        if(sIMListener != null){
            sIMListener.onSendFailure();
        }
    }

    /**
     * Marking unsubscribe as done stops onConnected from retrying an unsubscribe that belonged to
     * the old connection.
     */
    private void resetState(){
        mConnectManager.setConnected(false);
        mSubscribeManager.setSuccessSubscribeTopic("");
        mSubscribeManager.setUnsubscribeSuccess(true);
        OperationTime.startConnectTime = 0;
        OperationTime.startDisconnectTime = 0;
        OperationTime.startSubscribeTime = 0;
    }

    private void subscribeCurrentRoom(){
        subscribeCurrentRoom(null);
    }

    /**
     * Takes the room from the open chat room screen first, and from the room screen only if the
     * first gives none; if neither gives a room, nothing is subscribed and the listener gets no
     * callback.
     */
    private void subscribeCurrentRoom(final TaskListener<String> subscribeListener){
        CXRoom currentRoom = null;
        if(ActivityManagerUtils.getInstance().getChatRoomActivity() != null){
            LogUtils.i("(mqtt)","获取当前 ChatRoomActivity 成功,进行重新订阅");
            currentRoom = ActivityManagerUtils.getInstance().getChatRoomActivity().getRoom();
        }else{
            LogUtils.i("(mqtt)","获取当前 ChatRoomActivity 失败");
        }
        if(currentRoom == null && ActivityManagerUtils.getInstance().getRoomActivity() != null){
            LogUtils.i("(mqtt)","获取当前 RoomActivity 成功,进行重新订阅");
            currentRoom = ActivityManagerUtils.getInstance().getRoomActivity().getmRoom();
        }else{
            LogUtils.i("(mqtt)","获取当前 RoomActivity 失败");
        }
        if(currentRoom != null){
            subscribeToTopic(currentRoom.get_id(),subscribeListener);
        }else{
            LogUtils.i("(mqtt)","获取当前房间失败!!!");
        }

    }

    /**
     * Reconnection is turned off before the disconnect starts, so onDisconnected does not
     * reconnect; the manager singletons are then reset.
     */
    public synchronized void stop() {
        LogUtils.i("(mqtt)","try to stop connect");
        setReconnectWhileOnDisconnect(false);
        disconnectIM(null);
        ConnectManager.resetManager();
        SubscribeManager.resetManager();
        PublishManager.resetManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setReconnectWhileOnDisconnect(boolean reconnectWhileOnDisconnect) {
        mReconnectWhileOnDisconnect = reconnectWhileOnDisconnect;
    }

    public static void setIMListener(IMClient.IMListener listener) {
        sIMListener = listener;
    }


    @Override
    public void onConnected() {
        LogUtils.i("(mqtt)","listener  -- > onConnected");
        mConnectManager.setConnected(true);
        OperationTime.connectSuccessTime = OperationTime.getCurrentTimeMillis();
        if(!mSubscribeManager.isUnSubscribeSuccess()){
            LogUtils.i("(mqtt)","onConnected --> do unsubscribe needed!!!");
            mSubscribeManager.unSubscribeToTopic(mCallbackConnection, mSubscribeManager.getTryingUnsubscribeTopic(), null);
        }
        if(mSubscribeManager.getSuccessSubscribeTopic().length() == 0){
            LogUtils.i("(mqtt)","onConnected --> do subscribe needed!!!");
            mSubscribeManager.setSuccessSubscribeTopic("");
            subscribeCurrentRoom();
        }else{
            LogUtils.i("(mqtt)","onConnected --> do subscribe not needed!!!");
        }
        if(AgoraLivingClient.getInstance().isLiving && mCurrentUserId != null && !mCurrentUserId.equals("")){
            IMSendUtils.getInstance().sendControlMessage(App.getCurrentUser(), RongMessageType.OPEN_LIVING, "",null);
        }
    }

    @Override
    public void onDisconnected() {
        LogUtils.i("(mqtt)","listener  -- > onDisconnected");
        mConnectManager.setConnected(false);
        OperationTime.disconnectSuccessTime = OperationTime.getCurrentTimeMillis();
        mSubscribeManager.setSuccessSubscribeTopic("");
        mSubscribeManager.setUnsubscribeSuccess(true);
        mPublishManager.setFailedWhileDisconnect();
        if(mReconnectWhileOnDisconnect){
            disconnectThenReconnect();
        }
    }

    @Override
    public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
        // The message is acknowledged before delivery, so it is acked even when no listener is set
        // and the text is dropped.
        ack.run();
        if (sIMListener != null){
            // The body is decoded as UTF-8 text before it is passed on.
            sIMListener.onReceived(body.utf8().toString());
        }
    }

    @Override
    public void onFailure(Throwable value) {
        LogUtils.i("(mqtt)","listener --> onFailure");
        LogUtils.i("(mqtt)","reason --> " + value.getMessage());
        resetState();
        initMqtt();
        tryToReconnect();
    }
}
