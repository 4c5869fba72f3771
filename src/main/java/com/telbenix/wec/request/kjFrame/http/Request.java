package com.telbenix.wec.request.kjFrame.http;

/**
 * 一个 HTTP 请求: 方法, 完整的 URL 和参数; T 为结果类型
 */
public class Request<T> {

    /** 请求方法 */
    public interface HttpMethod {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int mMethod;
    private final String mUrl;
    private final HttpParams mParams;

    /**
     * @param url    完整的 URL, 查询参数已经接在后面
     * @param params GET 以外的请求发送其中的 JSON 请求体
     */
    public Request(int method, String url, HttpParams params) {
        mMethod = method;
        mUrl = url;
        mParams = params;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** 请求体, GET 或没有时为 null */
    public String getBody() {
        return mMethod == HttpMethod.GET || mParams == null ? null : mParams.getJsonParams();
    }
}
