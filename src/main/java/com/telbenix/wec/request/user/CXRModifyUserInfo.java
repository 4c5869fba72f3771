/*
 * Updates the profile with a PUT request. Name, avatar, gender and detail are copied from the
 * given CXUser into a JSON body, together with the app token and a phoneType string, and the reply
 * is bound back into a CXUser. It uses the same endpoint as CXRGetUserInfo and differs only in the
 * HTTP method and where the data goes.
 */
package com.telbenix.wec.request.user;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:修改用户信息代理类
 */
public class CXRModifyUserInfo extends CXRequestBase<CXUser> {
    
    CXUser user;//传入的cXUser必须为完整的用户信息
    String phoneType;

    public CXRModifyUserInfo(CXUser cXUser, String phoneType) {
        this.user = cXUser;
        this.phoneType = phoneType;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/User/Data";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject params = new JSONObject();
        try {
            // With org.json, putting a null value removes the key. So any field the given CXUser
            // leaves null is missing from the body instead of being sent as null.
            params.put("token", App.getToken());
            params.put("name", user.getName());
            params.put("avatar", user.getAvatar());
            params.put("gender", user.getGender());
            params.put("detail", user.getDetail());
            params.put("phoneType", phoneType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public CXUser parseResultAsObject(JSONObject jsonObject) {
        // If mapping fails, a blank CXUser is returned instead of null.
        CXUser user = new CXUser();
        try {
            user = mObjectMapper.readValue(jsonObject.toString(), CXUser.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }

}
