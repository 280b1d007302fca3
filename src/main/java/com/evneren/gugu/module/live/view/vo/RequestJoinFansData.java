/*
 * Holds the sender and reason of a request to join the fan group for the live-room message list;
 * transform keeps user null when the message has no sender.
 */
package com.evneren.gugu.module.live.view.vo;

import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.LiveRequestFansMessage;

public class RequestJoinFansData extends MessageData {

    public final User user;
    public final String message;

    public RequestJoinFansData(User user, String message) {
        this.user = user;
        this.message = message;
    }

    public static RequestJoinFansData transform(LiveRequestFansMessage message) {
        return new RequestJoinFansData(message.sender == null ? null : message.sender.userInfo, message.reason);
    }
}
