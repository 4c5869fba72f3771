/*
 * Mutable static flags and strings shared across the app at runtime; App.onCreate loads
 * State.hasGuidedActivitys from preferences, and none of these fields is synchronized.
 */
package com.telbenix.wec.app;

/**
 * 运行期的全局状态
 */
public class GlobalVariable {

    public static class State {
        /** 已显示过引导图的页面, 以 "|" 分隔 */
        public static String hasGuidedActivitys = "";
        /** IMService 是否已绑定 */
        public static boolean isIMServiceBind = false;
    }

    public static class AppMsg {
        /** 在线参数要求强制更新 */
        public static boolean isForceUpdate = false;
        /** 强制更新要求的版本名 */
        public static String versionName = "";
    }
}
