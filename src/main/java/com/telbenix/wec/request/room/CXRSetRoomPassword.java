/*
 * Sends a PUT that locks or unlocks a room. The JSON body holds token, room id and the lock flag,
 * plus the password only when locking. The raw response is returned unparsed.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRSetRoomPassword extends CXRequestBase<JSONObject> {

    private String roomId;
    private boolean lock;//锁房间
    private String password;

    public CXRSetRoomPassword(@NonNull String roomId, @NonNull boolean lock, @Nullable String password) {
        this.roomId = roomId;
        this.lock = lock;
        // When unlocking, the given password is discarded and the field stays null.
        if (this.lock)
            this.password = password;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Password";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("token", App.getToken());
        data.put("roomId", roomId);
        data.put("lock", lock);
        // For lock=false the body has no "password" key at all, for example {token, roomId,
        // lock:false}.
        if (lock)
            data.put("password", password);
        return data;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject res) {
        return res;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }
}
