/*
 * Updates a room's profile with a PUT whose JSON body always holds the token and room id, and adds
 * name, avatar and detail only when they are non-empty. Values come either from a CXRoom passed to
 * the constructor or from the chainable setters on an empty instance. The response is mapped back
 * into a CXRoom.
 */
package com.telbenix.wec.request.room;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRChangeRoomInfo extends CXRequestBase<CXRoom> {

    String roomId;

    String avatar;

    String name;

    String detail;

    CXRoom newRoom;

    /**
     * Copies the id, avatar, name and detail out of the room at construction, so later changes to
     * that room object are not seen by this request.
     */
    public CXRChangeRoomInfo(CXRoom newRoom) {
        this.newRoom = newRoom;
        roomId = newRoom.get_id();
        avatar = newRoom.getAvatar();
        name = newRoom.getName();
        detail = newRoom.getDetail();
    }

    public CXRChangeRoomInfo() {
    }

    public CXRChangeRoomInfo setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public CXRChangeRoomInfo setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public CXRChangeRoomInfo setName(String name) {
        this.name = name;
        return this;
    }

    public CXRChangeRoomInfo setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Data";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        // TextUtils.isEmpty treats null and "" alike. For example, name "Study" with avatar null
        // and detail "" sends only token, roomId and name.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("token", App.getToken());
        params.put("roomId", roomId);
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(avatar)) {
            params.put("avatar", avatar);
        }
        if (!TextUtils.isEmpty(detail)) {
            params.put("detail", detail);
        }
        return new JSONObject(params);
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public CXRoom parseResultAsObject(JSONObject jsonObject) {
        CXRoom cxRoom = new CXRoom();
        try {
            // On any parse failure, the empty CXRoom created above is returned instead of null.
            cxRoom = mObjectMapper.readValue(jsonObject.toString(), CXRoom.class);
        } catch (Exception e) {
            LogUtils.i("CXUser  parseResultAsObject -> 解析出错" + e.toString());
            e.printStackTrace();
        }
        return cxRoom;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }
}
