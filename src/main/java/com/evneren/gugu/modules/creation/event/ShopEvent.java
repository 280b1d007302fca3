/*
 * Carries a type string and a resource atom as public fields for a shop event.
 */
package com.evneren.gugu.modules.creation.event;

import com.evneren.gugu.data.model.menu.ResourceInfoAtom;

public class ShopEvent {
    public String type;

    public ResourceInfoAtom atom;

    public ShopEvent(String type, ResourceInfoAtom atom) {
        this.type = type;
        this.atom = atom;
    }
}
