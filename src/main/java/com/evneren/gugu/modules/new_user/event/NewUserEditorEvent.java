package com.evneren.gugu.modules.new_user.event;

/**
 * Untyped editor event. type selects the action and data holds its payload.
 */
public class NewUserEditorEvent {
    public String type;
    public Object data;
}
