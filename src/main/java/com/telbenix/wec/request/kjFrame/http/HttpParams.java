/*
 * Collects request parameters: query pairs kept in insertion order and turned into an encoded
 * query string on demand, and one JSON body string that each later call replaces.
 */
package com.telbenix.wec.request.kjFrame.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: URL 查询参数和 JSON 请求体
 */
public class HttpParams {

    /**
     * LinkedHashMap keeps insertion order; putting an existing key replaces its value but keeps
     * its first position.
     */
    private final Map<String, String> mUrlParams = new LinkedHashMap<>();
    private String mJsonParams;

    /** null 值按 "null" 发送 */
    public void putQueryParams(String key, String value) {
        mUrlParams.put(key, String.valueOf(value));
    }

    public void putQueryParams(String key, int value) {
        mUrlParams.put(key, String.valueOf(value));
    }

    public void putJsonParams(String json) {
        mJsonParams = json;
    }

    /** 请求体, 没有时为 null */
    public String getJsonParams() {
        return mJsonParams;
    }

    /**
     * 编码后的查询串, 以 '?' 开头, 可直接接在 URL 后面; 没有参数时为 ""
     */
    public String getUrlParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
                // Example: a b → x&y, then n → 1 gives ?a+b=x%26y&n=1, since URLEncoder turns
                // spaces into + and reserved characters into %XX.
                sb.append(sb.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap is not expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
