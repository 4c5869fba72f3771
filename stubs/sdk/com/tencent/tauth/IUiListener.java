package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK (share service): how a share's outcome reaches the app.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
