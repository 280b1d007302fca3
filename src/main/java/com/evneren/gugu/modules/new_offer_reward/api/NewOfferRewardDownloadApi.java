/*
 * Saves a remote picture to the device, with user feedback at each step. download rejects blank or
 * non-http URLs, reporting them to Bugly instead of throwing. It then stops with a toast when
 * offline, or asks for confirmation on mobile data. onSetDown skips the network when ImageItem
 * finds a local copy. Otherwise internalDownload fetches the file through FileDownloader and asks
 * the media scanner to index it. Outcomes reach the optional SingleTypeCallback as onSuccess(null)
 * or onFail(null).
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.SoftReference;

public class NewOfferRewardDownloadApi {

    /**
     * Held softly, so the system may clear it under memory pressure; each method re-reads it and
     * does nothing when it is gone.
     */
    private final SoftReference<Context> contextRef;
    private SingleTypeCallback<Object> mCallback;

    public NewOfferRewardDownloadApi(Context context, SingleTypeCallback<Object> callback) {
        contextRef = new SoftReference<>(context);
        this.mCallback = callback;
    }

    public void download(String pic_name, String pictureUrl) {
        // An empty or null URL is reported to crash reporting and dropped; no toast is shown and
        // the callback is not called.
        if (TextUtils.isEmpty(pictureUrl)) {
            CrashReport.postCatchedException(new IllegalArgumentException("The given picture download url is none."));
            return;
        }

        // A plain prefix test, so both http and https URLs pass.
        if (!pictureUrl.startsWith("http")) {
            CrashReport.postCatchedException(new IllegalArgumentException(
                    "The given picture download url[" + pictureUrl + "] is Illegal."));
            return;
        }

        // If the context has been cleared, the request is silently abandoned.
        Context context = contextRef.get();
        if (context != null) {
            NetworkUtils networkUtils = new NetworkUtils(context);
            if (!networkUtils.hasNetworkConnected()) {
                ToastUtils.show("无网络连接");
                return;
            }

            // On a non-WiFi connection the download starts only from the dialog's positive button;
            // cancelling just dismisses, and the callback is never called.
            if (!networkUtils.isWIFI()) {
                final CommandDialog.Builder builder = new CommandDialog.Builder(context);
                builder.setMessage("当前为移动网络，确定要下载？")
                        .setPositiveButton("确定", (dialog, which) -> {
                            onSetDown(pic_name, pictureUrl);
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
                return;
            }

            onSetDown(pic_name, pictureUrl);
        }

    }

    private void onSetDown(String pic_name, String pictureUrl) {
        ImageItem imageItem = new ImageItem();
        // When checkLocal reports true, nothing is fetched: the user sees the exported toast and
        // the callback gets a success with null.
        boolean exist = imageItem.checkLocal(pictureUrl);
        if (exist) {
            ToastUtils.show(R.string.exported);
            if (mCallback != null)
                mCallback.onSuccess(null);
        } else {
            internalDownload(pic_name, pictureUrl, imageItem);
        }
    }

    private void internalDownload(@Nullable String name, @NonNull String url, ImageItem imageItem) {
        final Context context = contextRef.get();
        if (context != null) {
            // The target path comes from ImageItem.localPath for this URL.
            File target = new File(imageItem.localPath(url));
            ToastUtils.show("开始下载...");
            FileDownloader.downloadFile(url, target.getAbsolutePath(), new Callback() {
                @Override
                public void onSuccess(Result result) {
                    ToastUtils.show(R.string.exported);
                    // Broadcasting a scan request for the saved file lets the media store pick it
                    // up, so it shows in gallery apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(result.target);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    if (mCallback != null)
                        mCallback.onSuccess(null);
                }

                @Override
                public void onFailed(Exception e) {
                    // The exception is not passed on; the caller only learns of the failure
                    // through onFail(null).
                    ToastUtils.show(R.string.export_failed);
                    if (mCallback != null)
                        mCallback.onFail(null);
                }
            });
        }
    }
}
