/*
 * Holds one shared NoFriend object, reached through INSTANCE.
 */
package com.evneren.gugu.module.friend.friend_message.adapter;

public class NoFriend {

    public final static NoFriend INSTANCE = new NoFriend();

    /**
     * Private, so code outside this class cannot create more.
     */
    private NoFriend() {

    }
}
