/*
 * Posts a system notification for each new message, always under id 341, so each new one replaces
 * the one before. onNewMsg does nothing until init has stored the application context and the
 * notification manager. It counts messages and distinct senders across calls and starts from
 * defaults: the app label as title, the sender as text, the app icon and the package's launch
 * intent. The provider can then override each of these. A tap opens the chosen intent and removes
 * the notification.
 */
package com.evneren.gugu.modules.im.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a system notification for chat messages that arrive while the app is in the background.
 * What the notification says and opens comes from the info provider.
 */
public class EaseNotifier {
    /**
     * Used both as the notification id and as the PendingIntent request code.
     */
    private static final int NOTIFY_ID = 341;

    /**
     * Supplies the text, title, icon and launch intent of a message notification. A null text,
     * title or intent and a 0 icon fall back to the defaults.
     */
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private Context appContext;
    private NotificationManager notificationManager;
    private EaseNotificationInfoProvider notificationInfoProvider;
    /**
     * Senders and the message count keep growing for the life of this object, because nothing in
     * this class clears them. After three messages from two users, getLatestText receives 2 and 3.
     */
    private final Set<String> fromUsers = new HashSet<>();
    private int notificationNum;

    public EaseNotifier init(Context context) {
        // Keeping the application context rather than the caller's context avoids holding on to an
        // activity.
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return this;
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /**
     * Synchronized so that the sender set, the counter and the built notification stay consistent
     * when messages arrive on several threads.
     */
    public synchronized void onNewMsg(EMMessage message) {
        if (appContext == null || notificationManager == null) {
            return;
        }
        fromUsers.add(message.getFrom());
        notificationNum++;

        String appName = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        String title = appName;
        String text = message.getFrom();
        int smallIcon = appContext.getApplicationInfo().icon;
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (notificationInfoProvider != null) {
            String latestText = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
            String displayedText = notificationInfoProvider.getDisplayedText(message);
            // The summary text wins over the per-message text. If both are empty, the sender id
            // stays as the text.
            if (!TextUtils.isEmpty(latestText)) {
                text = latestText;
            } else if (!TextUtils.isEmpty(displayedText)) {
                text = displayedText;
            }
            // getTitle, getSmallIcon and getLaunchIntent are each called twice, so a provider must
            // return the same value on both calls.
            if (!TextUtils.isEmpty(notificationInfoProvider.getTitle(message))) {
                title = notificationInfoProvider.getTitle(message);
            }
            if (notificationInfoProvider.getSmallIcon(message) != 0) {
                smallIcon = notificationInfoProvider.getSmallIcon(message);
            }
            if (notificationInfoProvider.getLaunchIntent(message) != null) {
                launchIntent = notificationInfoProvider.getLaunchIntent(message);
            }
        }
        // FLAG_UPDATE_CURRENT updates the extras of the existing pending intent with the same
        // request code, so a tap delivers the latest intent. With no launch intent, the
        // notification gets no tap action.
        PendingIntent pendingIntent = launchIntent == null ? null
                : PendingIntent.getActivity(appContext, NOTIFY_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
