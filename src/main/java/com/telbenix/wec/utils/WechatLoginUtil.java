/*
 * Wraps the WeChat SDK for sign-in. doLogin creates and registers the API object, lets it dispatch
 * the launching intent to the handler, and sends an authorization request only when that intent
 * was not a WeChat callback. setHandler should come before doLogin, because the handler is passed
 * to handleIntent. onNewIntent forwards later callbacks once doLogin has created the API.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatLoginUtil {

    private IWXAPIEventHandler mHandler ;
    private IWXAPI mApi = null;

    public void doLogin(Context context , Intent intent){
        // 由微信的回应(如分享结果)打开时只交给handler, 不再发起登录
        if (!registerToWechat(context , intent)) {
            openWechat();
        }
    }

    public void setHandler(@NonNull IWXAPIEventHandler handler){
        mHandler = handler;
    }

    public void onNewIntent(Intent intent){
        // mApi stays null until doLogin has run, so intents arriving earlier are dropped.
        if(mApi != null && mHandler != null){
            mApi.handleIntent(intent , mHandler);
        }
    }


    /**
     * 注册到微信
     */
    private boolean registerToWechat(Context context , Intent intent){
        /* 实例化微信SDK */
        mApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        /* 将应用的APPID注册到微信 */
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        //在注册完微信资源以后就调用
        return mApi.handleIntent(intent , mHandler);
    }

    /**
     * 打开微信
     */
    private void openWechat(){
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access. WeChat returns the state value unchanged with
        // its reply.
        req.scope = "snsapi_userinfo";
        req.state="zhiboyi_wechat_login";
        mApi.sendReq(req);
    }
}
