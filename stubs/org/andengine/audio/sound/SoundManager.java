// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.sound;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private final List<Sound> mSounds = new ArrayList<Sound>();
    private float mMasterVolume = 1;

    public synchronized void add(Sound pSound) { mSounds.add(pSound); }
    public synchronized boolean remove(Sound pSound) { return mSounds.remove(pSound); }
    public float getMasterVolume() { return mMasterVolume; }
    /**
     * Only stored; AndEngine also notifies each registered sound of the new master volume.
     */
    public void setMasterVolume(float pMasterVolume) { mMasterVolume = pMasterVolume; }
    public synchronized void releaseAll() { for (Sound s : new ArrayList<Sound>(mSounds)) s.release(); }
}
