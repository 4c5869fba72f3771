package com.telbenix.wec.request.kjFrame.http;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
* @decription Http请求堆栈接口
* -------------------------------------------------------------------------
*/
public interface HttpStack {

    /**提交HTTP请求*/
    public HttpResponse performRequest(Request<?> request,
    		Map<String, String> additionalHeaders) throws IOException;
}
