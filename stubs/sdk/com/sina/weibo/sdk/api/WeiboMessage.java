package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (share service): the message shared.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
