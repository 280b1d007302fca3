// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource implements ITextureAtlasSource {
    protected int mTextureX, mTextureY, mTextureWidth, mTextureHeight;

    protected BaseTextureAtlasSource(int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) {
        mTextureX = pTextureX; mTextureY = pTextureY; mTextureWidth = pTextureWidth; mTextureHeight = pTextureHeight;
    }

    @Override public int getTextureX() { return mTextureX; }
    @Override public int getTextureY() { return mTextureY; }
    @Override public void setTextureX(int pTextureX) { mTextureX = pTextureX; }
    @Override public void setTextureY(int pTextureY) { mTextureY = pTextureY; }
    @Override public int getTextureWidth() { return mTextureWidth; }
    @Override public int getTextureHeight() { return mTextureHeight; }
    @Override public String toString() { return getClass().getSimpleName() + "(" + mTextureX + "/" + mTextureY + " " + mTextureWidth + "x" + mTextureHeight + ")"; }
}
