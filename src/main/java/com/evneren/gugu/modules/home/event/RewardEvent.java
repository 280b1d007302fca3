/*
 * Event holding an int type code; two constants name the home square tab values.
 */
package com.evneren.gugu.modules.home.event;

public class RewardEvent {

    public static final int TYPE_HOME_SQUARE_TAB = 1;
    public static final int TYPE_HOME_SQUARE_TAB_REWARD_TAB = 2;

    public int type;

    public RewardEvent(int type) {
        this.type = type;
    }
}
