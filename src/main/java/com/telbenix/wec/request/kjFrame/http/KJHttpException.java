/*
 * Carries the HTTP status code and the raw response body next to the message, so a failure handler
 * can read all three without parsing text.
 */
package com.telbenix.wec.request.kjFrame.http;

/**
 * 请求失败: 连不上服务器(statusCode -1)或 HTTP 状态码不是 2xx
 */
public class KJHttpException extends Exception {

    public final int statusCode;
    /** 服务器返回的内容, 没有时为 "" */
    public final String responseString;

    public KJHttpException(int statusCode, String message, String responseString) {
        super(message);
        this.statusCode = statusCode;
        this.responseString = responseString;
    }
}
