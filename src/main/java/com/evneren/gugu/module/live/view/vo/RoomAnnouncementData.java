/*
 * Wraps a room announcement's text as a live-room message entry.
 */
package com.evneren.gugu.module.live.view.vo;

public class RoomAnnouncementData extends MessageData {

    public final String message;

    public RoomAnnouncementData(String message) {
        this.message = message;
    }
}
