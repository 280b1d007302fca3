/*
 * Bus event pairing one of the six type codes below with an untyped payload.
 */
package com.evneren.gugu.modules.drama.event;

public class DramaAddEvent {

    public static final int DRAMA_ADD_GROUP = 1;
    public static final int DRAMA_ADD = 2;
    public static final int DRAMA_EDITED = 3;
    public static final int DRAMA_ADD_TO_GROUP = 4;
    public static final int DRAMA_EDITED_GROUP = 5;
    public static final int DRAMA_DEL = 6;

    public int type;
    /**
     * Cast by the receiver according to type; DRAMA_EDITED expects a DramaManageListVal.
     */
    public Object data;

    public DramaAddEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
