package com.telbenix.wec.request.kjFrame.http;

/**
 * KJHttp 的结果回调, 在主线程调用
 */
public abstract class HttpCallBack {

    /** 请求成功(HTTP 2xx), t 为返回的内容 */
    public void onSuccess(String t) {
    }

    /**
     * 请求失败
     *
     * @param errorNo        HTTP 状态码, 未连上服务器时为 -1
     * @param strMsg         可显示给用户的说明
     * @param responseString 服务器返回的内容, 没有时为 ""
     */
    public void onFailure(int errorNo, String strMsg, String responseString) {
    }
}
