/*
 * Turns incoming IM messages into system notifications, but only while the app is in the
 * background, notifications are not silenced and the IM services exist. Each message is handled on
 * its own: system messages are skipped, group messages are checked against the target group and
 * user messages against the sender. A message is also dropped when that conversation is the one
 * currently open. Each notification ID and PendingIntent request code is the hash of the contact
 * ID, so a newer message replaces the previous notification for the same conversation.
 * cancelContactNotification removes it again with the same hash.
 */
package com.evneren.gugu.modules.im;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.modules.im.chat.ChatActivity;

import java.util.List;

public class MessagePushHandler implements IMessagePushHandler {



    @Override
    public void pushIMMessage(List<IMMessage> imMessageList) {
        // The services are null-checked only here, so the code below relies on them for the whole
        // loop. A null or empty list, or the app being in the foreground, posts nothing.
        if ((IM.get().getConversationService() != null &&
                IM.get().getContactService() != null) &&
                !ContextUtil.isRunningForeground() &&
                !IM.get().isNotificationSilent() &&
                imMessageList != null &&
                imMessageList.size() > 0 &&
                ContextUtil.getApplication() != null) {
            NotificationManagerCompat notificationManagerCompat =
                    NotificationManagerCompat.from(ContextUtil.getApplication());
            // continue skips only the current message, and the rest are still processed.
            for (IMMessage message : imMessageList) {
                if (message.getChatType() == ContactType.GROUP) {
                    if (message.getBody() != null) {
                        if (message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS) {
                            continue;
                        }
                        // For group messages the receiver ID names the group, so the group is
                        // looked up by it.
                        IMGroup group = IM.get().getContactService().getIMGroup(message.getToContactID());
                        if (group == null) continue;
                        // Notifies only for a group the user belongs to that is not silenced,
                        // closed or forbidden.
                        if (!group.isSilent() &&
                                !group.isClosure() &&
                                !group.isForbid() &&
                                group.isMember()) {
                            if (TextUtils.isEmpty(group.getGroupID())) continue;
                            String mChattingContactId =
                                    IM.get().getConversationService().getCurrentChatContactID();
                            // No notification is posted for the group whose chat is currently
                            // open.
                            if (!TextUtils.equals(group.getGroupID(), mChattingContactId)) {
                                // The sender must be a known user. An unknown sender posts
                                // nothing.
                                IMUser imUser = IM.get().getContactService().getUserByID(message.getFromContactID());
                                if (imUser != null) {
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ContextUtil.getApplication());
                                    builder.setAutoCancel(true);
                                    builder.setSmallIcon(R.drawable.push);
                                    builder.setWhen(message.getTime());
                                    if (!TextUtils.isEmpty(group.getName())) {
                                        builder.setContentTitle(group.getName());
                                    } else {
                                        builder.setContentTitle(ContextUtil.getApplication().getString(R.string.chat_receiver_group_msg));
                                    }
                                    StringBuilder contentBuilder = new StringBuilder();
                                    // The text reads sender:content, using the nickname or the
                                    // user ID when the nickname is empty.
                                    if (!TextUtils.isEmpty(imUser.getNickname())) {
                                        contentBuilder.append(imUser.getNickname());
                                    } else {
                                        contentBuilder.append(imUser.getUserID());
                                    }
                                    contentBuilder.append(":");
                                    contentBuilder.append(message.getBody().getContent());
                                    builder.setContentText(contentBuilder.toString());
                                    Intent intent = ChatActivity.getGroupChatIntent(ContextUtil.getApplication(), group.getGroupID());
                                    // NEW_TASK is needed because the chat activity is started from
                                    // the application context rather than from an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The request code is the hash of the group's ID.
                                    // FLAG_CANCEL_CURRENT cancels any earlier matching
                                    // PendingIntent, so the tap carries the intent built here and
                                    // not a stale one.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(ContextUtil.getApplication(), message.getToContactID().hashCode(),
                                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    // The ID matches the request code above. For example, three
                                    // messages to one group leave a single notification showing
                                    // the last one.
                                    notificationManagerCompat.notify(message.getToContactID().hashCode(), builder.build());
                                }
                            }
                        }
                    }
                } else if (message.getChatType() == ContactType.USER) {
                    // The one-to-one path keys everything on the sender, since that is the other
                    // party of the chat.
                    if (message.getBody() != null) {
                        if (message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS) {
                            continue;
                        }
                        IMUser imUser = IM.get().getContactService().getUserByID(message.getFromContactID());
                        if (imUser != null) {
                            if (TextUtils.isEmpty(imUser.getUserID())) continue;
                            // Only friends who are not forbidden, silenced or blocked trigger a
                            // notification.
                            if (!imUser.isForbid() &&
                                    !imUser.isSilent() &&
                                    !imUser.isBlock() &&
                                    imUser.isFriend()) {
                                String mChattingContactId =
                                        IM.get().getConversationService().getCurrentChatContactID();
                                if (!TextUtils.equals(imUser.getUserID(), mChattingContactId)) {
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ContextUtil.getApplication());
                                    builder.setAutoCancel(true);
                                    builder.setSmallIcon(R.drawable.push);
                                    builder.setWhen(message.getTime());
                                    if (!TextUtils.isEmpty(imUser.getNickname())) {
                                        builder.setContentTitle(imUser.getNickname());
                                    } else {
                                        builder.setContentTitle(ContextUtil.getApplication().getString(R.string.chat_receiver_user_msg));
                                    }
                                    // Unlike the group case, the text has no sender prefix because
                                    // the title already names the sender.
                                    builder.setContentText(message.getBody().getContent());
                                    Intent intent = ChatActivity.getSingleChatIntent(ContextUtil.getApplication(), imUser.getUserID());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(ContextUtil.getApplication(), message.getFromContactID().hashCode(),
                                            intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    builder.setContentIntent(pendingIntent);
                                    // The sender's ID hash is used here, so
                                    // cancelContactNotification with that user ID removes this
                                    // notification.
                                    notificationManagerCompat.notify(message.getFromContactID().hashCode(), builder.build());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancelAllNotification() {
        if (ContextUtil.getApplication() != null) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ContextUtil.getApplication());
            // cancelAll removes every notification this app has shown, not only the chat ones.
            notificationManagerCompat.cancelAll();
        }
    }

    @Override
    public void cancelContactNotification(@NonNull String contactID) {
        if (ContextUtil.getApplication() != null) {
            // An empty ID is ignored.
            if (TextUtils.isEmpty(contactID)) return;
            NotificationManagerCompat notificationManagerCompat =
                    NotificationManagerCompat.from(ContextUtil.getApplication());
            // The hash matches the ID used when posting: the group ID for groups and the sender ID
            // for single chats.
            notificationManagerCompat.cancel(contactID.hashCode());
        }
    }
}
