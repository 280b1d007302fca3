/*
 * Four independent public flags: joined, publish, subscribe and mute, each defaulting to false.
 */
package com.evneren.gugu.module.live.talk.models;

public class RoomStatus {

    public boolean isJoined;
    public boolean isPublish;
    public boolean isSubscribe;
    public boolean isMute;

}
