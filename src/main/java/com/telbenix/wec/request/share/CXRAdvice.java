/*
 * Sends a piece of feedback text and a contact string as a POST request with a JSON body, together
 * with the app's current token, and hands the server's JSON reply back unchanged. The constructor
 * stores both values and getJsonParams reads them when the body is built, so they stay fixed for
 * each instance.
 */
package com.telbenix.wec.request.share;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des:意见建议接口
 */
public class CXRAdvice extends CXRequestBase<JSONObject> {
    private String contact = "";//联系方式
    private String content = "";//建议内容

    /**
     * @param contact 联系方式
     */
    public CXRAdvice(String contact, String content) {
        this.contact = contact;
        this.content = content;
    }

    @Override
    public String getUrl() {
        return "https://api.service.example/v3/Share/Advice";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", App.getToken());
            // A null content or contact is left out of the body instead of being sent, while an
            // empty string is still sent as an empty value.
            if (content != null)
                params.put("content", content);
            if (contact != null)
                params.put("contact", contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public HttpParams getQueryParams() {
        // There is no query string, because all data travels in the JSON body.
        return null;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public int getMethod() {
        return HttpMethod.POST;
    }


}
