/*
 * POST request that submits answers: the JSON body holds the token and an "answers" array built
 * from the list given to the constructor. Parsing returns the JSON unchanged.
 */
package com.telbenix.wec.request.evaluate;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXAnswer;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @decription 获取试卷结果
 * -------------------------------------------------------------------------
 */
public class CXRGetResult extends CXRequestBase<JSONObject> {

    /**
     * Held by reference and read only when getJsonParams runs, so later changes to the list show
     * up in the body.
     */
    private ArrayList<CXAnswer> mAnswers;

    public CXRGetResult(ArrayList<CXAnswer> answers) {
        mAnswers = answers;
    }

    @Override
    public String getUrl() {
        return "https://interface.api.example/v3/Evaluate/Result";
    }

    @Override
    public int getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public HttpParams getQueryParams() {
        // No query parameters; getHttpParams substitutes an empty HttpParams.
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the error is printed and the body is still returned, possibly missing
        // keys.
        try {
            jsonObject.put("token", App.getToken());
            jsonObject.put("answers", getAnswers());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONObject parseResultAsObject(JSONObject jsonObject) {
        return jsonObject;
    }

    private JSONArray getAnswers() {
        JSONArray array = new JSONArray();
        // A null answer list throws NullPointerException here.
        for (CXAnswer answer : mAnswers) {
            JSONObject answerObj = new JSONObject();
            try {
                // Each answer becomes {"questionId": id, "results": [...]}; a failed put still
                // appends the partial object, so the array length always equals the answer count.
                answerObj.put("questionId", answer.getQuestion().get_id());
                answerObj.put("results", new JSONArray(answer.getResults()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(answerObj);
        }
        return array;
    }
}
