/*
 * Integer codes that tag chat message kinds, grouped by tens: 1x courseware changes, 2x live start
 * and stop, 30 online count, 4x whole-room speaking, 5x single-user speaking and 6x room managers.
 */
package com.telbenix.wec.ui.customview.chat;

/**
 * 消息类型
 */
public class RongMessageType {

    /**
     * The groups are spaced apart, so a new kind should take a free number inside its group's
     * range.
     */
    public static final int COMMON = 0;//普通消息
    public static final int PPT_ADD = 10;//增加一张课件
    public static final int PPT_DEL = 11;//删除一张课件
    public static final int PPT_PLAY = 12;//播放课件

    public static final int OPEN_LIVING = 20;//发送开启直播消息
    public static final int CLOSE_LIVING = 21;//发送关闭直播消息

    public static final int ON_LINE_COUNT = 30;//发送在线用户数消息

    public static final int NON_ALL_SPEAK = 40;//全员禁言
    public static final int ALLOW_ALL_SPEAK = 41;//全员发言
    public static final int NOT_PERSON_SPEAK = 50;//禁止单人发言
    public static final int ALLOW_PERSON_SPEAK = 51;//解除单人禁言
    public static final int SET_MANAGER = 60;//设置房间管理员
    public static final int REMOVE_MANAGER = 61;//取消设置房间管理员


}
