/*
 * Fetches a page of rooms with a GET call whose query carries limit, skip, sort and type but no
 * token. The "rooms" array of the response is mapped into CXRoom objects with the inherited
 * Jackson mapper. A missing array or a failed mapping gives an empty list rather than null.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.IntRange;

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
 * 获取房间List
 */
public class CXRGetRooms extends CXRequestBase<List<CXRoom>> {

    /**
     * 标签（0~5）
     */
    private int type = 0;

    /**
     * 限制获取数量
     */
    private int limit = 30;

    /**
     * 跳过的房间数量
     */
    private int skip = 0;

    /**
     * 排序方法（1~2）
     */
    private int sort = 1;

    /**
     * The only constructor overwrites every default, so the fields' initial values never reach a
     * request. The IntRange annotations state the ranges but do not enforce them at run time.
     */
    public CXRGetRooms(@IntRange(from = 1) int limit, @IntRange(from = 0) int skip, @IntRange(from = 0, to = 5) int type, @IntRange(from = 1, to = 2) int sort) {
        this.limit = limit;
        this.skip = skip;
        this.type = type;
        this.sort = sort;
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
        // For paging, limit 30 with skip 60 asks for the rooms after the first 60, which is the
        // third page of 30.
        httpParams.putQueryParams("limit", limit);
        httpParams.putQueryParams("skip", skip);
        httpParams.putQueryParams("sort", sort);
        httpParams.putQueryParams("type", type);
        return httpParams;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room";
    }

    @Override
    public List<CXRoom> parseResultAsObject(JSONObject jsonObject) {
        JSONArray roomArray = jsonObject.optJSONArray("rooms");
        List<CXRoom> roomList = new ArrayList<>();
        if (roomArray == null) return roomList;
        JavaType typeList = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXRoom.class);
        try {
            roomList = mObjectMapper.readValue(roomArray.toString(), typeList);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXRoom>失败!");
            e.printStackTrace();
        }
        return roomList;
    }
}
