/*
 * Base for JSON beans: unknown properties are ignored when Jackson reads into subclasses, and
 * toString renders the object as JSON with a fresh ObjectMapper, returning a fixed error text if
 * writing throws.
 */
package com.telbenix.wec.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 * 所有 Java Bean 父类, 子类添加 setter && getter
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXObject implements Serializable {
    @Override
    public String toString() {
        String json = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
            json = "格式出错！";
        }
        return json;
    }
}
