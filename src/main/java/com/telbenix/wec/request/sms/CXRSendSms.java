/*
 * Asks the server to send an SMS to a phone number. It uses a GET request with the number as its
 * single query parameter and no body, and returns the raw JSON reply. The number can only be set
 * through the one-argument constructor.
 */
package com.telbenix.wec.request.sms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONObject;

/**
 * Des:发送短信内容代理类
 */
public class CXRSendSms extends CXRequestBase<JSONObject> {

    private String mPhone;

    /**
     * With this constructor mPhone stays null, and that null value is what getQueryParams later
     * passes to putQueryParams.
     */
    public CXRSendSms() {
        super();
    }

    public CXRSendSms(@NonNull String phone) {
        super();
        mPhone = phone;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/Authentication/Sms";
    }

    @Nullable
    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        // The phone is the only parameter, and no token is sent with it.
        httpParams.putQueryParams("phone", mPhone);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
