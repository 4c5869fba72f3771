/*
 * Fetches the online parameters with a body-less GET request whose only query parameter is the
 * platform, and returns the server's JSON reply unchanged for the caller to read.
 */
package com.telbenix.wec.request.share;

import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONObject;

/**
 * Des:获取线上参数代理类
 */
public class CXRGetOnlineParams extends CXRequestBase<JSONObject> {

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/Share/OnlineParams";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        // No token is sent here; only the platform identifies the request.
        httpParams.putQueryParams("platform", "android");
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

}
