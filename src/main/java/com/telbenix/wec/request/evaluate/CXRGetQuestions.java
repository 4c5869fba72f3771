/*
 * GET request for the question list: the token travels as a query parameter and there is no JSON
 * body. The parser takes the "questions" array from the given JSON and maps it with the shared
 * Jackson mapper into CXQuestion entities.
 */
package com.telbenix.wec.request.evaluate;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXQuestion;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request.HttpMethod;
import com.telbenix.wec.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @decription 获取试卷信息
 * -------------------------------------------------------------------------
 */
public class CXRGetQuestions extends CXRequestBase<List<CXQuestion>> {

    @Override
    public String getUrl() {
        return "https://interface.api.example/v3/Evaluate";
    }

    @Override
    public int getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public HttpParams getQueryParams() {
        HttpParams httpParams = new HttpParams();
        // The token is read each time getQueryParams is called, not when the request is built.
        httpParams.putQueryParams("token", App.getToken());
        return httpParams;
    }

    @Override
    public JSONObject getJsonParams() {
        // Returning null makes getHttpParams add no JSON body.
        return null;
    }

    @Override
    public List<CXQuestion> parseResultAsObject(JSONObject jsonObject) {
        List<CXQuestion> cxQuestionList = new ArrayList<>();
        JSONArray questionsArr = jsonObject.optJSONArray("questions");
        // A missing or non-array "questions" value yields an empty list.
        if (questionsArr == null) {
            return cxQuestionList;
        }
        //将JSONObject转换成实体类
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXQuestion.class);
        try {
            // The array is turned back into text for Jackson; on failure the error is logged and
            // the earlier empty list is returned.
            cxQuestionList = mObjectMapper.readValue(questionsArr.toString(), javaType);
        } catch (IOException e) {
            LogUtils.i("Json转换为List<CXQuestion>失败!");
            e.printStackTrace();
        }
        return cxQuestionList;
    }
}
