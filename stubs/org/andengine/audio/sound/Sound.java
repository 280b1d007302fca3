// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

public class Sound extends BaseAudioEntity {
    private final SoundManager mSoundManager;
    private float mRate = 1;

    Sound(SoundManager pSoundManager) { mSoundManager = pSoundManager; }

    public SoundManager getSoundManager() { return mSoundManager; }
    public float getRate() { return mRate; }
    public void setRate(float pRate) { mRate = pRate; }
    /** A sound effect is fire-and-forget: it only counts as playing while looping. */
    @Override public void play() { super.play(); mPlaying = mLooping; }
    @Override public void release() { super.release(); mSoundManager.remove(this); }
}
