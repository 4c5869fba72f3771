package com.telbenix.wec.request.kjFrame.http;

import java.util.Collections;
import java.util.Map;

/**
 * Keys are plain strings, and Entry fields are public and mutable.
 */
public interface Cache {
	/**初始化*/
    public void initialize();
    
    /**获取key对应缓存的数据*/
    public Entry get(String key);

    /**
     * 添加缓存
     * @param key 关键字
     * @param entry 返回参数
     */
    public void put(String key, Entry entry);
    
    /**移除key对应缓存的数据*/
    public void remove(String key);

    /**清空缓存*/
    public void clear();

    /**
     * 使缓存过期
     * @param key
     * @param fullExpire 是否完全过期
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 缓存实体
     */
    public static class Entry{
    	/**服务器返回数据*/
        public byte[] data;

        /**ETag */
        public String etag;

        /**服务器返回时间 */
        public long serverDate;

        /**过期时间 */
        public long ttl;

        /**服务器Header */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** 缓存是否过期 */
        public boolean isExpired() {
            // ttl is an absolute time in milliseconds, not a duration. A ttl equal to the current
            // time is not yet expired. A new Entry has ttl 0, so it is always expired.
            return this.ttl < System.currentTimeMillis();
        }
    }
}
