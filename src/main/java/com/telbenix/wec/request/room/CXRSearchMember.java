/*
 * Searches a room's users by a regex string with a paged GET, then merges four parts of the
 * response into one list. The admin object, if present, comes first with category 1. It is
 * followed by the "managers" (2), "blacklist" (3) and "members" (0) arrays in that order, so each
 * CXUser's category records which part it came from.
 */
package com.telbenix.wec.request.room;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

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

public class CXRSearchMember extends CXRequestBase<List<CXUser>> {
    private String roomId = "";
    private String regex = "";
    private int limit = 0;
    private int skip = 0;

    public CXRSearchMember(@NonNull String roomId, @NonNull String regex, @IntRange(from = 0) int limit, @IntRange(from = 0) int skip) {
        this.roomId = roomId;
        this.regex = regex;
        this.limit = limit;
        this.skip = skip;
    }

    @Override
    public String getUrl() {
        return "https://api.example/v3/Room/User/Search";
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
        httpParams.putQueryParams("regex", regex);
        httpParams.putQueryParams("limit", limit);
        httpParams.putQueryParams("skip", skip);
        return httpParams;
    }

    @Override
    public List<CXUser> parseResultAsObject(JSONObject res) throws IOException, JSONException {
        JSONArray managerListJson = res.optJSONArray("managers");
        JSONArray blacklistJson = res.optJSONArray("blacklist");
        JSONArray memberJson = res.optJSONArray("members");
        JSONObject adminJson = res.optJSONObject("admin");
        List<CXUser> managerList = new ArrayList<>();
        List<CXUser> blackList = new ArrayList<>();
        List<CXUser> memberList = new ArrayList<>();
        List<CXUser> result = new ArrayList<>();
        // One List<CXUser> type descriptor is built here and reused for all three array reads.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXUser.class);

        // Arrays are parsed in order. An IOException stops the parse and reaches the caller, so no
        // partial list is returned.
        try {
            // Each absent key leaves its list empty, so a response with none of the four keys
            // yields an empty result.
            if (managerListJson != null) {
                managerList = mObjectMapper.readValue(managerListJson.toString(), javaType);
                for (CXUser user : managerList) {
                    user.setCategory(2);
                }
            }
            if (blacklistJson != null) {
                blackList = mObjectMapper.readValue(blacklistJson.toString(), javaType);
                for (CXUser user : blackList) {
                    user.setCategory(3);
                }
            }
            if (memberJson != null) {
                memberList = mObjectMapper.readValue(memberJson.toString(), javaType);
                for (CXUser user : memberList) {
                    user.setCategory(0);
                }
            }
            if (adminJson != null) {
                // The admin is a single object, not an array, so it is mapped to CXUser directly
                // and added to result first. The addAll calls below append after it.
                CXUser admin = mObjectMapper.readValue(adminJson.toString(), CXUser.class);
                admin.setCategory(1);
                result.add(admin);
            }
        } catch (IOException e) {
            LogUtils.i("Json转换失败!");
            e.printStackTrace();
            throw e;
        }
        // The append order fixes the final order. For example, admin A, managers [M], blacklist
        // [B] and members [U1, U2] give [A, M, B, U1, U2].
        result.addAll(managerList);
        result.addAll(blackList);
        result.addAll(memberList);
        return result;
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }
}
