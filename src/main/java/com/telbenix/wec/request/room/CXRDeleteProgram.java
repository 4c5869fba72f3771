/*
 * Deletes a program from a room through a DELETE call whose query string carries the token, room
 * id and program id. No JSON body is built, and the response JSON is returned as it is.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRDeleteProgram extends CXRequestBase<JSONObject> {

    /**
     * The fields are package-private, so code in the same package can still change them before the
     * query is built.
     */
    public CXRDeleteProgram(String roomId, String programId) {
        this.programId = programId;
        this.roomId = roomId;
    }

    /**
     * 直播ID
     */
    String programId;

    /**
     * 房间ID
     */
    String roomId;

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Program";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("token", App.getToken());
        httpParams.putQueryParams("roomId", roomId);
        httpParams.putQueryParams("programId", programId);
        return httpParams;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.DELETE;
    }
}
