/*
 * Loads a user's profile with a GET request whose query carries a target user id and a token, both
 * supplied by the caller instead of read from App. The whole JSON reply is bound to a CXUser by
 * the inherited Jackson mapper.
 */
package com.telbenix.wec.request.user;

import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:获取用户信息代理类
 */

public class CXRGetUserInfo extends CXRequestBase<CXUser> {
    
    String userId = "";
    String token = "";

    /**
     * Both strings are kept exactly as given and go into the query unchanged.
     */
    public CXRGetUserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/User/Data";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        // The token comes from the constructor here, not from App.getToken() as in the other
        // requests.
        httpParams.putQueryParams("targetUserId", userId);
        httpParams.putQueryParams("token", token);
        return httpParams;
    }

    @Override
    public CXUser parseResultAsObject(JSONObject jsonObject) {
        // Unlike the other CXUser parsers here, a mapping failure leaves user null, so callers
        // must handle a null result.
        CXUser user = null;
        try {
            user = mObjectMapper.readValue(jsonObject.toString(), CXUser.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
