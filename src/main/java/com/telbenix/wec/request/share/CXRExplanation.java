/*
 * Fetches a list of image strings with a GET request that carries the token and the platform as
 * query parameters and has no body. It then takes the "images" array out of the reply and converts
 * it into a List<String> with the inherited Jackson mapper.
 */
package com.telbenix.wec.request.share;

import com.telbenix.wec.app.App;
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
 * Des:获取使用说明介绍图片代理类
 */
public class CXRExplanation extends CXRequestBase<List<String>> {

    @Override
    public String getUrl() {
        return  "https://api.service.example/v3/Share/Explanation";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("platform", "android");
        return httpParams;
    }

    @Override
    public List<String> parseResultAsObject(JSONObject response) {
        // Starting with an empty list means a reply without an "images" array yields an empty list
        // instead of null.
        List<String> images = new ArrayList<>();
        JSONArray list = response.optJSONArray("images");
        if (null == list)
            return images;
        // The List<String> type is built at runtime because a generic type cannot be given as a
        // class literal, and readValue needs it to know the element type.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, String.class);
        try {
            // If conversion fails, the error is logged and the empty list created above is
            // returned.
            images = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<String>失败!");
            e.printStackTrace();
        }
        return images;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
