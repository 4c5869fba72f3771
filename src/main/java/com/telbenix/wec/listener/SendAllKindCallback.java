/*
 * Callback for a send result: message type and position on success, a media flag on error.
 */
package com.telbenix.wec.listener;

public interface SendAllKindCallback {
    void onSendSuccess(int msgType, int position);

    void onSendError(boolean isMedia);
}
