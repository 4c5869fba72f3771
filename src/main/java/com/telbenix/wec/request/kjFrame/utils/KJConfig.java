package com.telbenix.wec.request.kjFrame.utils;

/**
 * 关于库的配置
 */
public final class KJConfig {

    /**
     * 用于记录SharedPreferences文件名的key
     */
    public final static String SETTING_FILE = "kjframe_preference";

    /**
     * 只允许在wifi状态下缓存网络图像的标记key
     */
    public static final String ONLY_WIFI = "only_wifi";

    /**
     * 接收服务器异常消息的广播
     */
    public static final String RECEIVER_ERROR = KJConfig.class.getName()
            + "org.kymjs.android.frame.error";

    /**
     * 无网络提示的广播标记
     */
    public static final String RECEIVER_NOT_NET_WARN = KJConfig.class
            .getName() + "org.kymjs.android.frame.notnet";

    /**
     * KJFrame 版本
     */
    public final static double VERSION = 2.239;
}
