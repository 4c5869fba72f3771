/*
 * Holds a chat message's fields, which ChatTextMessage fills through protected access in its
 * constructor. Only state, oid, sender name, the block flag and the system-message fields have
 * setters; type, avatars, recipient, isSend and time cannot be changed from outside once the
 * object exists.
 */
package com.telbenix.wec.ui.customview.chat.bean;

import java.util.Date;

/**
 * 聊天列表中的一条消息。单独 new 出来的是系统提示，文本消息见 ChatTextMessage (type 3)。
 * state: 1 已发送, 2 发送失败, 3 发送中。
 */
public class Message {

    protected int type;
    protected int state;
    protected String oid;   //发送者的用户 id
    protected String fromUserName;
    protected String fromUserAvatar;
    protected String toUserName;
    protected String toUserAvatar;
    protected boolean isSend;   //自己发出的消息
    protected boolean isBlock;
    protected boolean isSystemMessage;
    protected String systemContent;
    /**
     * Defaults to the moment of construction; ChatTextMessage overwrites it with the time it is
     * given.
     */
    protected Date time = new Date();

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public boolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    /**
     * The flag and systemContent are independent: setting the content does not set the flag.
     */
    public boolean isSystemMessage() {
        return isSystemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        isSystemMessage = systemMessage;
    }

    public String getSystemContent() {
        return systemContent;
    }

    public void setSystemContent(String systemContent) {
        this.systemContent = systemContent;
    }

    public Date getTime() {
        return time;
    }
}
