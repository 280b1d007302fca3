/*
 * Handles a download-completed broadcast. It checks whether the finished download is the one
 * recorded in Settings and, if that download succeeded, launches the system package installer on
 * the downloaded APK. onReceive matches the ID and asks DownloadManager for the download's status
 * and local URI. installApk then resolves that URI to a file and builds the install intent,
 * choosing a content URI or a plain file URI according to the platform version.
 */
package com.evneren.gugu.modules.web_h5;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.evneren.gugu.common.utils.FileResolver;
import com.evneren.gugu.common.utils.Settings;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // "extra_download_id" is the key DownloadManager uses for the finished download's ID; 0 is
        // used when the extra is absent.
        long extra = intent.getLongExtra("extra_download_id", 0);
        String[] downloadInfo = Settings.getDownloadInfo();
        if (downloadInfo != null) {
            // Element 0 of the stored info is the download ID as a decimal string; broadcasts for
            // any other download are ignored.
            if (Long.valueOf(downloadInfo[0]) == extra) {
                //下载完成
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(extra);
                Cursor cursor = downloadManager.query(query);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only a successful status leads to installation; paused, pending and running
                    // statuses, and any status not listed, do nothing.
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(localUri)) {
                                installApk(context, Uri.parse(localUri));
                            }
                            break;
                    }
                }
                cursor.close();
            }
        }
    }

    private void installApk(Context context, Uri data) {
        File apkFile = FileResolver.getFile(context, data);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From API 24, file URIs can no longer be handed to other apps, so a FileProvider content
        // URI with a read grant is used instead. The authority string must match a provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= 24) {
            //兼容7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, "com.evneren.gugu.app.provider", apkFile);
        } else {
            uri = FileResolver.getUri(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // This flag is needed because the activity is started from a receiver's context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids an ActivityNotFoundException when no installer can
        // handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.e(TAG, "installApk: no intent support");
        }
    }
}
