/*
 * Broadcast receiver that turns each PDU of an incoming SMS broadcast into an SmsMessage and
 * passes it to a single listener, doing nothing until a listener is set.
 */
package com.telbenix.wec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 收到短信时把intent里的"pdus"逐条解析成SmsMessage交给监听者（由LoginActivity动态注册）
 */
public class SmsReceiver extends BroadcastReceiver {

    private SmsReceiverListener mListener;

    public interface SmsReceiverListener {
        void onReceive(SmsMessage msg);
    }

    public void setSmsReceiverListener(SmsReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts that arrive before setSmsReceiverListener, or that carry no extras, are
        // dropped here.
        if (mListener == null || extras == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        // The format extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2, and it may be
        // absent.
        String format = extras.getString("format");
        for (Object pdu : pdus) {
            // A long message arrives as several PDUs, so the listener can be called more than once
            // for a single broadcast.
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null) {
                mListener.onReceive(message);
            }
        }
    }
}
