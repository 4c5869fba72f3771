/*
 * Sets or clears the sticky flag on a room with a POST request whose JSON body carries the token,
 * the room's id and the flag. The reply's "stickyRooms" array is converted by the inherited
 * Jackson mapper into a list of strings.
 */
package com.telbenix.wec.request.user;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:设置房间置顶接口
 */
public class CXRStickyRoom extends CXRequestBase<List<String>> {

    CXRoom room;
    boolean isSticky;//是否置顶
    
    public CXRStickyRoom(CXRoom room, boolean isSticky) {
        this.room = room;
        this.isSticky = isSticky;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/User/StickyRoom";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", App.getToken());
        params.put("roomId", room.get_id());
        params.put("isSticky", isSticky);
        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public List<String> parseResultAsObject(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("stickyRooms");
        // This empty list is what comes back when "stickyRooms" is missing from the reply or
        // cannot be converted.
        List<String> list = new ArrayList<>();
        if (null == array)
            return list;
        // Building List<String> at runtime tells readValue the element type, which a class literal
        // cannot carry.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, String.class);
        try {
            list = mObjectMapper.readValue(array.toString(), javaType);
        } catch (IOException e) {
            // A conversion failure is only logged, and the empty list is returned.
            LogUtils.i("Json转换失败!");
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int getMethod() {
        return HttpMethod.POST;
    }

}
