/*
 * Loads a room's blacklist with a GET call carrying the token and room id. The response's
 * "blacklist" array is mapped into CXUser objects with the inherited Jackson mapper, and every
 * returned user is tagged with category 3 before the list is handed back. A missing array or a
 * failed mapping gives an empty list.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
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

public class CXRBlackList extends CXRequestBase<List<CXUser>> {

    private String roomId;

    public CXRBlackList(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Member/Blacklist";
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
        return httpParams;
    }

    @Override
    public List<CXUser> parseResultAsObject(JSONObject jsonObject) {
        JSONArray blacklist = jsonObject.optJSONArray("blacklist");
        List<CXUser> blacklistUsers = new ArrayList<>();
        // This early return skips both the mapping and the category tagging, which changes nothing
        // since the list is empty.
        if (blacklist == null) return blacklistUsers;
        JavaType typeList = mObjectMapper.getTypeFactory()
                .constructParametricType(List.class, CXUser.class);
        try {
            blacklistUsers = mObjectMapper.readValue(blacklist.toString(), typeList);
        } catch (IOException e) {
            LogUtils.i("Json转换失败!");
            e.printStackTrace();
        }
        // The tagging runs after the try block, so it also runs when mapping failed; it then loops
        // over the empty list and only ever touches users that were actually parsed.
        for (CXUser user : blacklistUsers) {
            user.setCategory(3);
        }
        return blacklistUsers;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }
}
