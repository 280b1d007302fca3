/*
 * Event carrying a card style reference that is set by the constructor and stays reassignable
 * through its public field.
 */
package com.evneren.gugu.modules.spdiy.event;

import com.evneren.gugu.data.model.character.CardStyleInfo;

public class RoleCardChangedEvent {
    public CardStyleInfo styleInfo;

    public RoleCardChangedEvent(CardStyleInfo styleInfo) {
        this.styleInfo = styleInfo;
    }
}
