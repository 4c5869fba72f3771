/*
 * Downloads a URL to a local file with HttpURLConnection, calling the CallBack on the caller's own
 * thread. A call either reports hasDownLoaded and stops, or calls onDownLoading and then onSuccess
 * or onError. The download lands in a temp file that is renamed only after the whole body has been
 * written.
 */
package com.telbenix.wec.request.kjFrame.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    public interface CallBack {
        void onDownLoading();

        void onSuccess();

        void onError(String errorMsg);

        /**
         * 文件已存在且不覆盖
         */
        void hasDownLoaded();
    }

    /**
     * 把url下载到dirPath下的fileName（阻塞，须在工作线程调用）。isCover为true时覆盖已有文件。
     * 先写到临时文件，成功后再改名，失败时不留下半个文件。
     */
    public static void saveFileFromUrl(Context context, String dirPath, String fileName, String url,
                                       CallBack callBack, boolean isCover) {
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        // With isCover set, the download proceeds, and the existing file is touched only at the
        // rename step.
        if (file.exists() && !isCover) {
            callBack.hasDownLoaded();
            return;
        }
        callBack.onDownLoading();
        // The temp file sits in the same directory as the target, e.g. a.apk downloads as
        // a.apk.tmp, so the rename stays inside one directory.
        File temp = new File(dir, fileName + ".tmp");
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200, including other 2xx codes, goes to onError with the code
            // in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                callBack.onError("下载失败：" + conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            if (!temp.renameTo(file)) {
                temp.delete();
                callBack.onError("保存文件失败");
                return;
            }
            callBack.onSuccess();
        } catch (IOException e) {
            // This also catches a missing directory: the result of mkdirs is not checked, so if it
            // fails, opening the FileOutputStream throws and lands here.
            temp.delete();
            callBack.onError(e.getMessage());
        }
    }
}
