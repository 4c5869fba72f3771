/*
 * Loads a JSON asset by copying the asset stream through a 4 KB buffer into memory, decoding the
 * bytes as UTF-8 and parsing them as one JSONObject. A missing file or malformed JSON is printed
 * and gives an empty JSONObject, never null.
 */
package com.telbenix.wec.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * JSON 工具
 */
public class JSONUtils {

    /**
     * 读取 assets 中的 JSON 文件, 读取或解析失败时返回空对象
     */
    public static JSONObject getJSONAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
