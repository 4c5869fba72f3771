/*
 * Holds one vote question for display: an id, a type code from the five constants, the question
 * text, option labels and, for the two mixed types, the positions of options that also take free
 * text. The full constructor stores options only for non-fill-in types, and subjective positions
 * only for the mixed types, so the other list fields stay null. The one-argument constructor
 * leaves text and both lists null under the radio type, so readers of any getter must handle null.
 */
package com.telbenix.wec.entity;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * 简单地定义一个方便处理投票的实体
 * 注意处理 null 值的情况
 */
public class QuestionToShow {
    /**
     * 单选
     */
    public static final int TYPE_RADIO_BOX = 0;
    /**
     * 多选
     */
    public static final int TYPE_CHECK_BOX = 1;
    /**
     * 填空
     */
    public static final int TYPE_FILL_IN_BLANK = 2;

    /**
     * 主观混合单选内容
     */
    public static final int TYPE_MIX_R_AND_F = 3;

    /**
     * 主观混合多选内容
     */
    public static final int TYPE_MIX_C_AND_F = 4;

    private int id;

    private int type;
    private String content;
    private ArrayList<String> options;
    /**
     * Indices into options marking which options accept typed text; the full constructor sets this
     * only for TYPE_MIX_R_AND_F or TYPE_MIX_C_AND_F.
     */
    private ArrayList<Integer> subjectiveOptionPositions;

    public int getId() {
        return id;
    }
    public QuestionToShow(int id) {
        this.id = id;
        // Text and lists stay null until the setters are called.
        setType(TYPE_RADIO_BOX);
    }

    public QuestionToShow(int id,
                          int type,
                          @NonNull String content,
                          ArrayList<String> options,
                          ArrayList<Integer> subjectiveOptionPositions) {
        this.id = id;
        setType(type);
        setContent(content);
        // A fill-in-blank question drops any passed options, e.g. type 2 with ["A","B"] still
        // returns null from getOptions().
        if (this.type != TYPE_FILL_IN_BLANK) {
            setOptions(options);
            if (this.type == TYPE_MIX_R_AND_F || this.type == TYPE_MIX_C_AND_F) {
                // For plain radio or check-box types the positions list is ignored and stays null.
                setSubjectiveOptionPositions(subjectiveOptionPositions);
            }
        }
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<Integer> getSubjectiveOptionPositions() {
        return subjectiveOptionPositions;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setSubjectiveOptionPositions(ArrayList<Integer> subjectiveOptionPositions) {
        this.subjectiveOptionPositions = subjectiveOptionPositions;
    }
}
