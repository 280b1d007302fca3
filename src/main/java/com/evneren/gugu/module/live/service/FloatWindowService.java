/*
 * Base for a service that keeps a floating window and a foreground notification together while a
 * client asks for them. Client messages decide the state. A zoom-out or broadcast-start message
 * promotes the service to the foreground, which posts the notification and then shows the window.
 * An end message or any start command reverses both. Subclasses supply the window view, the
 * notification text and the tap intent, and can hook the window being shown or dismissed.
 */
package com.evneren.gugu.module.live.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.FloatWindow;

public abstract class FloatWindowService extends MultiClientService {
    private static final int NOTIFICATION_ID = 233;
    private static final String MATCHING_CHANNEL_ID = "match_push_1";
    private static final String MATCHING_CHANNEL_NAME = "Matching";

    /**
     * Guards the start and stop helpers, so repeated messages neither rebuild the notification nor
     * stop the foreground twice.
     */
    private boolean mIsForeground = false;
    private FloatWindow mFloatWindow;

    private void tryStopForeground() {
        if (mIsForeground) {
            // Passing true also removes the notification when leaving the foreground.
            stopForeground(true);
            dismissFloatWindow();
            mIsForeground = false;
        }
    }

    private void tryStartForeground() {
        if (!mIsForeground) {
            startForegroundNotification();
            mIsForeground = true;
        }
    }

    @CallSuper
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tryStopForeground();
        // Any start command drops the foreground state; START_NOT_STICKY keeps the system from
        // recreating the service after killing it.
        return START_NOT_STICKY;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Removes the window before the base teardown so no overlay outlives the service.
        dismissFloatWindow();
        super.onDestroy();
    }

    private void startForegroundNotification() {
        // Channels exist only from Android O on, and notifications there need one; low importance
        // with no lights, vibration or sound keeps it quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(MATCHING_CHANNEL_ID, MATCHING_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            //震动
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, MATCHING_CHANNEL_ID)
                //设置状态栏的通知图标
                .setSmallIcon(R.drawable.push)
                .setColor(ContextCompat.getColor(this, R.color.color_fc6970))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                //设置通知栏标题
                .setContentTitle(buildNotificationTitle())
                .setContentText(buildNotificationContent())
                .setAutoCancel(true);//设置这个标志当用户单击面板就可以让通知将自动取消
        Intent intent = buildPendingIntent();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        startForeground(NOTIFICATION_ID, mBuilder.build());
        // The window is shown only after startForeground, so it appears while the service is
        // already in the foreground.
        showFloatWindow();
    }

    private void showFloatWindow() {
        // Nothing happens if a window is already shown or no window manager is available, and the
        // hook is then not called either.
        if (mFloatWindow != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        mFloatWindow = new FloatWindow(windowManager, createFloatView());
        mFloatWindow.show();
        onFloatWindowShowed();
    }

    protected void onFloatWindowShowed() {

    }

    protected void dismissFloatWindow() {
        if (mFloatWindow == null) {
            return;
        }
        mFloatWindow.dismiss();
        // Cleared before the hook, so floatWindowIsShow returns false inside
        // onFloatWindowDismissed.
        mFloatWindow = null;
        onFloatWindowDismissed();
    }

    protected void onFloatWindowDismissed() {

    }

    protected boolean floatWindowIsShow() {
        return mFloatWindow != null;
    }

    protected abstract FloatView createFloatView();
    protected abstract String buildNotificationTitle();
    protected abstract String buildNotificationContent();
    protected abstract Intent buildPendingIntent();

    private void notifyZoomOutReplay() {
        Message message = new Message();
        // reply to a zoom-out request
        message.what = 517;
        notifyClients(message);
    }

    @Override
    protected void handleClientMessage(Message msg) {
        // The base handles client connect and disconnect first.
        super.handleClientMessage(msg);
        // 261: zoom out, 262: start broadcast, 263: end broadcast
        if (msg.what == 261) {
            tryStartForeground();
            // The zoom-out reply goes to every registered client after the foreground is in place.
            notifyZoomOutReplay();
        } else if (msg.what == 262) {
            tryStartForeground();
        } else if (msg.what == 263) {
            tryStopForeground();
        }
    }
}
