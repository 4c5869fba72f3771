/*
 * Runs MQTT connect and disconnect on a fusesource CallbackConnection through a lazily created
 * singleton that holds the connected flag and a retry count. Each public connect or disconnect
 * first checks the shared OperationTime stamps. It refuses while another connect or disconnect
 * started under 8000 ms ago or soon after the last success, and only otherwise posts the call on
 * the connection's dispatch queue. Connect failures are sorted by exception message into error
 * codes, and some start delayed retries through tryToReconnect, disconnectThenReconnect and
 * sleepThenReconnect, which share the retry count. Results reach the caller's TaskListener, which
 * is handed on to retries and so may hear several results.
 */
package com.telbenix.wec.service.managers;

import com.telbenix.wec.app.App;
import com.telbenix.wec.listener.TaskListener;
import com.telbenix.wec.utils.LogUtils;

import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;

/**
 * mqtt 连接管理类
 */
public class ConnectManager {

    //连接失败错误码
    public static final int ERROR_CONNECT_REFUSE = 0;
    public static final int ERROR_TCP_DISCONNECT = 1;
    public static final int ERROR_ALREADY_CONNECT = 2;
    public static final int ERROR_NOT_AUTHORIZED = 3;
    public static final int ERROR_CONNECTION_NULL = 4;
    public static final int ERROR_SOCKET_FAILURE = 5;
    public static final int ERROR_OTHERS = 6;


    /**
     * Built by getInstance on first use and dropped by resetManager, so the next getInstance
     * starts with isConnected false and a zero retry count.
     */
    private static ConnectManager mInstance;

    private final int MAX_RECONNECT_TIMES = 5;
    private final int KEEP_ALIVE_TIME_SECOND = 5;
    /**
     * Sleep in milliseconds used by every delayed retry thread: after a not-authorized refusal,
     * after the fifth tryToReconnect, and in sleepThenReconnect.
     */
    private final int RECONNECT_WAIT_TIME = 7500;


    /**
     * Raised by tryToReconnect, and set back to zero on connect success, when isConnectOk finds
     * the link already up, and by the delayed restart.
     */
    private int mReconnectTimes = 0;    //重新连接次数


    /**
     * Set true on connect success or an already-connected failure, and false on a disconnected or
     * not-authorized failure and on disconnect success. Socket and other failures leave it as it
     * was. PublishManager and SubscribeManager read it through isConnected.
     */
    private boolean isConnected = false; //连接状态

    public static ConnectManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConnectManager();
        }
        return mInstance;
    }

    /**
     * The OperationTime stamps are static and are not cleared here, so their 8000 ms guards still
     * apply to the new instance.
     */
    public static void resetManager(){
        mInstance = null;
    }

    /**
     * The listener hears ERROR_CONNECT_REFUSE at once when a guard refuses, ERROR_CONNECTION_NULL
     * at once for a null connection, and otherwise a result later from the dispatch queue.
     */
    public void connect(final CallbackConnection callbackConnection, final TaskListener<Integer> taskListener) {
        LogUtils.i("(mqtt)", "调用 connect");
        if(isConnectOk(taskListener)){
            LogUtils.i("(mqtt)", "do connect !");
            doConnect(callbackConnection, taskListener);
        }
    }

    /**
     * The checks run in order and the first match sets the reason. A stamp of 0 counts as expired,
     * so a zeroed stamp never blocks. Example: with isConnected true and a connect started 2 s
     * ago, the first branch wins, the count is reset and the listener gets ERROR_CONNECT_REFUSE.
     */
    private boolean isConnectOk(TaskListener<Integer> taskListener){
        boolean result = false;
        String reason = null;

        // Finding the link already up restores the full retry budget for later tryToReconnect
        // calls.
        if (isConnected) {
            reason = "isConnected is true, 不执行重连";
            mReconnectTimes = 0;
        } else if (!OperationTime.isTimeOut(OperationTime.startConnectTime)) {
            reason = "正在重连 , 不执行重连";
        } else if (!OperationTime.isTimeOut(OperationTime.startDisconnectTime)) {
            reason = "正在断开连接 , 不执行重连";
        } else if(!OperationTime.isTimeOut(OperationTime.connectSuccessTime)){
            // A connect within 8000 ms of the last success is refused even if the flag has since
            // been cleared.
            reason = "重新连接成功的时间小于 8000 s, 不执行重连!!!";
        }

        if(reason != null){
            LogUtils.i("(mqtt)",  reason);
            if(taskListener != null){
                taskListener.onTaskFailed(ERROR_CONNECT_REFUSE);
            }
        }else{
            LogUtils.i("(mqtt)", "connect ok!!!");
            result = true;
        }

        return result;
    }

    private void doConnect(final CallbackConnection callbackConnection, final TaskListener<Integer> taskListener){
        // Stamped before the null check so that a second connect in the meantime is refused as in
        // progress.
        OperationTime.startConnectTime = OperationTime.getCurrentTimeMillis();

        if(callbackConnection == null){
            // Zeroed so that a null connection does not block connects for the next 8000 ms.
            OperationTime.startConnectTime = 0;
            if(taskListener != null){
                taskListener.onTaskFailed(ERROR_CONNECTION_NULL);
            }
        }else{
            final Callback<Void> onConnect = new Callback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogUtils.i("(mqtt)", "connect mqtt onSuccess !");
                    isConnected = true;
                    mReconnectTimes = 0;

                    // Clearing the start stamp and stamping the success opens an 8000 ms window in
                    // which both connect and disconnect are refused.
                    OperationTime.startConnectTime = 0;
                    OperationTime.connectSuccessTime = OperationTime.getCurrentTimeMillis();
                    if(taskListener != null) {
                        taskListener.onTaskSuccess();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.i("(mqtt)", "connect mqtt onFailure ! throwable.getMessage -- > " + throwable.getMessage());

                    // Cleared on every failure so that a retry does not have to wait out the 8000
                    // ms in-progress guard.
                    OperationTime.startConnectTime = 0;

                    int errorCode;
                    // Messages are matched by exact text. Any other text, or a null message, falls
                    // to the last branch.
                    if("Disconnected".equals(throwable.getMessage())){
                        isConnected = false;
                        errorCode = ERROR_TCP_DISCONNECT;
                    }else if("Already connected".equals(throwable.getMessage())){
                        isConnected = true;
                        errorCode = ERROR_ALREADY_CONNECT;
                    }else if("Could not connect: CONNECTION_REFUSED_NOT_AUTHORIZED".equals(throwable.getMessage())){
                        isConnected = false;
                        errorCode = ERROR_NOT_AUTHORIZED;
                        LogUtils.i("(mqtt)", "已经有相同id的用户连接上了mqtt");
                        // The wait runs on a new thread so the dispatch queue thread is not held
                        // for 7500 ms. The retry goes through tryToReconnect and so counts toward
                        // the retry limit, and it runs even if the sleep is interrupted.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(RECONNECT_WAIT_TIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                tryToReconnect(callbackConnection, taskListener);
                            }
                        }).start();
                    }else if("Socket failure".equals(throwable.getMessage())){
                        // A socket failure changes no flag and starts no retry here.
                        LogUtils.i("(mqtt)", "Socket failure!!!");
                        errorCode = ERROR_SOCKET_FAILURE;
                    }else{
                        errorCode = ERROR_OTHERS;
                        // For any other failure the link is disconnected and a reconnect follows
                        // 7500 ms after the disconnect outcome, whether that disconnect ran or was
                        // refused.
                        disconnectThenReconnect(callbackConnection, taskListener);
                    }

                    // Called after any retry is scheduled; the same listener also receives the
                    // results of those retries.
                    if(taskListener != null){
                        taskListener.onTaskFailed(errorCode);
                    }
                }
            };
            // fusesource 的连接只在它自己的派发队列上调用
            callbackConnection.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    callbackConnection.connect(onConnect);
                }
            });
        }


    }


    public void disconnect(final CallbackConnection callbackConnection, final TaskListener<String> disconnectListener){
        LogUtils.i("(mqtt)", "调用 disconnect");
        if(isDisconnectOk(disconnectListener)){
            LogUtils.i("(mqtt)", "do disconnect");
            doDisconnect(callbackConnection, disconnectListener);
        }
    }

    /**
     * As in isConnectOk, the first matching check wins. Example: a connect that succeeded 5 s ago
     * blocks a disconnect for 3 more seconds, and the listener gets the reason text.
     */
    private boolean isDisconnectOk(TaskListener<String> disconnectListener){
        boolean result;
        String reason = null;

        if (!OperationTime.isTimeOut(OperationTime.startDisconnectTime)) { //disconnecting
            reason = "正在断开连接中...，不再进行disconnect";
        }else if (!OperationTime.isTimeOut(OperationTime.startConnectTime)) { //connecting
            reason = "正在连接中，不再进行disconnect";
        }else if(!OperationTime.isTimeOut(OperationTime.connectSuccessTime)){ //connectSuccessTime
            reason = "重新连接成功的时间小于 8000 s, 不执行断开连接!!!";
        }else if(!OperationTime.isTimeOut(OperationTime.disconnectSuccessTime)){ //disconnectSuccessTime
            reason = "断开连接成功的时间小于 8000 s, 不执行断开连接!!!";
        }

        if(reason != null){
            LogUtils.i("(mqtt)", reason);
            if(disconnectListener != null){
                disconnectListener.onTaskFailed(reason);
            }
            result = false;
        }else{
            LogUtils.i("(mqtt)", "disconnect ok!!!");
            result = true;
        }
        return result;
    }



    private void doDisconnect(CallbackConnection callbackConnection, final TaskListener<String> disconnectListener){
        // With a null connection the stamp is zeroed again and the listener gets no callback at
        // all.
        OperationTime.startDisconnectTime = OperationTime.getCurrentTimeMillis();

        if(callbackConnection == null){
            LogUtils.i("call disconnect failed --> mCallbackConnection is null");
            OperationTime.startDisconnectTime = 0;
        }else{
            final Callback<Void> onDisconnect = new Callback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogUtils.i("(mqtt)", "disconnecting ...successfully");
                    isConnected = false;
                    OperationTime.startDisconnectTime = 0;
                    OperationTime.disconnectSuccessTime = OperationTime.getCurrentTimeMillis();
                    if(disconnectListener != null){
                        disconnectListener.onTaskSuccess();
                    }
                }
                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.i("(mqtt)", "disconnect mqtt failed --> " + throwable.getMessage());
                    OperationTime.startDisconnectTime = 0;
                    // A failed disconnect also stamps disconnectSuccessTime, so another disconnect
                    // is refused for 8000 ms either way; isConnected is cleared only on success.
                    OperationTime.disconnectSuccessTime = OperationTime.getCurrentTimeMillis();
                    if(disconnectListener != null){
                        disconnectListener.onTaskFailed(throwable.getMessage());
                    }
                }
            };
            // fusesource 的连接只在它自己的派发队列上调用
            callbackConnection.getDispatchQueue().execute(new Runnable() {
                @Override
                public void run() {
                    callbackConnection.disconnect(onDisconnect);
                }
            });
        }
    }



    /**
     * With no network nothing happens and the count does not grow. The count is raised before the
     * compare. Calls 1 to 4 connect. Call 5 schedules one delayed restart that resets the count.
     * Calls 6 and later do nothing, so only one restart is pending. Retry threads call this at
     * once, so it is synchronized and each call sees its own count.
     */
    public synchronized void tryToReconnect(final CallbackConnection callbackConnection, final TaskListener<Integer> reconnectListener) {
        LogUtils.i("(mqtt)", "tryToReconnect ...");
        if (!App.getInstance().isNetworkConnected()) {
            LogUtils.i("(mqtt)", "网络无连接,不进行重连");
        } else {
            if (++mReconnectTimes >= MAX_RECONNECT_TIMES) {
                LogUtils.i("(mqtt)", "超过最大重连次数,7s内不再进行重连");
                if(mReconnectTimes == MAX_RECONNECT_TIMES){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(RECONNECT_WAIT_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The count is zeroed before the call, so that call raises it to 1 and
                            // connects, the first of four connects before the next pause.
                            mReconnectTimes = 0;
                            tryToReconnect(callbackConnection, reconnectListener);
                        }
                    }).start();
                }
            }else{
                // The count was already raised, so a connect that isConnectOk then refuses still
                // uses up one attempt. Example: at count 2, a retry while another connect is in
                // flight makes the count 3 and connects nothing.
                connect(callbackConnection, reconnectListener);
            }
        }
    }


    /**
     * The same listener is handed to the reconnect. If doDisconnect meets a null connection it
     * calls neither method, so no reconnect is scheduled.
     */
    public void disconnectThenReconnect(final CallbackConnection callbackConnection, final TaskListener<Integer> taskListener) {
        LogUtils.i("(mqtt)", "disconnectThenReconnect");
        disconnect(callbackConnection, new TaskListener<String>() {
            @Override
            public void onTaskSuccess() {
                sleepThenReconnect(callbackConnection, taskListener);
            }

            @Override
            public void onTaskFailed(String reason) {
                sleepThenReconnect(callbackConnection, taskListener);
            }
        });
    }

    /**
     * The reconnect sits inside the try, so an interrupted sleep skips it.
     */
    private void sleepThenReconnect(final CallbackConnection callbackConnection, final TaskListener<Integer> taskListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RECONNECT_WAIT_TIME);
                    tryToReconnect(callbackConnection, taskListener);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Overrides the flag that gates connect and the publish and subscribe checks; the retry count
     * and the stamps are left untouched.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
