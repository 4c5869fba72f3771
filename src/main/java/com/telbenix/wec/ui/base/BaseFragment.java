/*
 * Base for the app's fragments. It ties each fragment to the default EventBus between onCreate and
 * onDestroy, and offers helpers for toasts and for starting activities with optional extras.
 */
package com.telbenix.wec.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbenix.wec.ui.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类：在onCreate和onDestroy之间接收EventBus的BaseEvent（子类重写onEventUIThread）
 */
public abstract class BaseFragment extends Fragment {

    protected Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.register needs at least one @Subscribe method on the class, which
        // onEventUIThread supplies even when a subclass does not override it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from arriving while the fragment is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread: directly if the event was posted there,
     * otherwise queued to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUIThread(BaseEvent event) {
    }

    /**
     * 显示吐司，可在任意线程调用；未依附Activity时不显示
     */
    public void showToast(final String text) {
        final Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise; the application context keeps the toast from holding on to the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转到指定activity
     */
    public void redirectToActivity(Context context, Class<?> targetActivity, Bundle bundle) {
        Intent intent = new Intent(context, targetActivity);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Fragment.startActivity needs the fragment to be attached to an activity; the context
        // argument is used only to build the Intent.
        startActivity(intent);
    }

    /**
     * 跳转到指定activity
     */
    public void redirectToActivity(Context context, Class<?> targetActivity) {
        redirectToActivity(context, targetActivity, null);
    }
}
