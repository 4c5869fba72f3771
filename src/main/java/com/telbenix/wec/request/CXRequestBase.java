/*
 * Abstract base for an HTTP request: subclasses supply the endpoint, method, query parameters,
 * JSON body and result parser, and getHttpParams merges the query and JSON parts into one
 * HttpParams. Response text is stored through setResponseString, which also parses it into
 * responseJson. getResponseRawJson and getResponseDataJson never return null, so response text
 * must be set first or both yield empty objects.
 */
package com.telbenix.wec.request;

import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @decription 请求基类
 * -------------------------------------------------------------------------
 */
public abstract class CXRequestBase<T>{

    /**
     * One static mapper shared by every request instance; subclasses use it to convert JSON into
     * entity classes.
     */
    public static ObjectMapper mObjectMapper = new ObjectMapper();
    public JSONObject responseJson;
    /**
     * Starts as an empty string, so getResponseString returns "" rather than null before any
     * response is set.
     */
    public String responseString = "";

    /**
     * 获取url
     *
     * @return url
     */
    public abstract String getUrl();

    /**
     * 获取请求类型 GET POST
     *
     * @return 请求类型
     */
    public abstract int getMethod();

    /**
     * 获取GET参数
     *
     * @return HttpParams
     */
    public abstract HttpParams getQueryParams();

    /**
     * 获取POST参数
     *
     * @return JSONObject
     */
    public abstract JSONObject getJsonParams() throws JSONException;

    public HttpParams getHttpParams() {
        HttpParams params = getQueryParams();
        // A null from getQueryParams is replaced so the JSON body can still be attached.
        if (params == null)
            params = new HttpParams();
        // A JSONException from getJsonParams is swallowed, and the params are returned without a
        // JSON body.
        try {
            JSONObject jsonObject = getJsonParams();
            if (jsonObject != null)
                params.putJsonParams(jsonObject.toString());
        } catch (JSONException ignored) {
        }
        return params;
    }

    /**
     * 解析返回的内容
     *
     * @param jsonObject 返回的json
     * @return 解析结果
     */
    public abstract T parseResultAsObject(JSONObject jsonObject) throws IOException, JSONException;

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
        try {
            responseJson = new JSONObject(responseString);
        } catch (JSONException e) {
            // Unparseable text leaves responseJson null while responseString still keeps the raw
            // text.
            responseJson = null;
            e.printStackTrace();
        }
    }

    /**
     * When nothing was parsed, a new empty object is returned on each call, so edits to it are not
     * kept.
     */
    public JSONObject getResponseRawJson() {
        if (responseJson != null)
            return responseJson;
        else
            return new JSONObject();
    }

    public JSONObject getResponseDataJson() {
        JSONObject jsonObject;
        try {
            // optJSONObject gives null when "data" is missing or not an object, e.g. {"data":[1]},
            // which falls back to an empty object.
            jsonObject = getResponseRawJson().optJSONObject("data");
            if (jsonObject == null)
                jsonObject = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
