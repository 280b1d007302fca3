/*
 * Event with a type name, such as the constants below, plus optional data and originalData values;
 * the one-argument constructor leaves both null and passes a null target.
 */
package com.evneren.gugu.modules.create.events;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class DIYEvent extends BaseEvent{
    public static final String PARTS_CHANGED = "partsChanged";
    public static final String PARTS_CHANGED_BODY = "partsChangedBody";
    public static final String CLEAR_PARTS = "clearParts";

    public Object data;
    public Object originalData;
    public DIYEvent(String type) {
        super(type, null);
    }

    public DIYEvent(String s, Object _data, Object _target) {
        super(s, _target);
        data = _data;
    }

    public DIYEvent(String s, Object _data, Object _originalData, Object _target) {
        super(s, _target);
        data = _data;
        originalData = _originalData;
    }
}
