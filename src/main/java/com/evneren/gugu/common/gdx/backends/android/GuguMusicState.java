/*
 * A plain holder for a music's key, its looping flag, its position and one of the three STATE
 * constants; it has no behaviour of its own.
 */
package com.evneren.gugu.common.gdx.backends.android;

public class GuguMusicState {

    /**
     * 播放/运行
     */
    public static final int STATE_PLAY = 0;
    /**
     * 暂停
     */
    public static final int STATE_PAUSE = 1;
    /**
     * 停止
     */
    public static final int STATE_STOP = 2;

    public String musicKey;
    public boolean isLoop;
    public float position;
    public int state;
}
