/*
 * Opens the Uri through the ContentResolver and decodes the stream into a Bitmap. The inner
 * finally closes the stream even when decoding throws, and any exception is printed and becomes a
 * null result.
 */
package com.telbenix.wec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Bitmap 工具
 */
public class BitmapUtils {

    /** 读取 uri 指向的图片, 失败时返回 null */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
