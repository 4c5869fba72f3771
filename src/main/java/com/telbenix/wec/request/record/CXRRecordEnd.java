/*
 * Builds a GET call that ends recording for a room. The key and room id given at construction go
 * into the query string with the current token, and the response JSON is handed back unchanged.
 */
package com.telbenix.wec.request.record;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONObject;

public class CXRRecordEnd extends CXRequestBase<JSONObject> {
    private String roomId = "";
    private String key = "";

    public CXRRecordEnd(String key, String roomId) {
        this.key = key;
        this.roomId = roomId;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return "http://media.example/v0/record/end";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        // A fresh HttpParams is built on each call, so the token is read from App when the
        // parameters are built, not at construction.
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("roomId", roomId);
        httpParams.putQueryParams("key", key);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }
}
