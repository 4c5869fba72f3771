/*
 * Key and value for one contact entry; both start as empty strings instead of null.
 */
package com.telbenix.wec.entity.cxobject;

/**
 * 联系方式: key 为 "wechat" 时是微信号, 其他为电话
 */
public class CXContact extends CXObject {

    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
