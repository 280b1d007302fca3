/*
 * Event type names for the character DIY screen, sent as BaseEvent objects that carry a type
 * string, an optional sender and an optional untyped payload in the public data field.
 */
package com.evneren.gugu.create.events;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class DIYEvent extends BaseEvent {

	public static final String QUIT_SAVE = "quitSave";
    public static final String QUIT_NOSAVE = "quitNosave";
    public static final String CREATE_MALE = "createMale";
    public static final String CREATE_FEMALE = "createFemale";
    public static final String CHARACTER_CHANGED = "characterChanged";
    public static final String CLEAR_PARTS = "clearParts";
    public static final String PARTS_CHANGED = "partsChanged";
    public static final String BE_NAKED = "beNaked";
    public static final String QUICK_SAVE = "quickSave";
	
    /**
     * Payload whose type depends on the event type; receivers must cast it, and the one-argument
     * constructor leaves it null.
     */
    public Object data;
    
    public DIYEvent(String type) {
        super(type, null);
    }

    public DIYEvent(String type, Object data, Object sender) {
        super(type, sender);
        this.data = data;
    }
}
