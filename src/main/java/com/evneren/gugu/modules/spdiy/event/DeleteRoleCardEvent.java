/*
 * Event carrying one character identifier string, fixed at construction.
 */
package com.evneren.gugu.modules.spdiy.event;

public class DeleteRoleCardEvent {
    public final String characterId;

    public DeleteRoleCardEvent(String characterId) {
        this.characterId = characterId;
    }
}
