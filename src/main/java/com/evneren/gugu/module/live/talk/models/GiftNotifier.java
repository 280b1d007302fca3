/*
 * Mutable record linking a user, a gift and an isSender flag.
 */
package com.evneren.gugu.module.live.talk.models;

public class GiftNotifier {
    public UserData userData;
    public TalkGift gift;
    public boolean isSender;
}
