/*
 * Stores strings, JSON arrays and Java-serialized objects as one file per key under the app cache
 * directory. Strings are written as UTF-8 bytes, and JSON arrays in their string form. All disk
 * access goes through the synchronized write and read. Getters return null when no file exists or
 * the bytes cannot be decoded, and write failures are only printed. The single instance is created
 * on first use, with App supplying the cache directory.
 */
package com.telbenix.wec.utils;

import com.telbenix.wec.app.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 磁盘缓存, 每个 key 一个文件, 放在应用缓存目录的 ACache 下
 */
public class ACache {

    private static ACache sInstance;

    private File mCacheDir;

    public static synchronized ACache getInstance() {
        if (sInstance == null) {
            // getInstance is synchronized, so concurrent first calls still create one instance.
            sInstance = new ACache(new File(App.getInstance().getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        // The result of mkdirs is not checked; write creates the directory again in case it was
        // removed later, for example when the cache is cleared.
        mCacheDir.mkdirs();
    }

    public void put(String key, String value) {
        write(key, value.getBytes(Charset.forName("UTF-8")));
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            // Bytes are taken only after close, so the serialized stream is complete.
            write(key, bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 没有缓存时返回 null */
    public String getAsString(String key) {
        byte[] data = read(key);
        // Decoded with the same charset put uses, so stored text round-trips.
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }

    public JSONArray getAsJSONArray(String key) {
        String json = getAsString(key);
        if (json == null)
            return null;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null)
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return ois.readObject();
            } finally {
                // Closed even when readObject throws; that exception, including an unknown class,
                // lands in the outer catch, which returns null.
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File newFile(String key) {
        // The file name is the decimal hash code of the key; for example, key "a" gives file "97".
        // Keys with equal hash codes map to the same file, so a later put replaces the earlier
        // value.
        return new File(mCacheDir, key.hashCode() + "");
    }

    private synchronized void write(String key, byte[] data) {
        mCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file, so a shorter value fully replaces a
            // longer one.
            out = new FileOutputStream(newFile(key));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized byte[] read(String key) {
        File file = newFile(key);
        if (!file.exists())
            return null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length; files of 2 GB or more do not fit an int.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so it loops. If the stream ends early, the
            // rest of the buffer stays zero and is still returned.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0)
                    break;
                off += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
