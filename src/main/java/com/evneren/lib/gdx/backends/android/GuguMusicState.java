/*
 * Holds one music track's key, play, pause or stop state, loop flag and playback position.
 */
package com.evneren.lib.gdx.backends.android;

public class GuguMusicState {
    public final static int STATE_PLAY = 0;
    public final static int STATE_PAUSE = 1;
    public final static int STATE_STOP = 2;

    public String musicKey;
    public int state;
    public boolean isLoop;
    public float position;
}
