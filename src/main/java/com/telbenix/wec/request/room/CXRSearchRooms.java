/*
 * Searches rooms by keyword with a paged GET carrying only limit, skip and regex as query
 * parameters, and maps the response's "rooms" array to CXRoom objects.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.entity.cxobject.CXRoom;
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

public class CXRSearchRooms extends CXRequestBase<List<CXRoom>> {

    //按关键字搜索房间
    private int limit = 30;
    private int skip = 0;
    private String regex = "";

    /**
     * Each field is assigned from the arguments, so the limit sent is the caller's value, not the
     * field's initial 30.
     */
    public CXRSearchRooms(int limit, int skip, String regex) {
        this.limit = limit;
        this.skip = skip;
        this.regex = regex;
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("limit", limit);
        httpParams.putQueryParams("skip", skip);
        httpParams.putQueryParams("regex", regex);
        return httpParams;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Search";
    }

    @Override
    public List<CXRoom> parseResultAsObject(JSONObject res) {
        JSONArray list = res.optJSONArray("rooms");
        List<CXRoom> result = new ArrayList<>();
        // A missing "rooms" key returns an empty list, not null.
        if (null == list)
            return result;
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXRoom.class);

        try {
            result = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXRoom>失败!");
            e.printStackTrace();
        }
        return result;
    }
}
