/*
 * Queues a download of an APK URL with the system download service. The file is typed as an
 * Android package and shown in a notification that stays after completion.
 */
package com.valbevo.lemon.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * 用系统DownloadManager下载新版本安装包
 */
public class VersionDownLoadManager {

    private Context context;

    public VersionDownLoadManager(Context context) {
        // Keeping the application context instead of the caller's means this object never holds an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public void downLoadApk(String url) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
    }

}
