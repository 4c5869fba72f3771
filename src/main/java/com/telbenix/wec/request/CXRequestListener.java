package com.telbenix.wec.request;

/**
 * CXRM 的请求回调, 在主线程调用
 */
public interface CXRequestListener<T> {

    /** result 为 parseResultAsObject 对 data 的解析结果 */
    void onSuccess(CXRequestBase request, T result);

    /** errorMsg 可直接显示给用户; 此时 request 已保存服务器返回的内容 */
    void onFailed(CXRequestBase request, int errorCode, String errorMsg);
}
