/*
 * Issues a GET to the room password endpoint with token, room id and password as query parameters,
 * and passes the raw JSON response back unparsed.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.NonNull;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONObject;

public class CXRRoomPassword extends CXRequestBase<JSONObject> {
    private String roomId;
    private String password;

    public CXRRoomPassword(@NonNull String roomId, @NonNull String password) {
        this.roomId = roomId;
        this.password = password;
    }

    @Override
    public String getUrl() {
        // Same URL as CXRSetRoomPassword. This request differs by using GET with query parameters
        // instead of PUT with a JSON body.
        return "https://api.example/v3/Room/Password";
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        // Everything, including the password, goes in the query string; the body is null because
        // this is a GET.
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("roomId", roomId);
        httpParams.putQueryParams("password", password);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        // Returns the same JSONObject it receives, so the caller interprets the response fields.
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }
}
