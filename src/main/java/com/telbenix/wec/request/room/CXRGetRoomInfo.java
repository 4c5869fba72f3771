/*
 * Fetches one room's data with a GET call that identifies the room by id, by code, or both; each
 * is sent with the token only when it is non-empty. Before mapping, the response's "admin" key is
 * renamed to "adminUser" so the inherited Jackson mapper fills that property. The admin user's id
 * is then copied into the room's admin field.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRGetRoomInfo extends CXRequestBase<CXRoom> {

    String roomId = "";
    String code = "";

    public CXRGetRoomInfo(String roomId) {
        this.roomId = roomId;
    }

    public CXRGetRoomInfo(String roomId, String code) {
        this.roomId = roomId;
        this.code = code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Data";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams params = new HttpParams();
        params.putQueryParams("token", App.getToken());
        // An empty roomId or code is left out; for example, new CXRGetRoomInfo("", "abc") sends
        // only the token and code.
        if (roomId.length() != 0) {
            params.putQueryParams("roomId", roomId);
        }
        if (code.length() != 0) {
            params.putQueryParams("code", code);
        }
        return params;
    }

    @Override
    public CXRoom parseResultAsObject(JSONObject jsonObject) {
        CXRoom cxRoom = new CXRoom();
        try {
            cxRoom = mObjectMapper.readValue(getResultString(jsonObject), CXRoom.class);
            // Any exception from mapping or from reading the admin user's id is caught below. The
            // room is returned as mapped so far, or as the empty CXRoom if mapping itself failed.
            cxRoom.setAdmin(cxRoom.getAdminUser().get_id());
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
        }
        return cxRoom;
    }

    /**
     * 将 "admin" 字段重命名为 "adminUser"，其余字段原样复制
     */
    private String getResultString(JSONObject oldJson) throws JSONException {
        JSONObject newObject = new JSONObject();
        Iterator<String> it = oldJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            String newKey = key;
            if (key.equals("admin")) {
                newKey = "adminUser";
            }
            // Values are copied as they are, so nested objects keep their content; only the
            // top-level "admin" key changes.
            newObject.put(newKey, oldJson.get(key));
        }
        return newObject.toString();
    }
}
