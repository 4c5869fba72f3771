/*
 * Holds one answer in an assessment, pairing a question with the chosen or entered result strings
 * and the user who answered.
 */
package com.telbenix.wec.entity.cxobject;

import java.util.ArrayList;

/**
 * 测评中一道题的回答, 本地生成, 提交时序列化为 {questionId, results}
 */
public class CXAnswer extends CXObject {

    private CXQuestion question;
    /**
     * Starts as an empty list, so an answer with no choices still has a non-null list unless
     * setResults passes null.
     */
    private ArrayList<String> results = new ArrayList<>();
    private CXUser cxUser;

    public CXQuestion getQuestion() {
        return question;
    }

    public void setQuestion(CXQuestion question) {
        this.question = question;
    }

    public ArrayList<String> getResults() {
        return results;
    }

    public void setResults(ArrayList<String> results) {
        this.results = results;
    }

    public void setCxUser(CXUser cxUser) {
        this.cxUser = cxUser;
    }
}
