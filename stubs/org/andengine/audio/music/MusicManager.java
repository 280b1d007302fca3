// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    private final List<Music> mMusics = new ArrayList<Music>();
    private float mMasterVolume = 1;

    public synchronized void add(Music pMusic) { mMusics.add(pMusic); }
    public synchronized boolean remove(Music pMusic) { return mMusics.remove(pMusic); }
    public float getMasterVolume() { return mMasterVolume; }
    /**
     * Only stored; AndEngine also notifies each registered music of the new master volume.
     */
    public void setMasterVolume(float pMasterVolume) { mMasterVolume = pMasterVolume; }
    public synchronized void releaseAll() { for (Music m : new ArrayList<Music>(mMusics)) m.release(); }
}
