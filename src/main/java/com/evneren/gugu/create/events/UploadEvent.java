/*
 * Event class whose only type name is uploadsComplete; like the other event classes it carries an
 * optional sender and an untyped data payload.
 */
package com.evneren.gugu.create.events;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class UploadEvent extends BaseEvent {
    
    public static final String UPLOADS_COMPLETE = "uploadsComplete";
    
    public Object data;
    
    public UploadEvent(String type) {
        super(type, null);
    }

    public UploadEvent(String type, Object data, Object sender) {
        super(type, sender);
        this.data = data;
    }
}
