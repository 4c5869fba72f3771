package com.telbenix.wec.request.kjFrame.http;

/**
 * @decription 请求回调
 * <p/>
 * ---------------------------------------
 */

public interface DeliveryResponse {
    /**
     * 发送结果到程序中
     *
     * @param request  请求实体
     * @param response 返回实体
     */
    void postResponse(Request<?> request, Response<?> response);

    /**
     * 发送结果到程序中，同时运行“run”代码
     *
     * @param request  请求实体
     * @param response 返回实体
     * @param runnable 将运行的代码
     */
    void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**发送错误到程序中*/
    void postError(Request<?> request, KJHttpException error);
}
