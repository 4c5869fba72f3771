/*
 * Singleton that runs CXRequestBase requests through KJHttp on the shared worker pool. It stores
 * the raw response on the request, sorts the outcome into HTTP failure, unreadable body, nonzero
 * code, parse failure or success, and posts onSuccess or onFailed to the main thread.
 */
package com.telbenix.wec.request;

import android.os.Handler;
import android.os.Looper;

import com.telbenix.wec.request.kjFrame.KJHttp;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request;
import com.telbenix.wec.request.kjFrame.http.Response;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONObject;

/**
 * 请求管理: 在工作线程发送 CXRequestBase 并解析, 在主线程回调
 * <p>
 * 返回格式 {"code": 0, "msg": "...", "data": {...}}: HTTP 2xx 且 code 为 0(或没有 code)时成功,
 * data 交给 parseResultAsObject; 否则失败, msg 作为错误信息. 两种情况都先把原始内容存到请求上.
 */
public class CXRM {

    private static final String TAG = "CXRM";

    private static CXRM sInstance;

    private final KJHttp mKJHttp = new KJHttp();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CXRM get() {
        if (sInstance == null) {
            sInstance = new CXRM();
        }
        return sInstance;
    }

    private CXRM() {
    }

    /**
     * 查询参数接在 URL 后面, GET 以外的方法还发送 JSON 请求体; 可以在任何线程调用
     */
    public <T> void execute(final CXRequestBase<T> request, final CXRequestListener<T> listener) {
        HttpParams params = request.getHttpParams();
        final Request<String> httpRequest = new Request<>(request.getMethod(),
                request.getUrl() + params.getUrlParams(), params);
        KJHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response<String> response = mKJHttp.performRequest(httpRequest);
                // Error bodies are stored as well, so a failed request still keeps the server's
                // reply; responseJson is read right after this, and null there counts as an
                // unreadable body.
                request.setResponseString(response.isSuccess() ? response.result : response.error.responseString);
                JSONObject raw = request.responseJson;
                if (!response.isSuccess()) {
                    // For HTTP errors the server's msg wins, with the transport message, such as
                    // the network failure text, as the fallback.
                    String msg = raw == null ? response.error.getMessage() : raw.optString("msg", response.error.getMessage());
                    postFailed(request, listener, response.error.statusCode, msg);
                } else if (raw == null) {
                    postFailed(request, listener, -1, "服务器返回数据格式错误");
                } else if (raw.optInt("code", 0) != 0) {
                    postFailed(request, listener, raw.optInt("code"), raw.optString("msg", "请求失败"));
                } else {
                    try {
                        // Parsing runs on the worker thread, and any exception it throws becomes a
                        // -1 failure instead of reaching the listener.
                        postSuccess(request, listener, request.parseResultAsObject(request.getResponseDataJson()));
                    } catch (Exception e) {
                        LogUtils.e(TAG, httpRequest.getUrl() + " 解析出错 " + e);
                        postFailed(request, listener, -1, "数据解析失败");
                    }
                }
            }
        });
    }

    private <T> void postSuccess(final CXRequestBase<T> request, final CXRequestListener<T> listener, final T result) {
        // Posting through a main-looper Handler puts every listener callback on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(request, result);
            }
        });
    }

    private <T> void postFailed(final CXRequestBase<T> request, final CXRequestListener<T> listener,
                                final int errorCode, final String errorMsg) {
        // Every failure is logged with its URL, code and message before it is posted.
        LogUtils.i(TAG, request.getUrl() + " 失败 " + errorCode + " " + errorMsg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(request, errorCode, errorMsg);
            }
        });
    }
}
