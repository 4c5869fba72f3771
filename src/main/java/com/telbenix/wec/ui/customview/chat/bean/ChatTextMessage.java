/*
 * Message subclass for text, filled entirely through its constructor. oid, the block flag and the
 * system-message fields keep their Message defaults.
 */
package com.telbenix.wec.ui.customview.chat.bean;

import java.util.Date;

/**
 * 文本消息 (type 3)
 */
public class ChatTextMessage extends Message {

    private String content;
    private boolean sendSucceed;   //历史、收到的消息为 true，刚编辑发出的为 false

    public ChatTextMessage(int type, int state, String fromUserName, String fromUserAvatar,
                           String toUserName, String toUserAvatar, String content,
                           boolean isSend, boolean sendSucceed, Date time) {
        this.type = type;
        this.state = state;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvatar;
        this.toUserName = toUserName;
        this.toUserAvatar = toUserAvatar;
        this.content = content;
        this.isSend = isSend;
        this.sendSucceed = sendSucceed;
        // Replaces the creation-time default from Message with the given time, so history items
        // keep their own timestamp.
        this.time = time;
    }

    public String getContent() {
        return content;
    }
}
