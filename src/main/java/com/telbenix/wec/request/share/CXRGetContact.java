/*
 * Retrieves contact entries with a GET request whose only query parameter is the token. The "list"
 * array in the reply is mapped by the inherited Jackson mapper into CXContact objects.
 */
package com.telbenix.wec.request.share;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXContact;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Des:获取联系方式代理类
 */
public class CXRGetContact  extends CXRequestBase<List<CXContact>> {

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/Share/Contact";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        return params;
    }

    @Override
    public List<CXContact> parseResultAsObject(JSONObject response) {
        // This empty list is returned as it is when "list" is missing or conversion fails, so in
        // those cases callers get an empty list instead of null.
        List<CXContact> contactList = new ArrayList<>();
        JSONArray list = response.optJSONArray("list");
        if (null == list)
            return contactList;
        // A runtime parametric type List<CXContact> makes Jackson bind each array element to a
        // CXContact instead of a generic map.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXContact.class);
        try {
            contactList = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            // A conversion error only reaches the log, and the caller still receives the empty
            // list.
            LogUtils.i("Json转换为List<CXContact>失败!");
            e.printStackTrace();
        }
        return contactList;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
