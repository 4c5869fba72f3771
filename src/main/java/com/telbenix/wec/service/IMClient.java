/*
 * Keeps one process-wide handle on the bound IMService and routes chat room joins, leaves and
 * sends to it. init binds once per non-empty client id through the application context, and the
 * ServiceConnection fills mIMService and clears mIsConnectingService when binding completes or
 * drops. A call that finds no service while no bind is pending tears the binding down with destroy
 * and calls init again with the stored id, so the request itself is not replayed. destroy also
 * clears hasInit, which is what lets init bind again.
 */
package com.telbenix.wec.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.telbenix.wec.app.App;
import com.telbenix.wec.app.GlobalVariable;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.utils.LogUtils;

public class IMClient {
    public static final String TAG = "(mqtt)";
    /**
     * Created lazily by getInstance on first use and not reassigned afterwards.
     */
    private static IMClient sInstance;
    private IMService mIMService;
    private boolean hasInit = false;
    /**
     * True from the bind request until onServiceConnected or onServiceDisconnected runs; while
     * set, calls that find no service skip the rebind.
     */
    private boolean mIsConnectingService = false;
    /**
     * Kept so the automatic rebind can reuse the id of the last accepted init.
     */
    private String currentUserId = "";

    public static IMClient getInstance() {
        if (sInstance == null) {
            sInstance = new IMClient();
        }
        return sInstance;
    }

    public void init(String clientId) {
        // A second init is ignored until destroy resets hasInit, and an empty or null id neither
        // binds nor marks the client initialized.
        if (!hasInit) {
            if (!TextUtils.isEmpty(clientId)) {
                LogUtils.i(TAG, "initIM");
                mIsConnectingService = true;
                currentUserId = clientId;
                Intent mqtt_intent = new Intent(App.getInstance().getApplicationContext(),
                        IMService.class);
                // The bindService result goes into the shared flag that destroy checks, so
                // unbinding is attempted only after a bind the system accepted.
                GlobalVariable.State.isIMServiceBind =
                        App.getInstance().getApplicationContext()
                                .bindService(mqtt_intent, mConnection, Context.BIND_AUTO_CREATE);
                hasInit = true;
            }
        }
    }

    public void destroy() {
        LogUtils.i(TAG, "IMClient --> disconnectIM");
        // stop() runs off the calling thread, on the service this call unbinds; mIMService is cleared
        // once that thread runs, unless a following init() has bound a new one meanwhile.
        final IMService service = GlobalVariable.State.isIMServiceBind ? mIMService : null;
        if (GlobalVariable.State.isIMServiceBind) {
            App.getInstance().getApplicationContext().unbindService(mConnection);
            GlobalVariable.State.isIMServiceBind = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.stop();
                    if (mIMService == service) {
                        mIMService = null;
                    }
                }
            }
        }).start();
        LogUtils.i(TAG, "把 hasInit 置为 false");
        // Cleared on the calling thread, so an init right after destroy binds again even while
        // stop() may still be running.
        hasInit = false;
    }

    public void joinChatRoom(final String roomId, final TaskListener<String> joinListener) {
        // Subscription runs on a new thread; when the service is missing the listener is not
        // called, and only the rebind happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIMService != null) {
                    mIMService.subscribeToTopic(roomId, joinListener);
                } else {
                    LogUtils.i(TAG, "IMClient subscribe --> IMService is null");
                    if (!mIsConnectingService) {
                        destroy();
                        init(currentUserId);
                    }
                }
            }
        }).start();
    }

    public void joinChatRoom(final String roomId) {
        joinChatRoom(roomId, null);
    }

    public void leaveChatRoom(final TaskListener<String> leaveListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mIMService != null) {
                    mIMService.unsubscribeToTopic(leaveListener);
                } else {
                    LogUtils.i(TAG, "IMClient unsubscribe --> IMService is null");
                    if (!mIsConnectingService) {
                        destroy();
                        init(currentUserId);
                    }
                }
            }
        }).start();
    }

    public void leaveChatRoom() {
        leaveChatRoom(null);
    }

    /**
     * Runs on the caller's thread, unlike the chat room calls. If the service is missing, the
     * message's listener is told of the error, and this message is not resent after the rebind.
     */
    public void sendMessage(final MqttMessage message) {
        if (mIMService != null) {
            mIMService.publish(message);
        } else {
            LogUtils.i(TAG, "IMClient sendMessage --> IMService is null");
            message.getListener().onSendError();
            if (!mIsConnectingService) {
                destroy();
                init(currentUserId);
            }
        }
    }

    public void sendMessage(final MqttMessage message, final String topic) {
        if (mIMService != null) {
            mIMService.publish(message,topic);
        } else {
            LogUtils.i(TAG, "IMClient sendMessage --> IMService is null");
            message.getListener().onSendError();
            if (!mIsConnectingService) {
                destroy();
                init(currentUserId);
            }
        }
    }

    public IMService getIMService(){
        return mIMService;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            try {
                mIMService = ((IMService.LocalBinder) localBinder)
                        .getIMService();
                mIMService.setReconnectWhileOnDisconnect(true);
            } catch (NullPointerException e) {
                mIMService = null;
                e.printStackTrace();
            } finally {
                mIsConnectingService = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing both fields lets the next call that finds no service trigger a rebind.
            mIMService = null;
            mIsConnectingService = false;
        }
    };

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Receive and send-result callbacks; IMEvent implements it and registers itself with
     * IMService.
     */
    public interface IMListener {
        void onReceived(String message);

        void onSendSuccess(String content);

        void onSendFailure();
    }
}
