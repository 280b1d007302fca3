// Stand-in for the Pili player's PLOnInfoListener (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    void onInfo(int what, int extra);
}
