// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound, mNeedsMusic;

    public boolean needsSound() { return mNeedsSound; }
    public AudioOptions setNeedsSound(boolean pNeedsSound) { mNeedsSound = pNeedsSound; return this; }
    public boolean needsMusic() { return mNeedsMusic; }
    public AudioOptions setNeedsMusic(boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; return this; }
}
