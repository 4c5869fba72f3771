/*
 * Fetches a room's recorded programs with a GET call that carries the token, room id and key as
 * query parameters. The response's "list" array is mapped into CXProgram objects by the inherited
 * Jackson mapper. A missing array and a mapping failure both yield an empty list, so callers never
 * receive null.
 */
package com.telbenix.wec.request.record;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXProgram;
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

public class CXRRecordRobin extends CXRequestBase<List<CXProgram>> {
    private String roomId = "";
    private String key = "";

    public CXRRecordRobin(String key, String roomId) {
        this.key = key;
        this.roomId = roomId;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return "http://media.example/v0/record/robin";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("roomId", roomId);
        httpParams.putQueryParams("key", key);
        return httpParams;
    }

    @Override
    public List<CXProgram> parseResultAsObject(JSONObject jsonObject) {
        JSONArray programArray = jsonObject.optJSONArray("list");
        List<CXProgram> programList = new ArrayList<>();
        // With no "list" array, the empty list is returned before any mapping is tried.
        if (programArray == null) return programList;
        JavaType typeList = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXProgram.class);
        try {
            programList = mObjectMapper.readValue(programArray.toString(), typeList);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXProgram>失败!");
            e.printStackTrace();
        }
        return programList;
    }
}
