/*
 * Raises a program's count in a room by sending a PUT whose JSON body holds the room id, program
 * id and current token. No query parameters are used, and the response JSON is returned unchanged.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.NonNull;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRAddProgramCount extends CXRequestBase<JSONObject> {


    /**
     * 房间id
     */
    private String roomId;

    /**
     * 直播id
     */
    private String programId;


    public CXRAddProgramCount(@NonNull String roomId, @NonNull String programId) {
        this.roomId = roomId;
        this.programId = programId;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Program/Count";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        // Built anew on each call. With org.json, putting a null value removes the key, so a null
        // token or id is left out of the body rather than sent as null.
        JSONObject params = new JSONObject();
        params.put("roomId", roomId);
        params.put("programId", programId);
        params.put("token", App.getToken());
        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) throws IOException, JSONException {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }
}
