/*
 * Builds a GET request for the manager list of one room and turns the response's "managers" array
 * into CXUser objects. Token and room id go in the query parameters, so getJsonParams returns
 * null. parseResultAsObject then maps the array and sets category 2 on each user.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CXRManagerList extends CXRequestBase<List<CXUser>> {
    /**
     * Defaults to the empty string, but the constructor always overwrites it with the argument it
     * is given, including null.
     */
    private String roomId = "";

    public CXRManagerList(String roomId){
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Member/Manager";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("roomId", roomId);
        return httpParams;
    }

    @Override
    public List<CXUser> parseResultAsObject(JSONObject res) throws IOException, JSONException {
        JSONArray managerList = res.optJSONArray("managers");
        List<CXUser> result = new ArrayList<>();
        // A missing or non-array "managers" key yields an empty list instead of an error.
        if (managerList == null) {
            return result;
        }
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXUser.class);
        try {
            result = mObjectMapper.readValue(managerList.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换失败!");
            e.printStackTrace();
        }
        for (CXUser manager : result) {
            manager.setCategory(2);
        }
        return result;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }
}
