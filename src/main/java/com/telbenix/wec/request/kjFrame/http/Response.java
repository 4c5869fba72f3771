/*
 * Holds either a result or a KJHttpException and is built only through success or error. isSuccess
 * checks only error, so success(null) still counts as a success with a null result.
 */
package com.telbenix.wec.request.kjFrame.http;

/**
 * 请求的结果: 成功时 error 为 null
 */
public class Response<T> {

    public final T result;
    public final KJHttpException error;

    private Response(T result, KJHttpException error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(KJHttpException error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
