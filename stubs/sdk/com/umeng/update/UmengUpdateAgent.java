package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (an update service). Each check finds the installed version is
 * the newest, so no dialog shows and the dialog listener is never called.
 */
public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void silentUpdate(Context context) {
    }

    public static void forceUpdate(Context context) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
    }
}
