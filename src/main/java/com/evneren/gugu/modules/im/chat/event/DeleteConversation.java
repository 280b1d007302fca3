/*
 * Immutable event carrying the ID of a conversation to delete.
 */
package com.evneren.gugu.modules.im.chat.event;

public class DeleteConversation {
    public final String chumanClubId;

    public DeleteConversation(String chumanClubId) {
        this.chumanClubId = chumanClubId;
    }
}
