/*
 * Started service that downloads an APK from the URL in the KEY_URL extra and shows progress in an
 * ongoing custom notification. When the download finishes it hands the file to the system
 * installer. onCreate registers a receiver for the notification's stop button. onStartCommand
 * starts an RxJava chain; subscribing to it first posts the notification through showButtonNotify,
 * and updateNotify then reuses that builder for each progress step. Success, failure and the stop
 * button all call stopService, and onDestroy then disposes the download, cancels the notification
 * by its id and unregisters the receiver.
 */
package com.evneren.gugu.module.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.evneren.gugu.common.utils.FileResolver;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.download.DownloadProgress;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.security.EncryptUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;

public class UpdateAppService extends Service {

    /**
     * Channel id used on Android O and later; the channel is created again each time
     * showButtonNotify runs.
     */
    private static final String DOWNLOAD_CHANNEL = "chuman_download_233";

    public static final String KEY_URL = "KEY_URL";

    /**
     * Broadcast action sent by the notification's stop button and matched by
     * UpdateAPPBroadcastReceiver.
     */
    private final String ACTION_BUTTON = "com.evneren.gugu..notifications.intent.action.ButtonClick";
    /**
     * Extra key naming the tapped button; BUTTON_STOP_ID is also the notification id passed to
     * notify and cancel.
     */
    private final String INTENT_BUTTONID_TAG = "BUTTONID";
    /**
     * 点击停止按钮
     **/
    private final int BUTTON_STOP_ID = 65537;


    private UpdateAPPBroadcastReceiver mReceiver;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * Holds the running download chain so that a new start command or onDestroy can dispose it.
     */
    @Nullable
    private Disposable downloadDisposable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CreateUtils.trace(this, "onCreate()");
        initButtonReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra(KEY_URL);
        downLoadFile(url);
        // START_NOT_STICKY means the service is not recreated if its process is killed
        // mid-download.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing comes first so that no later progress callback re-posts the notification
        // cancelled below.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel(BUTTON_STOP_ID);
        }
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    private void downLoadFile(final String url) {
        // An empty or missing URL starts no download.
        if (!TextUtils.isEmpty(url)){
            // A second start command cancels the download in flight before starting the new one.
            if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
                downloadDisposable.dispose();
            }
            downloadDisposable = Observable
                    .just(url)
                    .flatMap(new Function<String, ObservableSource<DownloadProgress>>() {
                        @Override
                        public ObservableSource<DownloadProgress> apply(String url) {
                            // The file name is the MD5 of the URL, so the same URL always maps to
                            // the same update/<md5>.apk in the cache directory.
                            String fileName = EncryptUtils.md5(url);
                            final File outputFile = FileUtil.getFile(FileUtil.createDir(getCacheDir(), "update"), fileName + ".apk");
                            return RepositoryProvider.providerDownload().downloadProgress(url, outputFile);
                        }
                    })
                    .filter(new Predicate<DownloadProgress>() {
                        @Override
                        public boolean test(DownloadProgress progress) {
                            // percent is a fraction: 0.456 becomes 45 for the notification. Every
                            // emission updates the bar, but only an exact 1 passes on to the
                            // install step.
                            final int percent = (int) (progress.percent * 100.0);
                            // 更新通知栏中的当前进度
                            updateNotify(percent);
                            return progress.percent == 1;
                        }
                    })
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Runs at subscription, before any progress arrives, so mBuilder and
                            // mNotificationManager exist when updateNotify needs them.
                            if (!disposable.isDisposed()) {
                                showButtonNotify(0);
                            }
                        }
                    })
                    .subscribe(new Consumer<DownloadProgress>() {
                        @Override
                        public void accept(DownloadProgress progress) {
                            // Shows a full bar, then installs from the downloaded file; installApk
                            // also stops the service itself.
                            updateNotify(100);
                            installApk(UpdateAppService.this, Uri.fromFile(progress.output));
                            stopService();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A failure shows its description as a toast and stops the service,
                            // and onDestroy then removes the notification.
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            stopService();
                        }
                    });
        }
    }

    private void installApk(Context context, Uri uri) {
        // Turns the file URI back into a File so it can be exposed in the form each platform level
        // needs.
        File file = FileResolver.getFile(context, uri);
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(context, "com.evneren.gugu.app.provider", file);

        } else {
            fileUri = FileResolver.getUri(file);
        }
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from a service context, not an
        // activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the installer only if some activity handles the APK type; the service stops in
        // either case.
        if (install.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(install);
        }
        stopService();
    }

    /**
     * 显示带按钮的通知栏
     */
    public void showButtonNotify(int progress) {
        CreateUtils.trace(this, "showButtonNotify()" + progress);
        // Each call creates a fresh builder and RemoteViews; updateNotify later rebuilds from this
        // builder.
        mBuilder = new NotificationCompat.Builder(this);
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), com.evneren.gugu.R.layout.view_notification_update);
        mRemoteViews.setImageViewResource(com.evneren.gugu.R.id.imageViewIcon, com.evneren.gugu.R.drawable.logo);
        mRemoteViews.setViewVisibility(com.evneren.gugu.R.id.buttonStop, View.VISIBLE);

        // An empty intent with no component, used only as the notification's content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        Intent buttonIntent = new Intent(ACTION_BUTTON);
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_STOP_ID);
        // The stop button broadcasts ACTION_BUTTON with BUTTON_STOP_ID, and the receiver
        // registered in onCreate turns that into stopService.
        PendingIntent intent_stop = PendingIntent.getBroadcast(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(com.evneren.gugu.R.id.buttonStop, intent_stop);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(DOWNLOAD_CHANNEL, "chuman_downloader", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mBuilder.setContent(mRemoteViews)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setAutoCancel(false)
                .setChannelId(DOWNLOAD_CHANNEL)
                .setSmallIcon(com.evneren.gugu.R.drawable.push);
        // At 100 or more the progress bar is hidden; below that it shows progress out of 100.
        if (progress >= 100) {
            mRemoteViews.setProgressBar(com.evneren.gugu.R.id.progressBar, 0, 0, false);
            mRemoteViews.setViewVisibility(com.evneren.gugu.R.id.progressBar, View.GONE);
        } else {
            mRemoteViews.setProgressBar(com.evneren.gugu.R.id.progressBar, 100, progress, false);
            mRemoteViews.setViewVisibility(com.evneren.gugu.R.id.progressBar, View.VISIBLE);
        }

        Notification notification = mBuilder.build();
        // The assignment replaces the built flags with the ongoing flag alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(BUTTON_STOP_ID, notification);
    }

    /**
     * Rebuilds from the builder made by showButtonNotify and changes only the bar's progress. Any
     * exception, for example when no builder exists yet, is only traced.
     */
    public void updateNotify(int progress) {
        try {
            Notification notification = mBuilder.build();
            notification.contentView.setProgressBar(com.evneren.gugu.R.id.progressBar, 100, progress, false);
            mNotificationManager.notify(BUTTON_STOP_ID, notification);
        } catch (Exception e) {
            CreateUtils.trace(this, "updateNotify (failure)");
        }
    }

    public void stopService() {
        // Stops this service through an intent for its own class, which leads to onDestroy and its
        // cleanup.
        Intent intent = new Intent(this, UpdateAppService.class);
        stopService(intent);
    }

    public void initButtonReceiver() {
        CreateUtils.trace(this, "initButtonReceiver()");
        mReceiver = new UpdateAPPBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter);

    }

    public class UpdateAPPBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CreateUtils.trace(this, "UpdateAPPBroadcastReceiver onReceive()");
            String action = intent.getAction();
            if (ACTION_BUTTON.equals(action)) {
                // A missing extra reads as 0, which never equals BUTTON_STOP_ID, so only the stop
                // button's broadcast stops the service.
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                if (buttonId == BUTTON_STOP_ID) {
                    stopService();
                }
            }
        }
    }
}
