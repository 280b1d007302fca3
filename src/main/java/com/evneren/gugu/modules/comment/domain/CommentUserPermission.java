package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * Serializable record of three ints, named for VIP state, allowed times and comment times; it has
 * only getters, so nothing here sets them.
 */
public class CommentUserPermission implements Serializable {
    private int vipState;
    private int allow_times;
    private int comment_times;

    public int getVipState() {
        return vipState;
    }

    public int getAllow_times() {
        return allow_times;
    }

    public int getComment_times() {
        return comment_times;
    }
}
