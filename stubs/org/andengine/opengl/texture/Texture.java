// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
    protected final TextureManager mTextureManager;
    protected final TextureOptions mTextureOptions;

    protected Texture(TextureManager pTextureManager, TextureOptions pTextureOptions) {
        mTextureManager = pTextureManager;
        mTextureOptions = pTextureOptions == null ? TextureOptions.DEFAULT : pTextureOptions;
    }

    @Override public TextureOptions getTextureOptions() { return mTextureOptions; }
    /**
     * True as soon as the manager holds this texture, whereas in AndEngine load() only queues the
     * texture and it counts as loaded once it has been uploaded on the GL thread.
     */
    @Override public boolean isLoadedToHardware() { return mTextureManager != null && mTextureManager.hasBeenLoaded(this); }
    @Override public void load() { if (mTextureManager != null) mTextureManager.loadTexture(this); }
    @Override public void unload() { if (mTextureManager != null) mTextureManager.unloadTexture(this); }
}
