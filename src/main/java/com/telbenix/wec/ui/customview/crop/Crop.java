/*
 * cropSquare decodes the centre square, startCrop writes it to a fixed cache file, then posts
 * deliverResult to the main looper. Posting means onActivityResult runs after startCrop has
 * returned. Reading the image back is left to getOutputBitmap, which gets the result Intent.
 */
package com.telbenix.wec.ui.customview.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 头像裁剪。应用里没有裁剪界面，也不依赖系统裁剪：startCrop在本地取图片中间的正方形并缩放到
 * 256×256，写到缓存目录，然后像裁剪界面返回一样，把结果（requestCode 6709、RESULT_OK，
 * MediaStore.EXTRA_OUTPUT为输出Uri）交给调用者的onActivityResult。读不出图片时结果里没有输出，
 * getOutputBitmap返回null。
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    private static final int OUTPUT_SIZE = 256;

    public static void startCrop(final Activity activity, Uri source) {
        final Intent result = new Intent();
        // A null source skips decoding, so the posted result carries no output extra.
        Bitmap cropped = source == null ? null : cropSquare(activity, source);
        if (cropped != null) {
            // The same file name every time, so each crop overwrites the previous one in the cache
            // dir.
            File output = new File(activity.getCacheDir(), "crop_output.jpg");
            try {
                FileOutputStream out = new FileOutputStream(output);
                // JPEG at quality 90. The output extra is added only after the write succeeds, so
                // a failed write also yields a result without output.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                result.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 和真正的界面返回一样，结果在当前调用结束后才送达
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, result);
            }
        });
    }

    /**
     * 读取裁剪结果，失败时返回null
     */
    public static Bitmap getOutputBitmap(Context context, Intent result) {
        // Reads the Uri that startCrop put under EXTRA_OUTPUT; no extra means the crop produced
        // nothing.
        Uri output = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(output);
            // decodeStream returns null when the file is not a decodable image, and that null is
            // returned as is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap cropSquare(Context context, Uri source) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int side = Math.min(options.outWidth, options.outHeight);
            // A non-positive size means the bounds pass could not read the image.
            if (side <= 0) {
                return null;
            }
            // 按2的幂缩小解码，省内存
            options.inSampleSize = 1;
            // Doubles the sample size while the decoded side would still be at least 256. Example:
            // side 1000 gives 2 (1000/4 = 250 is below 256) and decodes to about 500; side 300
            // keeps 1; sides under 256 are scaled up later.
            while (side / (options.inSampleSize * 2) >= OUTPUT_SIZE) {
                options.inSampleSize *= 2;
            }
            // The second pass reopens the stream because the first was consumed and closed.
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Recomputed from the decoded bitmap because sampling changed the dimensions.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2, size, size);
            return Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * onActivityResult是受保护的方法，这里通过反射调用（调用的是子类重写的版本）
     */
    private static void deliverResult(Activity activity, Intent result) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, REQUEST_CROP, Activity.RESULT_OK, result);
        } catch (Exception e) {
            // Failures in the lookup and exceptions thrown inside onActivityResult both surface
            // here as a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
