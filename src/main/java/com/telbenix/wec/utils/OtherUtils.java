/*
 * Collects stateless helpers for dp/px conversion, status bar height, dialer and market intents,
 * package lookup, time formatting, ListView sizing and phone-to-uid conversion, plus one stateful
 * click guard. isFastDoubleClick keeps the last accepted click time and an in-click flag in static
 * fields. A task posted to the main looper clears the flag, so calls nested inside the handling of
 * one click count as that same click.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * 杂项工具
 */
public class OtherUtils {

    /** 两次点击的最小间隔(毫秒) */
    private static final long CLICK_INTERVAL = 500;
    /**
     * Holds the time of the last accepted click only. Rejected clicks do not move it, so the
     * window is measured from the accepted one.
     */
    private static long sLastClickTime;
    private static boolean sInClick;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value: at density 2.75, 10 dp is 27.5 +
        // 0.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding applies in reverse: 28 px at density 2.75 is 10.18 + 0.5, which casts
        // to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is not found, and the height is then
        // reported as 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 距上次点击太近时返回 true, 这次点击应丢弃; 同一次点击的处理中再次调用(主线程尚未处理下一条消息)属于同一次点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - sLastClickTime < CLICK_INTERVAL) {
            // Inside the window, a call made before the posted reset has run belongs to the
            // accepted click and is let through; once the reset has run, further calls are
            // rejected. For example, if a click is accepted at t=0, a nested call at t=0 returns
            // false, a tap at t=300 returns true, and a tap at t=600 starts a new window.
            return !sInClick;
        }
        sLastClickTime = time;
        sInClick = true;
        // The reset runs only after the main looper finishes its current message, which ties the
        // flag to the handling of one click.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sInClick = false;
            }
        });
        return false;
    }

    /** 打开拨号界面 */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer without placing the call, and trim
        // drops surrounding spaces from the number.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }

    /** 应用市场中的详情页, 没有市场应用时 startActivity 会抛出异常 */
    public static Intent openAppMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** 第三个参数调用处都为 false, 这里不用 */
    public static boolean isAppInstalled(Context context, String packageName, boolean unused) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 秒数转为 mm:ss */
    public static String second2format(int seconds) {
        // Minutes are not folded into hours: 125 gives 02:05 and 3725 gives 62:05.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 让嵌在 ScrollView 中的 ListView 显示全部条目 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs in both directions, so each row reports its
            // natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence one fewer divider than rows. For example, 3 rows
        // of 100 px with 2 px dividers give 304.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 由手机号得到声网的 uid: 11 位号码超出 int, 取其低 32 位; 无效号码为 0(由引擎分配)
     */
    public static int getUidByPhoneNumber(String phone) {
        try {
            // The cast keeps the low 32 bits: 13900000000 minus 3 × 4294967296 is 1015098112,
            // which becomes the uid.
            return (int) Long.parseLong(phone);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
