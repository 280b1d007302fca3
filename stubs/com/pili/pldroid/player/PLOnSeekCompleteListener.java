// Stand-in for the Pili player's PLOnSeekCompleteListener (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
