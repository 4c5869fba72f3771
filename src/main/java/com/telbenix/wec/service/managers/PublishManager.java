/*
 * Publishes MQTT messages through a fusesource CallbackConnection at QoS AT_LEAST_ONCE. Each
 * message stays in a shared Vector until its publish succeeds, so failed ones can be sent again.
 * publishToTopic queues the message, tells its listener that sending began, and checks the
 * ConnectManager flag, the connection and the topic. It then posts the publish on the connection's
 * dispatch queue, whose callback reports to the message listener and to the task listener.
 * publishSendFailedMessage resends the queue on a background thread, and dealResendMessage keeps
 * stored positions in step when one message is dropped.
 */
package com.telbenix.wec.service.managers;

import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.service.MqttMessage;
import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.Vector;

import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.QoS;

/**
 * mqtt 发布管理类
 */
public class PublishManager {

    //发布回调自定义错误码
    public static final int ERROR_NO_CONNECTION = 0;
    public static final int ERROR_EMPTY_TOPIC = 1;
    public static final int ERROR_DISCONNECTED = 2;
    public static final int ERROR_OTHERS = 3;

    private static PublishManager mInstance;

    /**
     * Appended on every publish attempt, and removed on publish success, when the resend loop
     * takes it, by dealResendMessage or by clearSendFailedMessage.
     */
    private Vector<MqttMessage> mMessages = new Vector<>();       //发布失败的消息


    public static PublishManager getInstance(){
        if(mInstance == null){
            mInstance = new PublishManager();
        }
        return mInstance;
    }

    /**
     * Messages still queued in the old instance are not carried into the next one.
     */
    public static void resetManager(){
        mInstance = null;
    }

    public void publishToTopic(CallbackConnection callbackConnection, MqttMessage message, String topicName, TaskListener<Integer> publishListener){
        if(message != null) {
            LogUtils.i("(mqtt)", "publishToTopic  topic -- >(" + " position -->" + topicName + ",  message -->" + message.getContent() + " )");
            // Queued before the checks, so a refused or failed publish leaves the message here for
            // publishSendFailedMessage.
            mMessages.add(mMessages.size(), message);
            message.getListener().startSendMessage();
            if(isPublishOk(callbackConnection, message, topicName, publishListener)){
                LogUtils.i("(mqtt)", "do publish");
                doPublish(callbackConnection, message, topicName, publishListener);
            }
        }
    }


    private boolean isPublishOk(CallbackConnection callbackConnection, MqttMessage message, String topicName, TaskListener<Integer> publishListener){
        boolean result = true;

        // A missing flag or connection takes precedence and gives ERROR_NO_CONNECTION. Only with a
        // live flag and a non-null connection does a null or empty topic give ERROR_EMPTY_TOPIC.
        // Either way the message listener gets onSendError.
        if(!ConnectManager.getInstance().isConnected() || callbackConnection == null || topicName == null || topicName.length() == 0){
            LogUtils.i("(mqtt)", "publishToTopic  -- >  failed");
            if(!ConnectManager.getInstance().isConnected()){
                LogUtils.i("(mqtt)", "reason --> isConnected is false");
            }else if(callbackConnection == null){
                LogUtils.i("(mqtt)", "reason --> mCallbackConnection is null");
            }else{
                LogUtils.i("(mqtt)", "reason --> SUCCESS_SUBSCRIBE_TOPIC.length() == 0");
                if(publishListener != null) {
                    publishListener.onTaskFailed(ERROR_EMPTY_TOPIC);
                }
                message.getListener().onSendError();
                return false;
            }
            if(publishListener != null) {
                publishListener.onTaskFailed(ERROR_NO_CONNECTION);
            }
            message.getListener().onSendError();
            result = false;
        }else{
            LogUtils.i("(mqtt)", "publish ok!!!");
        }
        return result;
    }

    private void doPublish(CallbackConnection callbackConnection, final MqttMessage message, String topicName, final TaskListener<Integer> publishListener) {
        final Callback<Void> onPublish = new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                LogUtils.i("(mqtt)", "publishToTopic  -- > success");
                message.getListener().onSendSuccess();
                // Vector removal goes by equals and drops the first match.
                mMessages.remove(message);
                if(publishListener != null) {
                    publishListener.onTaskSuccess();
                }
            }
            @Override
            public void onFailure(Throwable value) {
                LogUtils.i("(mqtt)", "publishToTopic  -- > failed : " + value.getMessage());
                message.getListener().onSendError();
                // The message listener is told first, so it hears the error even without a task
                // listener.
                if(publishListener == null){
                    return;
                }
                if(value.getMessage() == null){
                    LogUtils.i("(mqtt)", "publish --> null错误信息!!!");
                    publishListener.onTaskFailed(ERROR_OTHERS);
                }else if(value.getMessage().equals("Disconnected")){
                    publishListener.onTaskFailed(ERROR_DISCONNECTED);
                }else{
                    publishListener.onTaskFailed(ERROR_OTHERS);
                }
            }
        };
        // fusesource 的连接只在它自己的派发队列上调用
        callbackConnection.getDispatchQueue().execute(new Runnable() {
            @Override
            public void run() {
                // getBytes without a charset encodes with the platform default.
                callbackConnection.publish(topicName, message.getContent().getBytes(), QoS.AT_LEAST_ONCE, false, onPublish);
            }
        });
    }


    /**
     * Takes the queue size once and resends that many messages from the head. Each publishToTopic
     * appends its message again, so the countdown keeps the loop from chasing those. Example: with
     * 3 queued, the countdown goes 2, 1, 0 and then -1, which breaks after three resends even
     * though the queue is refilled.
     */
    public void publishSendFailedMessage(final CallbackConnection callbackConnection, final String topicName, final TaskListener<Integer> taskListener){
        if(mMessages == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mMessages.size() > 0) {
                    int messageSize = mMessages.size();
                    while (mMessages.size() > 0) {
                        if(--messageSize < 0){
                            break;
                        }
                        MqttMessage oldMessage = mMessages.get(0);
                        mMessages.remove(0);
                        LogUtils.i("(mqtt)", oldMessage.getContent());
                        publishToTopic(callbackConnection, oldMessage, topicName, taskListener);
                    }
                }
            }
        }). start();
    }

    /**
     * Listeners of the dropped messages get no callback.
     */
    public void clearSendFailedMessage(){
        mMessages.clear();
    }

    /**
     * Only tells each queued message's listener of an error; the messages stay queued. The loop
     * walks a copy so that concurrent changes to the Vector do not disturb it.
     */
    public void setFailedWhileDisconnect(){
        for(MqttMessage message : new ArrayList<>(mMessages)){
            message.getListener().onSendError();
        }
    }

    /**
     * Removes the message at position and moves later positions down by one. Example: positions 2,
     * 3, 5 with position 3 give 2 and 4. The loop walks a copy, since the resend thread may remove
     * and re-add messages meanwhile; removal waits until after the loop.
     */
    public void dealResendMessage(int position){
        if(mMessages == null){
            return;
        }

        MqttMessage removeItem = null;
        for(MqttMessage message : new ArrayList<>(mMessages)){
            if(message.getPosition() > position){
                message.setPosition(message.getPosition() -1);
            }else if(message.getPosition() == position){
                removeItem = message;
            }
        }
        if(removeItem != null){
            mMessages.remove(removeItem);
        }
    }
}
