/*
 * Sends info, debug and error messages to android.util.Log only when BuildConfig.LOG_DEBUG is set.
 * The one-argument overloads delegate with a fixed default tag, and toast shows a short Toast
 * without checking that flag.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telbenix.wec.BuildConfig;

/**
 * 日志工具, 只在 BuildConfig.LOG_DEBUG 为 true 时输出; toast 总是显示
 */
public class LogUtils {

    private static final String TAG = "zhiboyi";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (BuildConfig.LOG_DEBUG)
            Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG)
            Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG)
            Log.e(tag, String.valueOf(msg));
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
