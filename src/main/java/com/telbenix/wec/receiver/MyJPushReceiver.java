/*
 * Receives JPush broadcasts and acts only when the user opens a notification. The notification's
 * extra JSON chooses either a web page or a restart through the splash screen. Other actions are
 * only logged, and the registration-ID action is ignored. Each construction stores the new
 * receiver in the static instance field.
 */
package com.telbenix.wec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.telbenix.wec.app.App;
import com.telbenix.wec.ui.activity.SplashActivity;
import com.telbenix.wec.ui.activity.WebViewActivity;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {

	public static MyJPushReceiver instance;

	public static MyJPushReceiver getInstance() {
		return instance;
	}

	public MyJPushReceiver() {
		instance = this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.i("MyJPushReceiver  onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogUtils.i("收到了自定义消息。消息内容是 ---> " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogUtils.i("收到了通知." + "通知内容");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtils.i("用户点击打开了通知。" + "额外内容是 ---> " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			// 根据通知附带的内容决定用户点击后的行为
			dealWithMsg(context, bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			LogUtils.i("Unhandled intent - " + intent.getAction());
		}

	}

	/**
	 * A null or malformed extra string makes the JSONObject constructor throw, and the catch below
	 * prints the error and ignores it. A missing type reads as 0 and matches no case.
	 */
	private void dealWithMsg(Context context, String extraJson) {
		try {
			JSONObject jsonObject = new JSONObject(extraJson);
			int type = jsonObject.optInt("type");
			String title = jsonObject.optString("title");
			String content = jsonObject.optString("content");
			String extra = jsonObject.optString("extra");

			switch (type) {
				case 104://推送链接

					Intent itWeb = new Intent(context, WebViewActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity. The extra string reaches WebViewActivity under "data_key".
					itWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle data = new Bundle();
					data.putString("data_key", extra);
					itWeb.putExtras(data);
					context.startActivity(itWeb);
					break;

				case 1031:
				case 1030:
				case 101:
					// 重启应用并把推送类型交给启动页处理
					App.getInstance().exit();
					// The app exits before the splash screen starts, so the splash screen comes up
					// fresh with the push type and extra, for example type 1030 and its extra
					// string.
					Intent intent = new Intent(context, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle splashData = new Bundle();
					splashData.putInt("type", type);
					splashData.putString("extra", extra);
					intent.putExtras(splashData);
					context.startActivity(intent);
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
