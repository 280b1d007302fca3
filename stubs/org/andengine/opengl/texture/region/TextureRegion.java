// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
    protected final ITexture mTexture;
    protected float mTextureX, mTextureY, mTextureWidth, mTextureHeight;

    public TextureRegion(ITexture pTexture, float pTextureX, float pTextureY, float pTextureWidth, float pTextureHeight) {
        mTexture = pTexture;
        mTextureX = pTextureX; mTextureY = pTextureY; mTextureWidth = pTextureWidth; mTextureHeight = pTextureHeight;
    }

    @Override public ITexture getTexture() { return mTexture; }
    @Override public float getTextureX() { return mTextureX; }
    @Override public float getTextureY() { return mTextureY; }
    @Override public float getWidth() { return mTextureWidth; }
    @Override public float getHeight() { return mTextureHeight; }
    /**
     * Only stores the values in this stub; AndEngine's TextureRegion also recomputes its UV
     * coordinates whenever position or size is set.
     */
    @Override public void setTexturePosition(float pTextureX, float pTextureY) { mTextureX = pTextureX; mTextureY = pTextureY; }
    @Override public void setTextureSize(float pTextureWidth, float pTextureHeight) { mTextureWidth = pTextureWidth; mTextureHeight = pTextureHeight; }
    @Override public TextureRegion deepCopy() { return new TextureRegion(mTexture, mTextureX, mTextureY, mTextureWidth, mTextureHeight); }
}
