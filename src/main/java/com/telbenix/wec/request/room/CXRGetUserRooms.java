/*
 * Fetches a page of the user's rooms with a GET call. Unlike the plain room list, its query
 * includes the token along with limit and skip. The "rooms" array of the response is mapped into
 * CXRoom objects by the inherited Jackson mapper.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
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

/**
 * 获取用户的房间List
 */
public class CXRGetUserRooms extends CXRequestBase<List<CXRoom>> {

    /**
     * 限制获取数量
     */
    private int limit = 30;

    /**
     * 跳过的房间数量
     */
    private int skip = 0;

    /**
     * Keeps the defaults of limit 30 and skip 0, which asks for the first 30 rooms.
     */
    public CXRGetUserRooms() {
    }

    /**
     * There are no range checks here; the values are sent as given.
     */
    public CXRGetUserRooms(int limit, int skip) {
        this.limit = limit;
        this.skip = skip;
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
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("limit", limit);
        httpParams.putQueryParams("skip", skip);
        return httpParams;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/User";
    }

    @Override
    public List<CXRoom> parseResultAsObject(JSONObject jsonObject) {
        JSONArray roomArray = jsonObject.optJSONArray("rooms");
        List<CXRoom> roomList = new ArrayList<>();
        // A missing "rooms" array, or a mapping failure caught below, leaves the empty list, so
        // null is never returned.
        if (roomArray == null) return roomList;
        JavaType typeList = mObjectMapper.getTypeFactory()
                .constructParametricType(List.class, CXRoom.class);
        try {
            roomList = mObjectMapper.readValue(roomArray.toString(), typeList);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXRoom>失败!");
            e.printStackTrace();
        }
        return roomList;
    }
}
