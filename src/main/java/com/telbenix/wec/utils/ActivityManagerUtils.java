/*
 * Keeps one shared, ordered list of activities that register and unregister themselves, so the
 * last one added counts as the top. The synchronized methods read or change that list under the
 * instance lock: they find the top, finish every entry, or find the oldest registered chat room or
 * room screen.
 */
package com.telbenix.wec.utils;

import android.app.Activity;

import com.telbenix.wec.ui.activity.ChatRoomActivity;
import com.telbenix.wec.ui.activity.RoomActivity;

import java.util.ArrayList;

public class ActivityManagerUtils {

	private static ActivityManagerUtils activityManagerUtils;

	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static ActivityManagerUtils getInstance() {
		if (activityManagerUtils == null) {
			activityManagerUtils = new ActivityManagerUtils();
		}
		return activityManagerUtils;
	}

	private ActivityManagerUtils() {

	}

	/**
	 * Returns null when nothing is registered.
	 */
	public synchronized Activity getTopActivity() {
		if (activityList.size() == 0)
			return null;
		return activityList.get(activityList.size() - 1);
	}

	public synchronized void addActivity(Activity ac) {
		activityList.add(ac);
	}

	public synchronized void removeActivity(Activity ac) {
		activityList.remove(ac);
	}

	public synchronized void removeAllActivity() {
		for (Activity ac : activityList) {
			if (ac != null && !ac.isFinishing())
				ac.finish();
		}
		activityList.clear();
	}

	public synchronized ChatRoomActivity getChatRoomActivity() {
		// Scans from the oldest entry, so with two chat rooms open the earlier one is returned.
		for (Activity ac : activityList) {
			if (ac instanceof ChatRoomActivity)
				return ((ChatRoomActivity) ac);
		}
		return null;
	}

	public synchronized RoomActivity getRoomActivity() {
		for (Activity ac : activityList) {
			if (ac instanceof RoomActivity)
				return ((RoomActivity) ac);
		}
		return null;
	}
}
