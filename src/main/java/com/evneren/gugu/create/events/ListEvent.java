/*
 * Event type names for the block list screen, wrapped in BaseEvent objects with a type, an
 * optional sender and an untyped data payload. PREVIEW_BLOCK, COMPLETE_PUBLISH and START_SHARE use
 * the same strings as the matching EditorEvent constants.
 */
package com.evneren.gugu.create.events;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class ListEvent extends BaseEvent {

    public static final String QUIT_CREATE = "quitCreate";
    public static final String ADD_BLOCK = "addBlock";
    public static final String EDIT_BLOCK = "editBlock";
    public static final String SAVE_TEMP = "saveTemp";
    public static final String CLOSE_LIST_START_EDIT = "closeListStartEdit";
    public static final String PREVIEW_BLOCK = "previewBlock";
    public static final String DELETE_PREVIEW = "deletePreview";
    public static final String START_PUBLISH = "startPublish";
    public static final String COMPLETE_PUBLISH = "completePublish";
    public static final String START_SHARE = "startShare";
    public static final String UPLOAD_PREVIEW = "uploadPreview";
    
    public Object data;
    
    /**
     * No sender, and the payload stays null.
     */
    public ListEvent(String type) {
        super(type, null);
    }

    public ListEvent(String type, Object data, Object sender) {
        super(type, sender);
        this.data = data;
    }
}
