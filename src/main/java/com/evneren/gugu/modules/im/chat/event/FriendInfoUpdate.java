/*
 * Immutable event reporting a user's new silent and block flags.
 */
package com.evneren.gugu.modules.im.chat.event;

public class FriendInfoUpdate {
    public final String userId;
    public final boolean isBlock;
    public final boolean isSilent;

    /**
     * Arguments come silent first, then block, which is the reverse of the field order.
     */
    public FriendInfoUpdate(String userId, boolean isSilent, boolean isBlock) {
        this.userId = userId;
        this.isSilent = isSilent;
        this.isBlock = isBlock;
    }
}
