/*
 * Immutable snapshot that bundles the mute and speaker flags with a friend state. Every field is
 * final and set once in the constructor, so a changed state needs a new instance.
 */
package com.evneren.gugu.module.live.talk.models;

import com.evneren.gugu.module.live.talk.TalkViewContract;

@SuppressWarnings("unused")
public class StateWrapper {

    public final boolean muteState;
    public final boolean speakerState;
    public final TalkViewContract.FriendState friendState;

    public StateWrapper(boolean muteState, boolean speakerState, TalkViewContract.FriendState friendState) {
        this.muteState = muteState;
        this.speakerState = speakerState;
        this.friendState = friendState;
    }

}
