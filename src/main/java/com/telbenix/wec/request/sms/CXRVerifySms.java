/*
 * Checks a phone number and SMS code with a GET request to the authentication endpoint, sending
 * both as query parameters. The JSON reply is bound to a CXUser by the inherited Jackson mapper.
 * Both values can only be set through the two-argument constructor.
 */
package com.telbenix.wec.request.sms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONObject;

/**
 * Des:验证短信代理类
 * 解析返回的用户数据为CXUser
 */

public class CXRVerifySms extends CXRequestBase<CXUser> {

    private String mPhone, mCode;

    /**
     * This constructor leaves both mPhone and mCode null, and those nulls are what later go into
     * the query.
     */
    public CXRVerifySms() {
        super();
    }

    public CXRVerifySms(@NonNull String phone, @NonNull String code) {
        super();
        mPhone = phone;
        mCode = code;
    }


    @Override
    public String getUrl() {
        return  "https://api.service.example/v3/Authentication";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("phone", mPhone);
        httpParams.putQueryParams("code", mCode);
        return httpParams;
    }

    @Override
    public CXUser parseResultAsObject(JSONObject jsonObject) {
        // Starting with a blank CXUser means a parse failure returns an empty user instead of
        // null, so callers cannot detect the failure by checking for null.
        CXUser user = new CXUser();
        try {
            user = mObjectMapper.readValue(jsonObject.toString(), CXUser.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
