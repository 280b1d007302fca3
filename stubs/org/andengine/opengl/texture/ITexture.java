// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture;

public interface ITexture {
    int getWidth();
    int getHeight();
    TextureOptions getTextureOptions();
    boolean isLoadedToHardware();
    void load();
    void unload();
}
