/*
 * Data object for one assessment question. type picks how it is answered, results lists the option
 * texts, and when isJump is set, jumpIndex gives the question number that each option leads to.
 */
package com.telbenix.wec.entity.cxobject;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评问题
 <p>
 @字段名 描述
 _id
 index	题号
 type	0 单选, 1 多选, 2 填空, 3 单选加填写, 4 多选加填写
 title	题目
 results	选项
 isJump	选中后是否跳题
 jumpIndex	每个选项跳到的题号
 </p>
 */
public class CXQuestion extends CXObject {

    private String _id = "";
    /**
     * The question number is an int, while jump targets in jumpIndex are strings, so they must be
     * parsed before comparing them with this value.
     */
    private int index = 0;
    private int type = 0;
    private String title = "";
    private List<String> results = new ArrayList<>();
    private boolean isJump = false;
    /**
     * Lines up with results by position, so entry i is the target of option i; the class does not
     * check that the two lists have the same size.
     */
    private List<String> jumpIndex = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getResults() {
        return results;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }

    public boolean isJump() {
        return isJump;
    }

    public void setIsJump(boolean isJump) {
        this.isJump = isJump;
    }

    public List<String> getJumpIndex() {
        return jumpIndex;
    }

    public void setJumpIndex(List<String> jumpIndex) {
        this.jumpIndex = jumpIndex;
    }
}
