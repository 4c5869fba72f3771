package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (sign-in and share service): a request sent to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
