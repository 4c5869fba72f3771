/*
 * Subscribes to and cancels several rooms in one POST request. The two id lists become the JSON
 * arrays "subscribeRooms" and "cancelSubscribeRooms", placed next to the token. The reply's
 * "subscribeRooms" array is read back into a list of strings with the inherited Jackson mapper.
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
 * Des:批量订阅接口
 */
public class CXRSubscribeMany extends CXRequestBase<List<String>> {

    /**
     * The constructor always replaces these initial empty lists. The lists it receives are kept by
     * reference, so changes made to them before getJsonParams runs appear in the body.
     */
    private List<String> subscribeRoomIds = new ArrayList<>();
    private List<String> cancelRoomIds = new ArrayList<>();
    
    public CXRSubscribeMany(@NonNull List<String> subscribeRoomIds, @NonNull List<String> cancelRoomIds) {
        this.subscribeRoomIds = subscribeRoomIds;
        this.cancelRoomIds = cancelRoomIds;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/User/SubscribeMany";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("token", App.getToken());
        // Each JSONArray is built from the list's elements at the moment getJsonParams runs. An id
        // that appears in both lists is sent in both arrays, because nothing here checks for
        // overlap.
        params.put("subscribeRooms", new JSONArray(subscribeRoomIds));
        params.put("cancelSubscribeRooms", new JSONArray(cancelRoomIds));
        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public List<String> parseResultAsObject(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("subscribeRooms");
        // This empty list is returned when the reply has no "subscribeRooms" array or the
        // conversion fails.
        List<String> list = new ArrayList<>();
        if (null == array)
            return list;
        // The runtime List<String> type lets readValue produce strings instead of untyped values.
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
