package com.telbenix.wec.service;

/**
 * mqtt 消息发送的回调
 */
public interface MqttSendListener {
    void startSendMessage();//开始发送数据
    void onSendSuccess();//发送成功
    void onSendError();//发送失败
}
