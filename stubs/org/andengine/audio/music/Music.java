// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity {
    private final MusicManager mMusicManager;
    private int mPosition;

    Music(MusicManager pMusicManager) { mMusicManager = pMusicManager; }

    public MusicManager getMusicManager() { return mMusicManager; }
    public void seekTo(int pMilliseconds) { mPosition = pMilliseconds; }
    /**
     * Unlike AndEngine's Music, the position never advances during play.
     */
    public int getCurrentPosition() { return mPosition; }
    @Override public void stop() { super.stop(); mPosition = 0; }
    @Override public void release() { super.release(); mMusicManager.remove(this); }
}
