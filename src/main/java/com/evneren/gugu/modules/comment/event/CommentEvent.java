package com.evneren.gugu.modules.comment.event;

/**
 * An action on a comment row: type names the action, data carries the row's data.
 */
public class CommentEvent {

    public String type;
    public Object data;
}
