// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the set of loaded textures; no GPU memory is involved. */
public class TextureManager {
    private final Set<ITexture> mTexturesLoaded = new LinkedHashSet<ITexture>();

    public synchronized boolean hasBeenLoaded(ITexture pTexture) { return mTexturesLoaded.contains(pTexture); }
    public synchronized boolean loadTexture(ITexture pTexture) { return mTexturesLoaded.add(pTexture); }
    public synchronized boolean unloadTexture(ITexture pTexture) { return mTexturesLoaded.remove(pTexture); }
    public synchronized int getTexturesLoadedCount() { return mTexturesLoaded.size(); }
    public synchronized void onDestroy() { mTexturesLoaded.clear(); }
}
