/*
 * Carries the sender and reason text of a host's follow request into the live-room message list.
 * transform pulls the user out of the incoming message, leaving it null when the sender or its
 * user info is absent.
 */
package com.evneren.gugu.module.live.view.vo;

import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.LiveRequestFollowMessage;

public class HostRequestFollowData extends MessageData {

    public final User user;
    public final String message;

    public HostRequestFollowData(User user, String message) {
        this.user = user;
        this.message = message;
    }

    public static HostRequestFollowData transform(LiveRequestFollowMessage message) {
        User user = null;
        if (message.sender != null) {
            if (message.sender.userInfo != null) {
                user = message.sender.userInfo;
            }
        }
        return new HostRequestFollowData(user, message.reason);
    }
}
