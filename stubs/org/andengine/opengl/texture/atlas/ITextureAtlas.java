// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.source.ITextureAtlasSource;

public interface ITextureAtlas<T extends ITextureAtlasSource> extends ITexture {
    void addTextureAtlasSource(T pTextureAtlasSource, int pTextureX, int pTextureY);
    void removeTextureAtlasSource(T pTextureAtlasSource, int pTextureX, int pTextureY);
    void clearTextureAtlasSources();
    ITextureAtlasStateListener<T> getTextureAtlasStateListener();
    void setTextureAtlasStateListener(ITextureAtlasStateListener<T> pTextureAtlasStateListener);

    interface ITextureAtlasStateListener<T extends ITextureAtlasSource> {
        void onLoadedToHardware(ITexture pTexture);
        void onUnloadedFromHardware(ITexture pTexture);
        void onTextureAtlasSourceLoaded(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource);
        void onTextureAtlasSourceLoadExeption(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource, Throwable pThrowable);

        class TextureAtlasStateAdapter<T extends ITextureAtlasSource> implements ITextureAtlasStateListener<T> {
            @Override public void onLoadedToHardware(ITexture pTexture) { }
            @Override public void onUnloadedFromHardware(ITexture pTexture) { }
            @Override public void onTextureAtlasSourceLoaded(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource) { }
            @Override public void onTextureAtlasSourceLoadExeption(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource, Throwable pThrowable) { }
        }
    }
}
