package com.evneren.gugu.modules.conference.event;

/**
 * A work (by id) was liked; follow lists update its like state and count.
 */
public class FollowItemLikeEvent {

    private String id;
    private String is_like;
    private int likeNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
