/*
 * Subscribes to or unsubscribes from a single room with a POST request whose JSON body holds the
 * token, the room id and the isSubscribed flag. The reply's "subscribeRooms" array is turned into
 * a List<String> with the inherited Jackson mapper, using the same reply key that CXRSubscribeMany
 * reads.
 */
package com.telbenix.wec.request.user;

import android.support.annotation.NonNull;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:添加/取消订阅接口
 * 返回结果解析为房间id字符串数组
 */
public class CXRSubscribeRoom extends CXRequestBase<List<String>> {

    private String roomId;
    private boolean isSubscribed;//是否订阅
    
    /**
     * Both values are stored as given and read only when getJsonParams builds the body.
     */
    public CXRSubscribeRoom(@NonNull String roomId, @NonNull boolean isSubscribed) {
        this.roomId = roomId;
        this.isSubscribed = isSubscribed;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/User/SubscribedRoom";
    }
    
    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", App.getToken());
        params.put("roomId", roomId);
        params.put("isSubscribed", isSubscribed);
        return params;
    }
    
    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public List<String> parseResultAsObject(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("subscribeRooms");
        // This empty list is the result when "subscribeRooms" is missing or cannot be converted.
        List<String> list = new ArrayList<>();
        if (null == array)
            return list;
        // A List<String> type built at runtime tells readValue the element type.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, String.class);
        try {
            list = mObjectMapper.readValue(array.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<String>失败!");
            e.printStackTrace();
        }
        return list;
    }


    @Override
    public int getMethod() {
        return HttpMethod.POST;
    }
}
