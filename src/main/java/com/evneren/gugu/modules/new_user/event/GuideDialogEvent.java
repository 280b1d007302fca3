package com.evneren.gugu.modules.new_user.event;

/**
 * Guide event. AbsUserInfoItem sets type to "event_show_guide" and reuses one instance.
 */
public class GuideDialogEvent {
    public String type;

    public boolean actionResult;

    public Object data;
}
