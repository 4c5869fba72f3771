/*
 * Tracks one subscribed topic, one in-flight subscribe and one unsubscribe request for an MQTT
 * connection, using empty strings for none. subscribeToTopic refuses when ConnectManager reports
 * no connection, when the topic equals the last successful one, or when the same topic has been in
 * flight under 8000 ms. Otherwise it records the attempt and posts a QoS AT_LEAST_ONCE subscribe
 * on the connection's dispatch queue. Given a connection, unSubscribeToTopic records the topic,
 * posts the unsubscribe and forgets the subscribed topic without waiting; the result lands in
 * mUnsubscribeSuccess.
 */
package com.telbenix.wec.service.managers;

import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.utils.LogUtils;

import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

/**
 * mqtt订阅管理类
 */
public class SubscribeManager {

    //订阅回调自定义错误码
    public static final int ERROR_NO_CONNECTION = 0;
    public static final int ERROR_HAS_SUBSCRIBED = 1;
    public static final int ERROR_SUBSCRIBING = 2;
    public static final int ERROR_DISCONNECTED = 3;
    public static final int ERROR_OTHER = 4;



    private static SubscribeManager mInstance;

    /**
     * Set on subscribe success, and cleared by any subscribe failure, by a posted unsubscribe, or
     * through setSuccessSubscribeTopic. It may hold null, which the getter maps to empty.
     */
    private String mSuccessSubscribeTopic = "";      //订阅成功的主题
    /**
     * Holds one topic at a time: a newer subscribe overwrites it, and both callbacks clear it.
     */
    private String mTryingSubscribeTopic = "";    //订阅中的主题
    private String mTryingUnsubscribeTopic = "";    //处理请求退订中的主题
    /**
     * Starts true; a failure sets it false only while ConnectManager reports a connection.
     */
    private boolean mUnsubscribeSuccess = true;   //退订是否成功




    public static SubscribeManager getInstance() {
        if (mInstance == null) {
            mInstance = new SubscribeManager();
        }
        return mInstance;
    }

    public static void resetManager(){
        mInstance = null;
    }


    public void subscribeToTopic(final CallbackConnection callbackConnection, String topicName, final TaskListener<Integer> subscribeListener) {
        LogUtils.i("(mqtt)", "subscribeToTopic  -- > " + topicName);
        if(isSubscribeOk(callbackConnection, topicName, subscribeListener)){
            LogUtils.i("(mqtt)", "do subscribe");
            doSubscribe(callbackConnection, topicName, subscribeListener);
        }
    }

    /**
     * topicName must not be null once the connection check passes, since equals is called on it.
     */
    private boolean isSubscribeOk(CallbackConnection callbackConnection, String topicName, TaskListener<Integer> subscribeListener){
        boolean result = false;
        Integer errorCode = null;

        // No connection wins over the topic checks and gives ERROR_NO_CONNECTION.
        if(!ConnectManager.getInstance().isConnected() || callbackConnection == null){
            LogUtils.i("(mqtt)", "subscribeToTopic  -- >  no connection , try to reconnect");
            errorCode = ERROR_NO_CONNECTION;
        }else if(topicName.equals(mSuccessSubscribeTopic)){
            LogUtils.i("(mqtt)", "subscribeToTopic-->" + topicName + " failed(has subscribed!!!)");
            errorCode = ERROR_HAS_SUBSCRIBED;
        }else if(topicName.equals(mTryingSubscribeTopic) && !OperationTime.isTimeOut(OperationTime.startSubscribeTime)){
            LogUtils.i("(mqtt)", "subscribeToTopic-->" + topicName + " failed(subscribing!!!)");
            errorCode = ERROR_SUBSCRIBING;
        }

        if(errorCode != null){
            if(subscribeListener != null){
                subscribeListener.onTaskFailed(errorCode);
            }
        }else{
            LogUtils.i("(mqtt)", "subscribe ok!!!");
            result = true;
        }

        return result;
    }

    private void doSubscribe(final CallbackConnection callbackConnection, final String topicName, final TaskListener<Integer> subscribeListener){
        // Stamp and trying topic are set before posting, so a repeat of this topic within 8000 ms
        // is refused as subscribing.
        OperationTime.startSubscribeTime = OperationTime.getCurrentTimeMillis();
        mTryingSubscribeTopic = topicName;

        Topic[] topic = {new Topic(topicName, QoS.AT_LEAST_ONCE)};
        final Callback<byte[]> onSubscribe = new Callback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                LogUtils.i("(mqtt)", "subscribeToTopic  -- > success");
                mSuccessSubscribeTopic = topicName;
                mTryingSubscribeTopic = "";
                OperationTime.startSubscribeTime = 0;
                if(subscribeListener != null) {
                    subscribeListener.onTaskSuccess();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.i("(mqtt)", "subscribeToTopic  -- > failed :" + throwable.getMessage());
                // Any failure also forgets the earlier success, so a later subscribe to that topic
                // is no longer refused as already subscribed.
                mSuccessSubscribeTopic = "";
                mTryingSubscribeTopic = "";
                OperationTime.startSubscribeTime = 0;
                if(throwable.getMessage() != null && throwable.getMessage().equals("Disconnected")){
                    if(subscribeListener != null) {
                        subscribeListener.onTaskFailed(ERROR_DISCONNECTED);
                    }
                }else{
                    if(subscribeListener != null) {
                        subscribeListener.onTaskFailed(ERROR_OTHER);
                    }
                }
            }
        };
        // fusesource 的连接只在它自己的派发队列上调用
        callbackConnection.getDispatchQueue().execute(new Runnable() {
            @Override
            public void run() {
                callbackConnection.subscribe(topic, onSubscribe);
            }
        });
    }



    public void unSubscribeToTopic(final CallbackConnection callbackConnection, String topicName, final TaskListener<Integer> unsubscribeListener) {
        LogUtils.i("(mqtt)", "unSubscribeToTopic  -- > " + topicName);
        // Recorded before the check, so getTryingUnsubscribeTopic reports it even when the
        // unsubscribe is refused.
        mTryingUnsubscribeTopic = topicName;
        if(isUnsubscribeOk(callbackConnection, unsubscribeListener)){
            LogUtils.i("(mqtt)", "do unsubscribe");
            doUnsubscribe(callbackConnection, topicName, unsubscribeListener);
            // Cleared once the unsubscribe is posted, before its outcome is known, so a subscribe
            // to the same topic right after is not refused as already subscribed.
            mSuccessSubscribeTopic = "";
        }
    }

    /**
     * Only a null connection is refused here; the ConnectManager flag is not consulted.
     */
    private boolean isUnsubscribeOk(CallbackConnection callbackConnection, final TaskListener<Integer> unsubscribeListener){
        boolean result = false;

        if(callbackConnection == null){
            LogUtils.i("(mqtt)", "unSubscribeToTopic  -- >  no connection , try to reconnect");
            if(unsubscribeListener != null) {
                unsubscribeListener.onTaskFailed(ERROR_NO_CONNECTION);
            }
        }else{
            LogUtils.i("(mqtt)", "unsubscribe ok!!!");
            result = true;
        }
        return result;
    }

    private void doUnsubscribe(CallbackConnection callbackConnection, String topicName, final TaskListener<Integer> unsubscribeListener){
        UTF8Buffer[] topics = {new UTF8Buffer(topicName)};
        final Callback<Void> onUnsubscribe = new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                LogUtils.i("(mqtt)", "unSubscribe  -- > success");
                mUnsubscribeSuccess = true;
                if(unsubscribeListener != null){
                    unsubscribeListener.onTaskSuccess();
                }
            }

            @Override
            public void onFailure(Throwable value) {
                LogUtils.i("(mqtt)", "unSubscribe  -- > failed :" + value.getMessage());
                // A failure while disconnected leaves the flag as it was.
                if (ConnectManager.getInstance().isConnected()) {
                    mUnsubscribeSuccess = false;
                }
                if(unsubscribeListener != null){
                    unsubscribeListener.onTaskFailed(ERROR_OTHER);
                }
            }
        };
        // fusesource 的连接只在它自己的派发队列上调用
        callbackConnection.getDispatchQueue().execute(new Runnable() {
            @Override
            public void run() {
                callbackConnection.unsubscribe(topics, onUnsubscribe);
            }
        });
    }




    public void setSuccessSubscribeTopic(String successSubscribeTopic) {
        mSuccessSubscribeTopic = successSubscribeTopic;
    }

    public String getTryingUnsubscribeTopic() {
        // A null topic recorded by unSubscribeToTopic reads back as an empty string.
        return mTryingUnsubscribeTopic == null ? "" : mTryingUnsubscribeTopic;
    }

    public String getSuccessSubscribeTopic() {
        return mSuccessSubscribeTopic == null ? "" : mSuccessSubscribeTopic;
    }

    public boolean isUnSubscribeSuccess() {
        return mUnsubscribeSuccess;
    }

    public void setUnsubscribeSuccess(boolean unsubscribeSuccess) {
        mUnsubscribeSuccess = unsubscribeSuccess;
    }
}
