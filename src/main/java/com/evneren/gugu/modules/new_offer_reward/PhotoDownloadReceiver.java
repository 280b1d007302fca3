/*
 * Handles DownloadManager broadcasts. Notification clicks only log the clicked ids. A completed
 * download is compared with the first entry of Settings.getDownloadInfo, and unless the ids match,
 * onSuccess runs. onSuccess looks the download up by id and shows the exported string through
 * CreateUtils.trace when the status is successful and a local URI is recorded.
 */
package com.evneren.gugu.modules.new_offer_reward;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.Arrays;

public class PhotoDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            System.out.println("用户点击了通知");
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            System.out.println("ids: " + Arrays.toString(ids));
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            System.out.println("下载完成");
            // The id is -1 when the broadcast carries no download id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            System.out.println("id: " + id);
            String[] downloadInfo = Settings.getDownloadInfo();
            if (downloadInfo != null) {
                // The stored first entry is parsed as a long, and a completion with that same id
                // is skipped here. When nothing is stored, every completion goes on to onSuccess.
                if (Long.valueOf(downloadInfo[0]) != (id)) {
                    onSuccess(context, id);
                }
            } else {
                onSuccess(context, id);
            }

        }
    }

    private void onSuccess(Context context, long downloadId) {
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int mDownloadStatus = 0;
        // The query is filtered to this single id, so only the first row is read.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    //更新当前的状态
                    mDownloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The message appears only for a successful download that has a non-empty
                    // local URI. Other statuses end silently.
                    if (mDownloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))) {
                            CreateUtils.trace(this, "", context.getString(R.string.exported));
                        }
                    }
                }
            }
            // The cursor is closed whether or not a matching row was found.
            cursor.close();
        }
    }

}
