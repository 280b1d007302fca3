/*
 * Turns live-room events into one-line colored rich text for the message list. transform maps a
 * notification type to an action phrase and puts the sender's nickname in front of it.
 * giftMessageNotification builds a gift line from a gift message, and createUpdateNotification
 * yields the lone upgrade prompt. Each path feeds text and hex colors to an HtmlStringBuilder and
 * stores the built result as content.
 */
package com.evneren.gugu.module.live.view.vo;

import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveNotificationMessage;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class NotificationData extends MessageData {

    public final CharSequence content;

    /**
     * Private, so instances only come from the three static factories.
     */
    private NotificationData(CharSequence content) {
        this.content = content;
    }

    public static NotificationData transform(LiveNotificationMessage notificationMessage) {
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        String prefix = "";
        boolean isNewVersion = false;
        // Types 1 to 5 cover lighting a heart, sharing, entering the room, following and joining
        // the fan group. Any other type switches to the upgrade prompt and sets isNewVersion.
        switch (notificationMessage.type) {
            case 1:
                prefix = "给主播点亮了一颗心";
                break;
            case 2:
                prefix = "分享了这次直播给好友";
                break;
            case 3:
                prefix = "进入直播间";
                break;
            case 4:
                prefix = "关注了主播，成功引起了注意";
                break;
            case 5:
                prefix = "加入了主播的粉丝团，热烈欢迎~";
                break;
            default:
                prefix = "未知消息类型，升级新版查看";
                isNewVersion = true;
                break;
        }
        String sender = "";
        // Falls back to a fixed placeholder nickname when the sender or its user info is missing.
        if (notificationMessage.sender != null && notificationMessage.sender.userInfo != null) {
            sender = notificationMessage.sender.userInfo.nickname;
        } else {
            sender = "触漫用户";
        }
        // Known types render the sender in white, a space, then the action in cyan. Unknown types
        // render only the white prompt, without the sender.
        if (!isNewVersion) {
            stringBuilder.appendColorStr("#ffffff", sender)
                    .appendSpace()
                    .appendColorStr("#41ddff", prefix);
        } else {
            stringBuilder.appendColorStr("#ffffff", prefix);
        }
        return new NotificationData(stringBuilder.build());
    }

    public static NotificationData createUpdateNotification() {
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder.appendColorStr("#ffffff", "未知消息类型，升级新版查看");
        return new NotificationData(stringBuilder.build());
    }

    public static NotificationData giftMessageNotification(LiveGiftMessage giftMessage) {
        String sender;
        if (giftMessage.sender != null && giftMessage.sender.userInfo != null) {
            sender = giftMessage.sender.userInfo.nickname;
        } else {
            sender = "触漫用户";
        }
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        // For a gift named Rose with count 3, the final colored segment reads Rosex3, because the
        // name and count are joined by a plain x with no spaces.
        stringBuilder.appendColorStr("#ffffff", sender)
                .appendSpace()
                .appendColorStr("#6197fb", "送给")
                .appendSpace()
                .appendColorStr("#ffffff", "主播")
                .appendSpace()
                .appendColorStr("#feb152", giftMessage.name + "x" + giftMessage.count);
        return new NotificationData(stringBuilder.build());
    }
}
