/*
 * Logging contract with debug, error, info, verbose and warning levels. Each level takes a tag and
 * message, optionally a Throwable, and returns an int, as android.util.Log does.
 */
package com.telbenix.wec.ui.customview.chat.photoview.log;

/**
 * 用于进行Log记录的模板接口
 */
public interface Logger {

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);
}
