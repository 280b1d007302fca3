/*
 * Downloads an app update package from the URL in the KEY_URL extra, shows its progress in an
 * ongoing custom notification, and opens the system installer when the file arrives. onCreate
 * registers a receiver for the notification's stop button. onStartCommand starts the download and
 * then builds the notification, whose builder and manager later updateNotify calls reuse. A
 * finished or failed download, or a tap on stop, calls stopService. onDestroy then cancels the
 * download, removes the notification, collapses the status bar and unregisters the receiver.
 */
package com.evneren.gugu.common.service;

import android.app.Notification;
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;
import java.lang.reflect.Method;

public class UpdateAppService extends Service {
    /**
     * Broadcast action for the stop button. The PendingIntent built in showButtonNotify and the
     * filter in initButtonReceiver must use the same string for clicks to arrive.
     */
    private final String ACTION_BUTTON = "com.evneren.gugu..notifications.intent.action.ButtonClick";
    private final String INTENT_BUTTONID_TAG = "BUTTONID";
    /**
     * Used twice: as the extra value that marks a stop click, and as the notification id for
     * notify and cancel.
     */
    private final int BUTTON_STOP_ID = 0x00010001;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public static final String KEY_URL = "KEY_URL";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CreateUtils.trace(this, "onCreate()");
        //我们在这里添加了一个广播接收器来接收点击事件
        initButtonReceiver();
    }

    // 传递参数
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String mUpdateUrl = intent.getStringExtra(KEY_URL);
        downLoadFile(mUpdateUrl);
        try {
            showButtonNotify(0);
        } catch (Exception e) {
            CreateUtils.trace(this, "onStartCommand()创建消息通知出错");
        }
        // START_NOT_STICKY: if the process is killed mid-download, the system does not recreate
        // the service, so the download is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHttpHandler.cancel();
        mNotificationManager.cancel(BUTTON_STOP_ID);
        //关闭通知栏消息中心
        collapseStatusBar(this);
        if (mReceiver != null) this.unregisterReceiver(mReceiver);
    }


    private HttpHandler mHttpHandler;

    private void downLoadFile(String mUpdateUrl) {
        if (FileUtil.isExternalStorageWritable()) {
        }
        // A second onStartCommand cancels the running download before starting another to the same
        // cache file, so only one download per service instance is active.
        if (mHttpHandler != null) mHttpHandler.cancel();
        mHttpHandler = FileUtil.downFile(mUpdateUrl, FileUtil.getFilePath(FileUtil.createDir(getCacheDir(), "update"), "chuman.apk"),
                new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percent from bytes: current 512 of total 2048 gives 0.25 * 100 = 25, and
                        // the double division avoids integer truncation to 0. With total 0 the
                        // double becomes Infinity or NaN, which the cast turns into
                        // Integer.MAX_VALUE or 0.
                        int pross = (int) ((current * 1.0 / total) * 100);
                        CreateUtils.trace(UpdateAppService.this, "updateAPP onLoading==" + pross);
                        updateNotify(pross);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        CreateUtils.trace(UpdateAppService.this, "updateAPP onSuccess");
                        updateNotify(100);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The activity is started from the application context, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ContextUtil.getApplication(), "com.evneren.gugu.app.provider", responseInfo.result);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(responseInfo.result);
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        ContextUtil.getApplication().startActivity(intent);
                        // Stops the service once the installer is launched, which runs onDestroy
                        // and removes the progress notification.
                        stopService();
                    }
                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        CreateUtils.trace(UpdateAppService.this, "updateAPP failure");
                        stopService();
                    }
                }
        );
    }

    public void showButtonNotify(int pross_num) {
        CreateUtils.trace(this, "showButtonNotify()" + pross_num);

        mBuilder = new NotificationCompat.Builder(this);

        // 自定义通知栏的界面，布局文件为 view_notification_update.xml
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.view_notification_update);

        mRemoteViews.setImageViewResource(R.id.imageViewIcon, R.drawable.logo);

        if (Build.VERSION.SDK_INT <= 9) {
            mRemoteViews.setViewVisibility(R.id.buttonStop, View.GONE);
        } else {
            mRemoteViews.setViewVisibility(R.id.buttonStop, View.VISIBLE);
        }


        PendingIntent mDefalutIntent = PendingIntent.getActivity(this, 0x00000001,
                new Intent(), PendingIntent.FLAG_IMMUTABLE);

        // 通过广播接收停止按钮的点击
        Intent buttonIntent = new Intent(ACTION_BUTTON);
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_STOP_ID);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0x00000001, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 顶部消息中心通知栏按钮点击事件
        mRemoteViews.setOnClickPendingIntent(R.id.buttonStop, mPendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBuilder.setContent(mRemoteViews).setContentIntent(mDefalutIntent).
                setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)//设置通知为一个耗时的事情 ，NotifyOngoing 为true
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.logo);


        // At 100 or more the bar is emptied and hidden; below that it shows pross_num out of a
        // maximum of 100.
        if (pross_num >= 100) {
            mRemoteViews.setProgressBar(R.id.progressBar, 0, 0, false);
            mRemoteViews.setViewVisibility(R.id.progressBar, View.GONE);
        } else {
            mRemoteViews.setProgressBar(R.id.progressBar, 100, pross_num, false);
            mRemoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
        }

        Notification notify = mBuilder.build();
        // This assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notify.flags=Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(BUTTON_STOP_ID, notify);
    }

    /**
     * Rebuilds from the mBuilder kept by showButtonNotify and re-posts under the same id,
     * replacing the shown notification. If showButtonNotify has not run yet, the resulting
     * exception is caught and only traced. The bar stays visible even at 100.
     */
    public void updateNotify(int pross_num) {
        try {
            Notification mNotification = mBuilder.build();
            mNotification.contentView.setProgressBar(R.id.progressBar, 100, pross_num, false);
            mNotificationManager.notify(BUTTON_STOP_ID, mNotification);
        } catch (Exception e) {
            CreateUtils.trace(this, "updateNotify (failure)");
        }
    }

    /**
     * Wraps Context.stopService with an explicit intent for this class; the system then calls
     * onDestroy.
     */
    public void stopService() {
        Intent intent = new Intent(UpdateAppService.this, UpdateAppService.class);
        stopService(intent);
    }


    private UpdateAPPBroadcastReceiver mReceiver;

    // 2.初始化 UpDate 通知接受者
    public void initButtonReceiver() {
        CreateUtils.trace(this, "initButtonReceiver()");
        mReceiver = new UpdateAPPBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        //4.注册通知广播
        registerReceiver(mReceiver, intentFilter);
    }

    public class UpdateAPPBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CreateUtils.trace(this, "UpdateAPPBroadcastReceiver onReceive()");
            final String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)) {
                // A missing extra reads as 0 and falls to default, so only BUTTON_STOP_ID stops
                // anything, and only once a download handler exists.
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                switch (buttonId) {
                    case BUTTON_STOP_ID:
                        if (mHttpHandler != null) {
                            CreateUtils.trace(UpdateAppService.this, "updateAPP UpdateAPPBroadcastReceiver 成功");
                            CreateUtils.trace(this, "onDestroy()", getString(R.string.dialog_update_notification_stop_succeed));
                            stopService();
                        } else {
                            CreateUtils.trace(UpdateAppService.this, "updateAPP UpdateAPPBroadcastReceiver 失败");
                        }
                        break;
                    default:
                        break;
                } //end switch case.
            }
        }
    }

    //关闭消息通知栏
    public void collapseStatusBar(Context context) {
        // Looks up the status bar service by reflection and calls collapse on API 16 and below, or
        // collapsePanels above. Any failure, such as a missing method or denied permission, is
        // printed and ignored.
        try {
            Method collapse;
            Object statusBarService = context.getSystemService("statusbar");
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
