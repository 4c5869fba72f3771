/*
 * App-wide constants and server redirection: toServer swaps the scheme and host part of a URL when
 * the wec.server system property is set, toMqtt swaps the MQTT address when wec.mqtt is set, and
 * qiniu sends Qiniu upload URLs through toServer. Data and Path hold the room type labels and the
 * storage locations.
 */
package com.telbenix.wec.app;

import android.os.Environment;

import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;

import java.io.File;

/**
 * 常量与配置
 */
public class Constant {

    public static class Config {
        /** 对方占线 */
        public static boolean PEER_OCCUPIED = false;

        /**
         * 设置了系统属性 wec.server (如 http://127.0.0.1:8089) 时, 用它替换 url 的 scheme://host[:port],
         * 路径和参数不变; 否则 url 原样返回
         */
        public static String toServer(String url) {
            String server = System.getProperty("wec.server");
            int start = url.indexOf("://");
            // A URL without "://" is returned unchanged because it has no host part to replace.
            if (server == null || server.length() == 0 || start < 0)
                return url;
            int end = start + 3;
            while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
                end++;
            // Only one trailing slash is trimmed, which avoids a double slash before the remaining
            // path.
            if (server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            return server + url.substring(end);
        }

        /** 设置了系统属性 wec.mqtt (如 tcp://127.0.0.1:1883) 时返回它, 否则返回 spec */
        public static String toMqtt(String spec) {
            String mqtt = System.getProperty("wec.mqtt");
            return mqtt == null || mqtt.length() == 0 ? spec : mqtt;
        }

        /** 七牛上传的配置: 上传地址经过 toServer, 设置了 wec.server 时指向它 */
        public static Configuration qiniu() {
            return new Configuration.Builder().urlConverter(new UrlConverter() {
                @Override
                public String convert(String url) {
                    return toServer(url);
                }
            }).build();
        }
    }

    public static class Data {
        /** 房间类型, 第 n-1 项为类型 n (0 为全部) */
        public static String[] ROOM_TYPE_ARR = {"财经", "教育", "娱乐", "生活", "其他"};
    }

    public static class Path {
        /** 应用文件目录, 以分隔符结尾 */
        public static String COMPLETE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "zhiboyi" + File.separator;
        /** 录音节目下载目录, 不以分隔符结尾 */
        public static String PROGRAM_DIRECTORY = COMPLETE_PATH + "program";
    }
}
