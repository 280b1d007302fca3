package com.evneren.gugu.modules.comment.event;

/**
 * The like state of a VIP production (a serial, by group id) changed.
 */
public class UpdateVipProductionLikeEvent {

    private String groupID;

    public UpdateVipProductionLikeEvent(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }
}
