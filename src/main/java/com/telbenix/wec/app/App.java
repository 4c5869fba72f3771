/*
 * Application class that sets up process-wide services in onCreate and keeps the signed-in user in
 * a static field. onCreate publishes the instance first, then loads preferences, sets up the image
 * loader, creates the RTC engine wired to AgoraHandlerMgr, and starts the living client, IM and
 * push. The static accessors rely on that having run. Login state depends only on whether the user
 * has a token, and the activity stack helpers delegate to ActivityManagerUtils.
 */
package com.telbenix.wec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telbenix.wec.agora.AgoraHandlerMgr;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.service.IMEvent;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.utils.ACache;
import com.telbenix.wec.utils.ActivityManagerUtils;
import com.telbenix.wec.utils.SpUtils;

import cn.jpush.android.api.JPushInterface;
import io.agora.rtc.RtcEngine;

/**
 * Application: 当前用户, 偏好设置, 声网引擎和页面栈
 */
public class App extends Application {

    private static final String AGORA_APP_ID = "YOUR_AGORA_APP_ID";

    private static App mInstance;

    /** 当前用户, 未登录时为空白用户 */
    private static CXUser mCurrentUser = new CXUser();

    private SpUtils mSpUtils;
    private AgoraHandlerMgr mAgoraHandlerMgr;
    private RtcEngine mRtcEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance is non-null for everything started
        // below.
        mInstance = this;
        mSpUtils = new SpUtils(this, "zhiboyi_pre");
        // Loads the pipe-separated list of pages that have already shown their guide, defaulting
        // to empty.
        GlobalVariable.State.hasGuidedActivitys = mSpUtils.getValue("has_guided_activity", "");
        ACache.getInstance();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mAgoraHandlerMgr = new AgoraHandlerMgr(this);
        // The engine reports its callbacks to mAgoraHandlerMgr, so that manager has to exist
        // before this call.
        mRtcEngine = RtcEngine.create(this, AGORA_APP_ID, mAgoraHandlerMgr);
        AgoraLivingClient.getInstance().init();
        IMEvent.getInstance().init();
        JPushInterface.init(this);
    }

    public static App getInstance() {
        return mInstance;
    }

    /** 从不返回 null, 未登录时是空白用户 */
    public static CXUser getCurrentUser() {
        // Creates a fresh blank user if setmCurrentUser(null) cleared the field, which keeps the
        // never-null promise.
        if (mCurrentUser == null)
            mCurrentUser = new CXUser();
        return mCurrentUser;
    }

    /**
     * 未登录时返回 null; goLogin 为 true 时同时打开登录页
     */
    public static CXUser getCurrentUser(boolean goLogin) {
        return hasLogin(goLogin) ? mCurrentUser : null;
    }

    /** 设置当前用户, 不为 null 时保存到本地, 下次启动时恢复 */
    public static void setmCurrentUser(CXUser user) {
        mCurrentUser = user;
        // Nothing is written to the cache when null is passed.
        if (user != null)
            user.save2Cache();
    }

    public static String getToken() {
        // Gives an empty string, not null, when no one is signed in.
        return hasLogin() ? mCurrentUser.getToken() : "";
    }

    /** 有 token 才算登录, 注销后的空白用户不算 */
    public static boolean hasLogin() {
        return mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getToken());
    }

    /** goLogin 为 true 且未登录时打开登录页 */
    public static boolean hasLogin(boolean goLogin) {
        boolean login = hasLogin();
        if (!login && goLogin) {
            // FLAG_ACTIVITY_NEW_TASK is required because the Application context, not an activity,
            // starts the login page.
            Intent intent = new Intent(mInstance, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInstance.startActivity(intent);
        }
        return login;
    }

    public SpUtils getSpUtils() {
        return mSpUtils;
    }

    public RtcEngine getAgoraRtcEngine() {
        return mRtcEngine;
    }

    public AgoraHandlerMgr getAgoraHandlerMgr() {
        return mAgoraHandlerMgr;
    }

    public void addActivity(Activity activity) {
        ActivityManagerUtils.getInstance().addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        ActivityManagerUtils.getInstance().removeActivity(activity);
    }

    /** 最后加入的页面, 没有时为 null */
    public Activity getTopActivity() {
        return ActivityManagerUtils.getInstance().getTopActivity();
    }

    /** 关闭所有页面, 进程保留 */
    public void exit() {
        ActivityManagerUtils.getInstance().removeAllActivity();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
