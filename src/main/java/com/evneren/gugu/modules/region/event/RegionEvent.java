/*
 * Event carrying one of the seven REGION_POST_* action codes plus a payload. data is a plain
 * Object, so receivers must cast it according to type.
 */
package com.evneren.gugu.modules.region.event;

public class RegionEvent {

    public static final int REGION_POST_CHANGE_HOT_NEW = 1;
    public static final int REGION_POST_ADD_LIKE = 2;
    public static final int REGION_POST_REMOVE = 3;
    public static final int REGION_POST_FOLLOW = 4;
    public static final int REGION_POST_UNFOLLOW = 5;
    public static final int REGION_POST_SELECT = 6;
    public static final int REGION_POST_TOP = 7;

    public int type;
    public Object data;

    public RegionEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
