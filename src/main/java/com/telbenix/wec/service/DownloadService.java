/*
 * Downloads one URL per queued request into the program directory, streaming into a file with a
 * temporary suffix and renaming it to its final name after the whole body is written. The two
 * startDownload helpers pack the request into an Intent, and onHandleIntent then runs it on the
 * IntentService worker thread, optionally driving an ongoing progress notification through the
 * shared manager and builder fields. Progress goes to the notification only when the whole-percent
 * value changes. Each finished request, success or failure, ends in sendDownloadFinish, which
 * finalizes the notification and posts a BaseEvent with the room id, state and URL on the default
 * EventBus.
 */
package com.telbenix.wec.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telbenix.wec.R;
import com.telbenix.wec.app.Constant;
import com.telbenix.wec.ui.event.BaseEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends IntentService {
    private static final String CLASS_NAME = DownloadService.class.getName();
    private static final String EXTRA_URL = CLASS_NAME + ".Url";
    private static final String EXTRA_NOTIFICATION = CLASS_NAME + ".Notification";
    private static final String EXTRA_TITLE = CLASS_NAME + ".Title";
    private static final String EXTRA_CONTENT = CLASS_NAME + ".Content";
    private static final String EXTRA_EVENT = CLASS_NAME + ".Event";
    private static final String EXTRA_ROOMID = CLASS_NAME + ".RoomId";

    /**
     * Appended to the target name while bytes are still arriving; renameFile drops it once the
     * copy loop ends without an IOException.
     */
    private static final String FILE_NAME_SUFFIX = "-temp";
    public static final int DOWNLOAD_STATE_FAILURE = 0;
    public static final int DOWNLOAD_STATE_SUCCESS = 1;

    /**
     * Static, so ids keep rising across requests and service instances, and each notifying
     * download gets its own notification slot.
     */
    private static int _id = 0;
    /**
     * Last percent sent to the notification; being static, its value carries over from one
     * download into the next.
     */
    private static int _progress = 0;

    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private String urlToDownload;
    private String roomId;
    /**
     * Set first in each onHandleIntent; manager and builder are created only when it is true, so
     * the senders check it before touching them.
     */
    private boolean isShowNotification = false;

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    public static void startDownload(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NOTIFICATION, false);
        context.startService(intent);
    }

    public static void startDownload(@NonNull Context context, @NonNull String url, String notificationTitle, String notificationContent,
                                     String roomId, PendingIntent notificationEvent) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NOTIFICATION, true);
        intent.putExtra(EXTRA_TITLE, notificationTitle);
        intent.putExtra(EXTRA_CONTENT, notificationContent);
        intent.putExtra(EXTRA_ROOMID, roomId);
        intent.putExtra(EXTRA_EVENT, notificationEvent);
        context.startService(intent);
    }

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isShowNotification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
        if (isShowNotification) {
            ++_id;
            // Starts a 0 of 100 progress bar; setOngoing keeps the notification from being swiped
            // away until sendDownloadFinish clears the flag.
            manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.zhiboyi_logo)
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .setContentIntent(intent.<PendingIntent>getParcelableExtra(EXTRA_EVENT));
            manager.notify(_id, builder.build());
        }
        urlToDownload = intent.getStringExtra(EXTRA_URL);
        roomId = intent.getStringExtra(EXTRA_ROOMID);
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // download the file

            String savePath = Constant.Path.PROGRAM_DIRECTORY;
            makeSureFileExist(savePath);
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(savePath + File.separator + getFileName(urlToDownload) + FILE_NAME_SUFFIX);

            byte data[] = new byte[1024];
            long total = 0;
            int progress;
            // Copies in 1024-byte chunks; the percent is total*100/fileLength in long arithmetic,
            // so 512 of 2048 bytes gives 25, and an update is sent only when it differs from
            // _progress.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                progress = (int) (total * 100 / fileLength);
                if (_progress != progress) {
                    sendProgress(progress);
                    _progress = progress;
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            renameFile(savePath + File.separator + getFileName(urlToDownload) + FILE_NAME_SUFFIX, savePath + File.separator + getFileName(urlToDownload));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(CLASS_NAME, "Download: " + urlToDownload + " Failed.");
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            sendDownloadFinish(false);
            return;
        }
        Log.i(CLASS_NAME, "Download: " + urlToDownload + " Success.");
        sendDownloadFinish(true);
    }

    private void sendProgress(int progress) {
        if (isShowNotification) {
            manager.notify(_id, builder.setProgress(100, progress, false).build());
        }
    }

    /**
     * Appends a success or failure suffix to the content text and replaces the progress bar with a
     * notification that clears on tap. The result event is posted whether or not a notification
     * was shown.
     */
    private void sendDownloadFinish(boolean isSuccess) {
        if (isShowNotification) {
            builder.setContentText(builder.mContentText + (isSuccess ? " - 下载成功" : " - 下载失败"))
                    .setOngoing(false).setAutoCancel(true).setProgress(0, 0, false);
            manager.notify(_id, builder.build());
        }

        if (isSuccess) {
            EventBus.getDefault().post(new BaseEvent(14, roomId, DOWNLOAD_STATE_SUCCESS, urlToDownload));
        } else {
            EventBus.getDefault().post(new BaseEvent(14, roomId, DOWNLOAD_STATE_FAILURE, urlToDownload));
        }

    }

    private void renameFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (from.exists()) {
            from.renameTo(new File(toPath));
        }
    }

    private void makeSureFileExist(@NonNull String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }
}
