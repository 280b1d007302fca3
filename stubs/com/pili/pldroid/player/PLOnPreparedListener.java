// Stand-in for the Pili player's PLOnPreparedListener (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
