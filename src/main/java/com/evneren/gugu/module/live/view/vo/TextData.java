/*
 * Represents a chat line in the live room: sender, message text and a host flag. transform sets
 * isHost when the sender's permission equals 1, and leaves it false when there is no sender.
 */
package com.evneren.gugu.module.live.view.vo;

import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;

public class TextData extends MessageData {

    public final LiveUser sender;
    public final boolean isHost;
    public final String message;

    public TextData(LiveUser sender, boolean isHost, String message) {
        this.sender = sender;
        this.isHost = isHost;
        this.message = message;
    }

    public static TextData transform(LiveTextMessage message) {
        boolean isForward = false;
        if (message.sender != null) {
            isForward = message.sender.permission == 1;
        }
        return new TextData(message.sender, isForward, message.message);
    }

    /**
     * True only when the sender has fan info with level 4 or higher; a missing sender or missing
     * fan info gives false.
     */
    public boolean hasFansEffectPermission() {
        if (sender == null) return false;
        if (sender.fansInfo == null) return false;
        return sender.fansInfo.level >= 4;
    }
}
