/*
 * Reacts to two broadcasts. When the network changes from unavailable to available, it asks the IM
 * service to reconnect. When a call goes off-hook during a live session, it leaves the live room
 * and posts an event once that succeeds. The isNetworkAvailable flag keeps state between
 * broadcasts on the same receiver object, and each construction replaces the static instance.
 */
package com.telbenix.wec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.service.IMClient;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 网络和电话状态检测的广播接收器
 */
public class NetworkAndCallReceiver extends BroadcastReceiver {
    /**
     * The flag starts false, so the first broadcast that finds a usable network on this object
     * triggers a reconnect even if the network never dropped.
     */
    private boolean isNetworkAvailable = false;

    ConnectivityManager connectivityManager;
    NetworkInfo netInfo;

    public static NetworkAndCallReceiver instance;

    public static NetworkAndCallReceiver getInstance() {
        return instance;
    }

    public NetworkAndCallReceiver() {
        instance = this;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            LogUtils.i("NetworkReceiver  onReceive 网络状态已经改变");
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // A null active network, as when all connections are down, counts as unavailable and
            // clears the flag.
            netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                if (!isNetworkAvailable) {
                    isNetworkAvailable = true;
                    // The reconnect runs only on the change from unavailable to available, so
                    // repeated broadcasts while connected skip it. Nothing is done if the IM
                    // service is null.
                    if (IMClient.getInstance().getIMService() != null) {
                        IMClient.getInstance().getIMService().tryToReconnect();
                    }
                }
                /* 判断是否为WIFI* */
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtils.i("WiFi网络");
                    /* 判断是否为ETHERNET类型* */
                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    LogUtils.i("有线网络");
                    /* 判断是否为MOBILE类型* */
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtils.i("3g网络");
                }
            } else {
                isNetworkAvailable = false;
            }
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { // 监听电话状态变化
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the current call state from TelephonyManager. The idle and ringing states are
            // only logged.
            int state = tm.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.i("电话挂断");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 电话接通时
                    LogUtils.i("电话通话中");
                    // 直接退出直播
                    if (AgoraLivingClient.getInstance().isLiving) {
                        // The event with code 10 is posted only after the room quits successfully.
                        // A failed quit is ignored.
                        AgoraLivingClient.getInstance().quitLivingRoom(new AgoraLivingClient.QuitResultListener() {
                            @Override
                            public void onSuccess() {
                                EventBus.getDefault().post(new BaseEvent(10));
                            }

                            @Override
                            public void onError(String msg) {

                            }
                        });
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.i("电话响铃中");
                    break;
            }
        }
    }

}
