/*
 * Posts system notifications for group and one-to-one chat messages. The list overload drops the
 * whole batch when services are missing, the app is in the foreground, notifications are muted or
 * no application exists. For each message it filters by chat type, body, contact state and the
 * open chat, then builds a notification that opens ChatActivity for that group or user and posts
 * it under the hash of a contact ID. The single-message overload wraps its argument in a list, so
 * it passes through the same checks.
 */
package com.evneren.gugu.modules.im;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.modules.im.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送处理
 */
public class YWMessagePushHandler implements IMessagePushHandler {

    @Override
    public void pushIMMessage(List<IMMessage> messages) {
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
        // The builder, intent and notification are shared across iterations, and each is
        // reassigned before use.
        Notification notification;
        NotificationCompat.Builder builder;
        NotificationManagerCompat compat = NotificationManagerCompat.from(GuGuContextUtil.getApplication());
        Intent intent;
        for (IMMessage message : messages) {
            // Only the GROUP and USER chat types post anything; other types fall through without a
            // notification.
            if (message.getChatType() == ContactType.GROUP) {
                //明文提示
                if (message.getBody() == null || message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS) {
                    // In both branches, a message without a body or with a system body never
                    // notifies.
                    continue;
                }
                // The group comes from the destination contact ID, and the sender is looked up
                // separately below.
                IMGroup group = IM.get().getContactService().getIMGroup(message.getToContactID());
                //群被禁言 不推送
                if (group == null || group.isSilent() || group.isClosure() || group.isForbid() || !group.isMember()
                        || TextUtils.isEmpty(group.getGroupID())) {
                    // Any one of these flags is enough to skip, including a group the user is no
                    // longer a member of.
                    continue;
                }
                String currentChatContactID = IM.get().getConversationService().getCurrentChatContactID();
                //正在聊天页面则不推送此群消息
                if (TextUtils.equals(group.getGroupID(), currentChatContactID)) {
                    // Compared against the open chat's contact ID, so only the group currently on
                    // screen is silenced.
                    continue;
                }
                IMUser user = IM.get().getContactService().getUserByID(message.getFromContactID());
                //消息不是来自用户
                if (user == null) {
                    // Group messages from senders unknown to the contact service are skipped.
                    continue;
                }
                builder = new NotificationCompat.Builder(GuGuContextUtil.getApplication());
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.push);
                builder.setWhen(message.getTime());//时间设置
                if (!TextUtils.isEmpty(group.getName())) {
                    builder.setContentTitle(group.getName());
                } else {
                    builder.setContentTitle(GuGuContextUtil.getApplication().getString(R.string.chat_receiver_group_msg));
                }
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(user.getNickname())) {
                    stringBuilder.append(user.getNickname());
                } else {
                    stringBuilder.append(user.getUserID());
                }
                // The text reads sender, colon, body; e.g. nickname "cat" and body "hi" give
                // "cat:hi", and without a nickname the user ID takes the place of "cat".
                builder.setContentText(stringBuilder.append(":").append(message.getBody().getContent()).toString());
                intent = ChatActivity.getGroupChatIntent(GuGuContextUtil.getApplication(), group.getGroupID());
                // Needed because the activity is started from the application context, outside any
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code follows the contact, so FLAG_CANCEL_CURRENT only replaces the
                // earlier PendingIntent of the same contact.
                PendingIntent pendingIntent = PendingIntent.getActivity(GuGuContextUtil.getApplication(),
                        message.getToContactID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);
                notification = builder.build();
                // The notification ID is the hash of the destination contact ID, so each group
                // keeps one notification that newer messages replace.
                compat.notify(message.getToContactID().hashCode(), notification);
            } else if (message.getChatType() == ContactType.USER) {
                //明文提示
                if (message.getBody() == null || message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS) {
                    continue;
                }
                IMUser user = IM.get().getContactService().getUserByID(message.getFromContactID());
                //消息不是来自用户
                if (user == null || TextUtils.isEmpty(user.getUserID()) || user.isForbid() || user.isSilent() || user.isBlock() || !user.isFriend()) {
                    // Only friends that are not forbidden, muted or blocked and that have a user
                    // ID notify.
                    continue;
                }
                String currentChatContactID = IM.get().getConversationService().getCurrentChatContactID();
                //正在聊天页面则不推送此人消息
                if (TextUtils.equals(user.getUserID(), currentChatContactID)) {
                    // Suppressed while this user's chat is the one on screen.
                    continue;
                }
                builder = new NotificationCompat.Builder(GuGuContextUtil.getApplication());
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.push);
                builder.setWhen(message.getTime());//时间设置
                if (!TextUtils.isEmpty(user.getNickname())) {
                    builder.setContentTitle(user.getNickname());
                } else {
                    builder.setContentTitle(GuGuContextUtil.getApplication().getString(R.string.chat_receiver_user_msg));
                }
                builder.setContentText(message.getBody().getContent());
                intent = ChatActivity.getSingleChatIntent(GuGuContextUtil.getApplication(), user.getUserID());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code and notification ID both come from the sender ID's hash, so a
                // newer message from the same user replaces the earlier notification and its
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(GuGuContextUtil.getApplication(),
                        message.getFromContactID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);
                notification = builder.build();
                compat.notify(message.getFromContactID().hashCode(), notification);
            }
        }
    }

    @Override
    public void pushIMMessage(IMMessage message) {
        // Wrapping the message in a list routes it through the batch guards.
        List<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        pushIMMessage(messages);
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
            // Cancels by the same hash used when posting, so the caller must pass the group or
            // user ID the notification was posted under.
            NotificationManagerCompat.from(GuGuContextUtil.getApplication()).cancel(contactID.hashCode());
        }
    }
}
