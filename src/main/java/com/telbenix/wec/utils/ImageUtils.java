/*
 * Writes Bitmaps to disk as JPEG and reads image files back at a reduced size. Both saveBitmap and
 * the two saveBitmapToFile overloads end in save, which creates the parent directories, compresses
 * at quality 100 and returns the written File, or null on an IOException; only the target path
 * differs. compressBySize decodes the bounds first to pick a sample size and then decodes the
 * pixels, while bmpToByteArray compresses into an in-memory JPEG.
 */
package com.telbenix.wec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telbenix.wec.app.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的保存与压缩
 */
public class ImageUtils {

    /** 保存到 Constant.Path.COMPLETE_PATH + fileName */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        // The File or null that saveBitmapToFile returns is dropped here, so callers of this
        // method cannot tell whether the write succeeded.
        saveBitmapToFile(bitmap, fileName);
    }

    /** 保存到系统相册目录, 文件名取当前时间 */
    public static File saveBitmapToFile(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name is the epoch milliseconds at call time, so two saves in the same millisecond
        // write to the same file.
        return save(bitmap, new File(dir, System.currentTimeMillis() + ".jpg"));
    }

    /** 保存到 Constant.Path.COMPLETE_PATH + fileName, 失败时返回 null */
    public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
        // fileName is appended to COMPLETE_PATH as plain text, with no separator inserted between
        // them.
        return save(bitmap, new File(Constant.Path.COMPLETE_PATH + fileName));
    }

    private static File save(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 按目标宽高缩小采样读取图片文件, 失败时返回 null
     */
    public static Bitmap compressBySize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds stay at zero or below when the path is missing or is not a decodable image,
        // so the full decode is skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        // Integer division gives the shrink factor per side, and the larger one wins. For example,
        // a 4000x3000 file with an 800x800 target gives max(5, 3) = 5, and BitmapFactory rounds a
        // sample size down to a power of two, so 4 is used.
        int ratio = Math.max(options.outWidth / width, options.outHeight / height);
        // A ratio of 0, which occurs when the image is smaller than the target, becomes 1, so the
        // image is decoded at full size and never enlarged.
        options.inSampleSize = Math.max(ratio, 1);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All compressed bytes are in the buffer before the optional recycle, so recycling does
        // not affect the result. A caller passing true must not use the bitmap afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (needRecycle)
            bitmap.recycle();
        return out.toByteArray();
    }
}
