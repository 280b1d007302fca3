// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
    int getTileCount();
    int getCurrentTileIndex();
    void setCurrentTileIndex(int pCurrentTileIndex);
    void nextTile();
    ITextureRegion getTextureRegion(int pTileIndex);
    @Override ITiledTextureRegion deepCopy();
}
