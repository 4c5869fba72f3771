/*
 * Fetches one page of a room's subscribers with a GET whose query carries token, room id, skip and
 * limit, and maps the whole response object onto CXMemberListResult.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXMemberListResult;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
     *返回订阅房间的用户列表请求
     */
public class CXRSubscribeUserList extends CXRequestBase<CXMemberListResult> {
    private String roomId = "";
    private int skip;
    private int limit;


    /**
     * Takes limit before skip, the same order as CXROnlineList. Both are plain ints, so a swapped
     * call compiles and requests the wrong page.
     */
    public CXRSubscribeUserList(String roomId, int limit, int skip) {
        this.roomId = roomId;
        this.skip = skip;
        this.limit = limit;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/Subscribe";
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
    public CXMemberListResult parseResultAsObject(JSONObject res) throws IOException {
        // Mapping errors are not caught here and reach the caller as IOException.
        return mObjectMapper.readValue(res.toString(), CXMemberListResult.class);
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }
}
