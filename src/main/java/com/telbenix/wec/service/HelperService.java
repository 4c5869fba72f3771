/*
 * Shows a floating icon over other apps while the service runs; tapping it opens TipsActivity with
 * the class name of the app's current top activity under "type_key". Each start command builds a
 * fresh FloatingViewManager and icon. The icon goes away when the service is destroyed, or when
 * the floating-view library reports it finished, which stops the service.
 */
package com.telbenix.wec.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.ui.activity.TipsActivity;
import com.telbenix.wec.utils.LogUtils;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

public class HelperService extends Service implements FloatingViewListener {
    private FloatingViewManager mFloatingViewManager;
    /**
     * Set once the icon is added to the window and cleared in onDestroy, which removes the icon.
     */
    public static boolean showing = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ImageView iconView = (ImageView) LayoutInflater.from(this).inflate(R.layout.helper_container, null, false);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top activity is read at click time, so the tips follow whatever screen is in
                // front when the icon is tapped.
                ComponentName cn = App.getInstance().getTopActivity().getComponentName();
                LogUtils.i("current pkg:" + cn.getPackageName());
                LogUtils.i("current cls:" + cn.getClassName());
                Intent intent = new Intent(HelperService.this, TipsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type_key", cn.getClassName());
                intent.putExtras(bundle);
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // A repeated start replaces the icon of the last one.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
        }
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setTrashViewEnabled(false);
        FloatingViewManager.Options options = new FloatingViewManager.Options();
        options.shape = 1.0f;
        options.overMargin = 0;
        mFloatingViewManager.addViewToWindow(iconView, options);
        showing = true;
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which rebuilds the icon.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
        }
        showing = false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        // Stopping here leads to onDestroy, which removes the remaining views and clears showing.
        stopSelf();
    }
}
