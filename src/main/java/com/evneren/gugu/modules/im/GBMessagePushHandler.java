/*
 * Turns incoming apply messages into system notifications. The list overload drops the whole batch
 * when services are missing, the app is in the foreground, notifications are muted or no
 * application exists, and otherwise hands each message to the single overload. That overload keeps
 * only user-chat text messages from the type-4 GBIMPlatform whose extension is a talk-system body
 * of type 98 or 99. It then posts a notification that opens NewApplyAsFriendActivity, using the
 * contact ID's hash as the notification ID, which cancelContactNotification reuses.
 */
package com.evneren.gugu.modules.im;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageTalkSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageTxtBody;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

/**
 * 消息推送处理
 */
public class GBMessagePushHandler implements IMessagePushHandler {

    /**
     * The channel ID ties the builder to the channel, and the name is the label the system
     * settings show for it.
     */
    private static final String CHANNEL_ID = "chuman_im_channel";
    private static final String CHANNEL_NAME = "触漫即时聊天消息通知";
    
    /**
     * Incremented before each PendingIntent, so every notification from this instance gets a
     * distinct request code.
     */
    private int notifyCount;

    @Override
    public void pushIMMessage(List<IMMessage> messages) {
        // These guards cover the batch only; a direct call to the single-message overload skips
        // the foreground and service checks.
        if (IM.get().getConversationService() == null || IM.get().getContactService() == null) {
            return;
        }
        //app在前台或者免打扰则不推送
        if (GuGuContextUtil.isRunningForeground() || IM.get().isNotificationSilent()) {
            return;
        }
        if (messages == null || messages.size() <= 0) {
            return;
        }
        if (GuGuContextUtil.getApplication() == null) {
            return;
        }

        for (IMMessage message : messages) {
            pushIMMessage(message);
        }
    }

    @Override
    public void pushIMMessage(IMMessage message) {
        if (!(message instanceof GBMessage)) {
            return;
        }
        if (IM.get().isNotificationSilent()) {//免打扰
            return;
        }
        // Platform type 4 must be a GBIMPlatform, because its conversation and contact services
        // are read below.
        IMPlatform imPlatform = IM.get().getPlatform(4);
        if (!(imPlatform instanceof GBIMPlatform)) {
            return;
        }
        GBIMPlatform platform = (GBIMPlatform) imPlatform;
        // 正在聊天页面则不推送此人的说的话
        if (!(message.getChatType() != platform.getIMConversationService().getCurrentChatType()
                || message.getFromContactID() != null
                && !TextUtils.equals(message.getFromContactID(),
                platform.getIMConversationService().getCurrentChatContactID()))) {
            // Reached only when the chat type equals the open chat's type and the sender ID is
            // null or equals the open chat's contact. For example, a message from the person being
            // chatted with is dropped, while a message from anyone else still notifies.
            return;
        }

        if (message.getChatType() != ContactType.USER) {
            return;
        }

        if (!(message.getBody() instanceof GBMessageTxtBody)) {
            return;
        }
        GBMessageTxtBody txtBody = (GBMessageTxtBody) message.getBody();

        if (!(txtBody.getExtObj() instanceof GBMessageTalkSysBody)) {
            return;
        }

        GBMessageTalkSysBody sysBody = (GBMessageTalkSysBody) txtBody.getExtObj();
        // Only system types 98 and 99 pass; the intent below maps 99 to extra_type 3 and 98 to
        // extra_type 1.
        if (sysBody.getType() != 98
                && sysBody.getType() != 99) {
            return;
        }

        // On Android O and later a notification needs a channel, and creating it again with the
        // same ID on every call is allowed because the system keeps a channel that already exists.
        NotificationManager notificationManager = (NotificationManager) AppUtils.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        long when = System.currentTimeMillis();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppUtils.getApplication(), CHANNEL_ID);

        notificationBuilder.setSmallIcon(R.drawable.push)// 不设置的话notification无法显示
                .setColor(ResourcesUtils.getColor(R.color.color_fc6970))
                .setLargeIcon(BitmapFactory.decodeResource(AppUtils.getApplication().getResources(), R.drawable.logo))
                .setAutoCancel(true)// 使其能在用户选择之后自动清除
                .setWhen(when);// 时间设置

        Intent intent = new Intent(AppUtils.getApplication(), NewApplyAsFriendActivity.class);
        // 申请者id
        intent.putExtra("peer_uid", sysBody.getSenderId());
        // 当前用户id
        intent.putExtra("current_uid", TypeParseUtil.parseLong(SettingsManagement.getUserId()));
        // 是否 是我发出 别人收到的 申请，true 我收到，false，我发出
        intent.putExtra("is_receiver", true);
        if (sysBody.getType() == 99) {
            intent.putExtra("extra_type", 3);
        } else if (sysBody.getType() == 98) {
            intent.putExtra("extra_type", 1);
        }
        // With FLAG_UPDATE_CURRENT, a repeated request code would overwrite the extras of an
        // earlier pending notification, so the counter keeps each one separate.
        notifyCount++;
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtils.getApplication(), notifyCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Without a sender contact ID, the ID is rebuilt from the system body's sender id, so the
        // title lookup and notification ID still work.
        String contactId = message.getFromContactID();
        if (contactId == null) {
            contactId = GBContactService.getIMUserId(sysBody.getSenderId());
        }
        IMUser user = platform.getIMContactService().getUserByID(contactId);
        String title;
        // Falls back to the system body's title when the contact is unknown or has no nickname.
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            title = ResourcesUtils.getString(R.string.im_format_apply_message, user.getNickname());
        } else {
            title = sysBody.getTitle();
        }
        notificationBuilder.setContentTitle(title)
                .setContentText(txtBody.getContent())
                .setContentIntent(pendingIntent);

        // Using the contact ID's hash as the notification ID means a newer notice from the same
        // contact replaces the older one, and cancelContactNotification with that ID removes it.
        NotificationManagerCompat.from(GuGuContextUtil.getApplication()).notify(contactId.hashCode(), notificationBuilder.build());
    }

    @Override
    public void cancelAllNotification() {
        if (GuGuContextUtil.getApplication() != null) {
            NotificationManagerCompat.from(GuGuContextUtil.getApplication()).cancelAll();
        }
    }

    @Override
    public void cancelContactNotification(@NonNull String contactID) {
        if (GuGuContextUtil.getApplication() != null && !TextUtils.isEmpty(contactID)) {
            NotificationManagerCompat.from(GuGuContextUtil.getApplication()).cancel(contactID.hashCode());
        }
    }
}
