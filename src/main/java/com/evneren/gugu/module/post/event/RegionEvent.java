/*
 * Models an event made of an action code and an untyped payload. The seven constants, 1 through 7,
 * name region post actions: switching hot and new, liking, removal, following, unfollowing,
 * selecting and pinning to top.
 */
package com.evneren.gugu.module.post.event;

public class RegionEvent {
    public static final int REGION_POST_CHANGE_HOT_NEW = 0x1;
    public static final int REGION_POST_ADD_LIKE = 0x2;
    public static final int REGION_POST_REMOVE = 0x3;
    public static final int REGION_POST_FOLLOW = 0x4;
    public static final int REGION_POST_UNFOLLOW = 0x5;
    public static final int REGION_POST_SELECT = 0x6;
    public static final int REGION_POST_TOP = 0x7;
    public int type;
    /**
     * The payload's real type depends on type, so receivers must cast it themselves.
     */
    public Object data;

    public RegionEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
