/*
 * Holds one outgoing chat message: its text, a list position and the callbacks for its send
 * progress.
 */
package com.telbenix.wec.service;

/**
 * 发送的信息对象
 */
public class MqttMessage {

    private String content;
    private int position = 0;
    private MqttSendListener mqttSendListener;

    public MqttMessage(String content, int position ,MqttSendListener mqttSendListener) {
        this.content = content;
        this.position = position;
        this.mqttSendListener = mqttSendListener;
    }

    public String getContent() {
        // A null text is returned as an empty string.
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Negative values are clamped, so setPosition(-3) stores 0; the constructor stores its
        // value without clamping.
        this.position = position < 0 ? 0 : position;
    }

    /**
     * When no listener was given, a no-op one is created once and cached, so callers can call it
     * without a null check.
     */
    public MqttSendListener getListener() {
        if(mqttSendListener == null){
            mqttSendListener = new MqttSendListener() {
                @Override
                public void startSendMessage() {

                }

                @Override
                public void onSendSuccess() {

                }

                @Override
                public void onSendError() {

                }
            };
        }
        return mqttSendListener;
    }
}
