// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio;

/** Playback state only; no audio is played. */
public abstract class BaseAudioEntity {
    protected float mVolume = 1;
    protected boolean mLooping, mPlaying, mReleased;

    public void play() { assertNotReleased(); mPlaying = true; }
    public void stop() { mPlaying = false; }
    public void pause() { mPlaying = false; }
    public void resume() { assertNotReleased(); mPlaying = true; }
    public boolean isPlaying() { return mPlaying; }
    public boolean isLooping() { return mLooping; }
    public void setLooping(boolean pLooping) { mLooping = pLooping; }
    public float getVolume() { return mVolume; }
    public void setVolume(float pVolume) { mVolume = pVolume; }
    public boolean isReleased() { return mReleased; }
    public void release() { mPlaying = false; mReleased = true; }

    /**
     * A released entity throws IllegalStateException here, where AndEngine throws its
     * MusicReleasedException or SoundReleasedException.
     */
    protected void assertNotReleased() { if (mReleased) throw new IllegalStateException(getClass().getSimpleName() + " already released!"); }
}
