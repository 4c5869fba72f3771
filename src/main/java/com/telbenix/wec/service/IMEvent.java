/*
 * Receives raw messages from IMService as its registered listener, parses each as JSON and offers
 * it to the registered notifiers, newest first, until one reports it consumed. Messages of type 70
 * are dropped before any notifier sees them.
 */
package com.telbenix.wec.service;

import com.telbenix.wec.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMEvent implements IMClient.IMListener {
    private static IMEvent sIMEvent;

    private List<IMNotifier> mIMNotifier = new ArrayList<>(3);

    public static IMEvent getInstance() {
        if (sIMEvent == null) {
            sIMEvent = new IMEvent();
        }
        return sIMEvent;
    }

    /**
     * Messages reach the notifiers only after this installs the instance as IMService's static
     * listener.
     */
    public void init() {
        IMService.setIMListener(this);
    }

    @Override
    public void onReceived(String message) {
        LogUtils.i(IMClient.TAG, "onReceived  收到消息 ----> " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            int type = jsonObject.optInt("type", -1);
            if (type == 70) return;
            if (mIMNotifier != null) {
                IMNotifier iMNotifier;
                // For notifiers added as A then B, B is asked first and A only if B returns false.
                for (int i = mIMNotifier.size() - 1; i >= 0; --i) {
                    iMNotifier = mIMNotifier.get(i);
                    if (iMNotifier != null) {
                        if (iMNotifier.onIMReceive(jsonObject)) {
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON object is logged here and reaches no notifier.
            e.printStackTrace();
        }
    }

    @Override
    public void onSendSuccess(String content) {
        LogUtils.i(IMClient.TAG, "on sent-->" + content);
    }

    @Override
    public void onSendFailure() {
    }

    public void addIMNotifier(IMNotifier iMNotifier) {
        mIMNotifier.add(iMNotifier);
    }

    public void removeIMNotifier(IMNotifier iMNotifier) {
        mIMNotifier.remove(iMNotifier);
    }

    public interface IMNotifier {
        boolean onIMReceive(JSONObject jsonObject);
    }
}
