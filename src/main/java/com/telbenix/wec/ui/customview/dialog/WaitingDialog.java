/*
 * Keeps one static waiting dialog whose text cycles through dot suffixes once a second, driven by
 * a static Handler that reschedules itself. newInstanceShow closes any earlier dialog, shows a new
 * one and starts the tick; disMiss closes it and removes pending ticks, which ends the chain.
 */
package com.telbenix.wec.ui.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.telbenix.wec.R;

/**
 * Waiting dialog showing a message with animated dots
 */
public class WaitingDialog extends Dialog {
    private static WaitingDialog sInstance;
    private static String sMsg = "";
    private static int sTimer = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that first
     * initializes this class; each tick posts the next one 1000 ms later until disMiss removes it.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != sInstance) {
                String dots = "";
                // sTimer % 4 gives a four-step cycle: for example, sTimer 5 gives 1 and ". ."; a
                // remainder of 3 matches no case and leaves the dots empty.
                switch (sTimer % 4) {
                    case 0:
                        dots = ". ";
                        break;
                    case 1:
                        dots = ". .";
                        break;
                    case 2:
                        dots = ". . .";
                        break;
                }
                sInstance.setMsg(sMsg + "\n" + dots);
            }
            if (null == sHandler) {
                sHandler = new Handler();
            }
            sHandler.sendEmptyMessageDelayed(0, 1000);
            // sTimer is never reset, so a new dialog continues the cycle from where the last one
            // stopped.
            sTimer++;
        }
    };

    public static WaitingDialog newInstanceShow(Context viewHolderContext) {
        return newInstanceShow(viewHolderContext, "验证码发送中");
    }

    public static WaitingDialog newInstanceShow(Context viewHolderContext, String msg) {
        // A dialog still showing is closed and its tick chain stopped, so only one is left.
        disMiss();
        sInstance = new WaitingDialog(viewHolderContext, R.style.ThemeDialogCustom);
        sInstance.setMsg(msg + "\n");
        sMsg = msg;
        if (null == sHandler) {
            sHandler = new Handler();
        }
        // The first tick is queued at once rather than after a delay.
        sHandler.sendEmptyMessage(0);
        sInstance.setCanceledOnTouchOutside(false);
        sInstance.show();
        return sInstance;
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_notice);
        // The notice layout's buttons are hidden, leaving only the text.
        findViewById(R.id.noticedialog_ll_btns).setVisibility(View.GONE);
    }

    public void setMsg(String msg) {
        ((TextView) findViewById(R.id.noticedialog_tv_text)).setText(msg);
    }

    public static void disMiss() {
        if (null != sInstance) {
            sInstance.dismiss();
            sInstance = null;
            // Pending ticks are removed only when a dialog exists; with no instance the call does
            // nothing.
            if (null != sHandler) {
                sHandler.removeMessages(0);
            }
        }
    }
}
