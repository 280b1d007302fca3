// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A grid of equal tiles; the size reported is that of the current tile. */
public class TiledTextureRegion implements ITiledTextureRegion {
    protected final ITexture mTexture;
    protected final ITextureRegion[] mTextureRegions;
    protected int mCurrentTileIndex;

    /**
     * No texture check here, unlike AndEngine, whose two-argument constructor checks that every
     * region uses pTexture.
     */
    public TiledTextureRegion(ITexture pTexture, ITextureRegion... pTextureRegions) {
        mTexture = pTexture;
        mTextureRegions = pTextureRegions;
    }

    public TiledTextureRegion(ITexture pTexture, boolean pPerformSameTextureSanityCheck, ITextureRegion... pTextureRegions) {
        this(pTexture, pTextureRegions);
        if (pPerformSameTextureSanityCheck)
            for (ITextureRegion r : pTextureRegions) if (r.getTexture() != pTexture) throw new IllegalArgumentException("The textures of all regions must be the same.");
    }

    public static TiledTextureRegion create(ITexture pTexture, int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight, int pTileColumns, int pTileRows) {
        int cols = Math.max(1, pTileColumns), rows = Math.max(1, pTileRows);
        float w = pTextureWidth / (float) cols, h = pTextureHeight / (float) rows;
        ITextureRegion[] regions = new ITextureRegion[cols * rows];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++) regions[r * cols + c] = new TextureRegion(pTexture, pTextureX + c * w, pTextureY + r * h, w, h);
        return new TiledTextureRegion(pTexture, regions);
    }

    private ITextureRegion current() { return mTextureRegions[mCurrentTileIndex]; }
    @Override public int getTileCount() { return mTextureRegions.length; }
    @Override public int getCurrentTileIndex() { return mCurrentTileIndex; }
    @Override public void setCurrentTileIndex(int pCurrentTileIndex) { mCurrentTileIndex = pCurrentTileIndex; }
    @Override public void nextTile() { mCurrentTileIndex = (mCurrentTileIndex + 1) % mTextureRegions.length; }
    @Override public ITextureRegion getTextureRegion(int pTileIndex) { return mTextureRegions[pTileIndex]; }
    @Override public ITexture getTexture() { return mTexture; }
    @Override public float getTextureX() { return current().getTextureX(); }
    @Override public float getTextureY() { return current().getTextureY(); }
    @Override public float getWidth() { return current().getWidth(); }
    @Override public float getHeight() { return current().getHeight(); }
    @Override public void setTexturePosition(float pTextureX, float pTextureY) { current().setTexturePosition(pTextureX, pTextureY); }
    @Override public void setTextureSize(float pTextureWidth, float pTextureHeight) { current().setTextureSize(pTextureWidth, pTextureHeight); }

    @Override public TiledTextureRegion deepCopy() {
        ITextureRegion[] copies = new ITextureRegion[mTextureRegions.length];
        for (int i = 0; i < copies.length; i++) copies[i] = mTextureRegions[i].deepCopy();
        TiledTextureRegion copy = new TiledTextureRegion(mTexture, copies);
        copy.mCurrentTileIndex = mCurrentTileIndex;
        return copy;
    }
}
