/*
 * Sends a PUT that sets a target user's role in a room, with token, room id, target user id and
 * the integer role in the JSON body, and hands the raw response back unparsed.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.NonNull;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRRoomRole extends CXRequestBase<JSONObject> {

    String roomId;
    String targetUserId;
    /**
     * Sent unchanged as the "role" number; no range check is made here.
     */
    int role;

    public CXRRoomRole(@NonNull String roomId, @NonNull String targetUserId, @NonNull int role) {
        this.roomId = roomId;
        this.targetUserId = targetUserId;
        this.role = role;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Role";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("token", App.getToken());
        data.put("roomId", roomId);
        data.put("targetUserId", targetUserId);
        data.put("role", role);
        return data;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        // No mapping is done, so callers read any result fields from the JSONObject themselves.
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }
}
