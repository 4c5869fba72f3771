/*
 * Holds shared static millisecond stamps that the MQTT managers test to keep connect, disconnect
 * and subscribe steps from overlapping.
 */
package com.telbenix.wec.service.managers;

public class OperationTime {

    public static long startConnectTime = 0;   //发起连接时间
    public static long startSubscribeTime = 0;       //订阅主题时间
    public static long startDisconnectTime = 0;     //断开连接的起始时间
    public static long connectSuccessTime = 0;  //连接成功时间
    public static long disconnectSuccessTime = 0;   //断开连接成功时间

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True once 8000 ms have passed; a stamp of 0 always counts as passed, so zeroing a stamp
     * lifts its guard.
     */
    public static boolean isTimeOut(long startTime) {
        return getCurrentTimeMillis() - startTime >= 8000;
    }
}
