/*
 * Wraps a GET for one page of a room's online members and maps the entire response object onto
 * CXMemberListResult. Unlike the other member requests here, the query holds only skip, limit and
 * room id, with no token.
 */
package com.telbenix.wec.request.room;

import com.telbenix.wec.entity.cxobject.CXMemberListResult;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
         * 返回房间在线列表的请求封装
         */
public class CXROnlineList extends CXRequestBase<CXMemberListResult> {
    int limit = 0;
    int skip = 0;
    String roomId = "";

    /**
     * The parameter order is roomId, limit, skip, the reverse of CXRNormalMemberList's skip,
     * limit. Both are plain ints, so swapping them requests the wrong page without any error.
     */
    public CXROnlineList(String roomId, int limit, int skip) {
        this.limit = limit;
        this.skip = skip;
        this.roomId = roomId;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/OnlineList";
    }

    @Override
    public JSONObject getJsonParams() throws JSONException {
        return null;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        httpParams.putQueryParams("skip", skip);
        httpParams.putQueryParams("limit", limit);
        httpParams.putQueryParams("roomId", roomId);
        return httpParams;
    }

    @Override
    public CXMemberListResult parseResultAsObject(JSONObject res) throws IOException, JSONException {
        // Mapping errors propagate to the caller as IOException instead of being caught here.
        return mObjectMapper.readValue(res.toString(), CXMemberListResult.class);
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

}
