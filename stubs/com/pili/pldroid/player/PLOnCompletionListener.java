// Stand-in for the Pili player's PLOnCompletionListener (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
