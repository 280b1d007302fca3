// Stand-in for the Pili player's PlayerState (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR, DESTROYED
}
