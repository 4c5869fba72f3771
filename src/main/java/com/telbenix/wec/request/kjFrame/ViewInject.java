/*
 * Shows a short Toast; callers must be on a thread with a Looper, normally the main thread.
 */
package com.telbenix.wec.request.kjFrame;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示
 */
public class ViewInject {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
