/*
 * Sends a PUT that updates one program in a room, with token, room id, program id, name and hide
 * flag in the JSON body, and maps the whole response object to a CXProgram.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CXRModifyProgram extends CXRequestBase<CXProgram> {
    boolean hide = false;
    String name;
    String programId;
    String roomId;

    /**
     * Arguments come in the order hide, name, roomId, programId, which differs from the field
     * order. Callers must follow the parameter list, because name, roomId and programId are all
     * Strings and a swap still compiles.
     */
    public CXRModifyProgram(boolean hide, String name, String roomId, String programId) {
        this.name = name;
        this.programId = programId;
        this.roomId = roomId;
        this.hide = hide;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Program";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("token", App.getToken());
        data.put("roomId", roomId);
        data.put("programId", programId);
        data.put("name", name);
        data.put("hide", hide);
        return data;
    }

    @Override
    public HttpParams getQueryParams() {
        return null;
    }

    @Override
    public CXProgram parseResultAsObject(JSONObject res) {

        CXProgram program = null;
        try {
            program = mObjectMapper.readValue(res.toString(), CXProgram.class);
        } catch (IOException e) {
            LogUtils.i("Json转换为CXProgram失败!");
            e.printStackTrace();
        }
        return program;
    }

    @Override
    public int getMethod() {
        return HttpMethod.PUT;
    }
}
