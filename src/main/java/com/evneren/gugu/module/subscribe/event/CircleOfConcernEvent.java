package com.evneren.gugu.module.subscribe.event;

/**
 * Sticky message about the circle of concern: type 0 liked, 1 followed, 2 unfollowed, 3 commented;
 * source tells where it was posted from (2 the circle itself); data is the user id or the item.
 */
public class CircleOfConcernEvent {

    private int type;
    private int source;
    private Object data;

    public CircleOfConcernEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public CircleOfConcernEvent(int type, int source, Object data) {
        this.type = type;
        this.source = source;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    public Object getData() {
        return data;
    }
}
