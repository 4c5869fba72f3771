/*
 * Fetches one page of a room's ordinary members with a GET whose query carries token, room id,
 * skip and limit. parseResultAsObject maps the "users" array to CXUser objects with category 0 and
 * also records the server's total in count. getCount returns that total, so it is only meaningful
 * after a response has been parsed.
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

/*
 * 返回房间的普通用户列表
 */
public class CXRNormalMemberList extends CXRequestBase<List<CXUser>> {
    /**
     * Sentinel meaning "no count received"; count starts at this value.
     */
    public final static int NO_RETURN_COUNT = -1;//设置数量为不用返回的条件
    private String roomId = "";
    private int skip = 0;
    private int limit = 0;
    private int count = NO_RETURN_COUNT;//返回的用户数

    public CXRNormalMemberList(String roomId, int skip, int limit) {
        this.roomId = roomId;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Member";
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
        httpParams.putQueryParams("skip", skip);
        httpParams.putQueryParams("limit", limit);
        return httpParams;
    }

    @Override
    public List<CXUser> parseResultAsObject(JSONObject res) throws IOException, JSONException {
        JSONArray list = res.optJSONArray("users");
        List<CXUser> result = new ArrayList<>();
        // With no "users" array this returns an empty list, and count is left untouched because
        // the method returns before the count check.
        if (list == null) {
            return result;
        }
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXUser.class);
        try {
            result = mObjectMapper.readValue(list.toString(), javaType);
        } catch (IOException e) {
            // A mapping failure is logged, not thrown. The empty list is returned, but the count
            // check below still runs.
            LogUtils.i("Json转换失败!");
            e.printStackTrace();
        }
        for (CXUser user : result) {
            user.setCategory(0);
        }
        //服务端返回了count时记录用户数
        if (NO_RETURN_COUNT != res.optInt("count", NO_RETURN_COUNT))
            count = res.optInt("count");
        return result;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    public int getCount() {
        return count;
    }
}
