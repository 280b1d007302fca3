package com.evneren.gugu.module.movie.read.player;

/**
 * An operation the play screen hands to its fragment: a type code and, for some types, data.
 * Type 0 carries the id of the action just played; 4 carries an action offset; 10 a video action.
 */
public class Operate {

    private final int type;
    private final Object data;

    public Operate(int type) {
        this(type, null);
    }

    public Operate(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * The action id carried by type 0, or null when the data is not a string.
     */
    public String getId() {
        return data instanceof String ? (String) data : null;
    }
}
