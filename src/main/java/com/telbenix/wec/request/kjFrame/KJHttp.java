/*
 * HTTP client built on HttpURLConnection. json queues a request on the shared daemon pool and
 * delivers the outcome on the main thread, while performRequest does the blocking work on the
 * calling thread. That work sends the URL through toServer, writes any body as UTF-8 JSON, reads
 * the response or error stream, and wraps the result as success for 2xx or as a KJHttpException
 * otherwise. CXRM calls performRequest directly on the same pool.
 */
package com.telbenix.wec.request.kjFrame;

import android.os.Handler;
import android.os.Looper;

import com.telbenix.wec.app.Constant;
import com.telbenix.wec.request.kjFrame.http.HttpCallBack;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.KJHttpException;
import com.telbenix.wec.request.kjFrame.http.Request;
import com.telbenix.wec.request.kjFrame.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求: HttpURLConnection, 在工作线程上执行, 不缓存结果;
 * 每个 URL 都经过 Constant.Config.toServer
 */
public class KJHttp {

    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Indexed by the request's method number, so that number must be between 0 and 3.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /** 执行请求的工作线程 */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "KJHttp");
            // Daemon threads do not keep the process from exiting; the cached pool reuses idle
            // threads and starts new ones on demand, so the number of concurrent requests has no
            // limit.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 异步请求, 回调在主线程
     *
     * @param method 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param url    完整的 URL, 查询参数由调用者接好
     * @param params GET 以外发送其中的 JSON 请求体
     */
    public Request<String> json(int method, String url, HttpParams params, final HttpCallBack callback) {
        final Request<String> request = new Request<>(method, url, params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = performRequest(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Success passes the body; failure passes the status code, the message and
                        // the raw error body.
                        if (response.isSuccess()) {
                            callback.onSuccess(response.result);
                        } else {
                            callback.onFailure(response.error.statusCode, response.error.getMessage(),
                                    response.error.responseString);
                        }
                    }
                });
            }
        });
        // Returned at once, before the request has run.
        return request;
    }

    /**
     * 在当前线程执行请求; HTTP 2xx 为成功, 结果为返回的内容
     */
    public Response<String> performRequest(Request<?> request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constant.Config.toServer(request.getUrl())).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(METHODS[request.getMethod()]);
            String body = request.getBody();
            // With a null body nothing is written and no Content-Type header is set.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Below 400 the body comes from the input stream; from 400 up getInputStream would
            // throw, so the error stream is read instead. A status below 200 or from 300 to 399 is
            // read this way but still reported as an error, since only 2xx counts as success.
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 200 && code < 300) {
                return Response.success(text);
            }
            // Example: a 404 becomes status 404 with the message "服务器错误 404" and the error body as
            // responseString.
            return Response.error(new KJHttpException(code, "服务器错误 " + code, text));
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, timeouts included, maps to status -1 with an empty body.
            return Response.error(new KJHttpException(-1, "网络连接失败，请检查网络", ""));
        } finally {
            if (connection != null) {
                // Runs on every path, including failures, so the connection is always released.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that case reads as an empty
        // string.
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read throws.
            in.close();
        }
    }
}
