/*
 * Wraps one private SharedPreferences file opened at construction, offering string and string-set
 * reads and writes, key removal, and a first-start check for the current build. Writes go through
 * apply, so they update the in-memory values at once and reach disk in the background. String sets
 * are copied in both directions, so the caller and the preferences never share one Set.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbenix.wec.BuildConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个 SharedPreferences 文件的读写
 */
public class SpUtils {

    /** 记录上次启动的版本号 */
    private static final String KEY_START_VERSION = "start_version_code";

    private SharedPreferences mSharedPreferences;

    public SpUtils(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getInstance() {
        return mSharedPreferences;
    }

    public String getValue(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public void setValue(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * 返回一份拷贝, 调用者可以修改后再 setSet
     */
    public Set<String> getSet(String key, Set<String> def) {
        Set<String> set = mSharedPreferences.getStringSet(key, def);
        return set == null ? null : new HashSet<>(set);
    }

    public void setSet(String key, Set<String> value) {
        // value must not be null, since new HashSet<>(null) throws.
        mSharedPreferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    /**
     * 当前版本是否首次启动, 并记下这次启动
     */
    public boolean isFirstStart(Context context) {
        // A missing key reads as 0, so a fresh install counts as a first start, and so does any
        // other stored version, older or newer.
        int last = mSharedPreferences.getInt(KEY_START_VERSION, 0);
        if (last == BuildConfig.VERSION_CODE)
            return false;
        // Recording the version right away means a second call in the same run already returns
        // false.
        mSharedPreferences.edit().putInt(KEY_START_VERSION, BuildConfig.VERSION_CODE).apply();
        return true;
    }
}
