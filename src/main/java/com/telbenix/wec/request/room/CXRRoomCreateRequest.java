/*
 * Builds a POST that creates a room from a CXRoom template. getJsonParams copies token, avatar,
 * name, type, detail and code from the template into the body, and parseResultAsObject maps the
 * response to the created CXRoom.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.NonNull;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建房间的请求封装
 */
public class CXRRoomCreateRequest extends CXRequestBase<CXRoom> {
    private CXRoom mRoom;//需要创建的房间

    public CXRRoomCreateRequest() {
        // The no-argument form uses a fresh CXRoom, so the body is filled from that object's
        // default values.
        mRoom = new CXRoom();
    }

    public CXRRoomCreateRequest(@NonNull CXRoom room) {
        this.mRoom = room;
    }


    @Override
    public String getUrl() {
        return "https://api.example/v3/Room";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject roomJSON = new JSONObject();
        try {
            roomJSON.put("token", App.getToken());
            roomJSON.put("avatar", mRoom.getAvatar());
            roomJSON.put("name", mRoom.getName());
            roomJSON.put("type", mRoom.getType());
            roomJSON.put("detail", mRoom.getDetail());
            roomJSON.put("code", mRoom.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return roomJSON;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public CXRoom parseResultAsObject(JSONObject jsonObject) {
        // Starts as an empty CXRoom, so a failed mapping returns that empty object instead of
        // null.
        CXRoom room = new CXRoom();
        try {
            room = mObjectMapper.readValue(jsonObject.toString(), CXRoom.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
        }
        return room;
    }

    @Override
    public int getMethod() {
        return HttpMethod.POST;
    }
}
