// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.sprite;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Shape {
    protected final ITextureRegion mTextureRegion;
    protected boolean mFlippedHorizontal, mFlippedVertical;

    public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * AndEngine's Sprite enables blending and picks a blend function from the texture's
     * premultiplied-alpha option; this stub leaves blending off and keeps Shape's defaults.
     */
    public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        mTextureRegion = pTextureRegion;
    }

    public ITextureRegion getTextureRegion() { return mTextureRegion; }
    public boolean isFlippedHorizontal() { return mFlippedHorizontal; }
    public void setFlippedHorizontal(boolean pFlippedHorizontal) { mFlippedHorizontal = pFlippedHorizontal; }
    public boolean isFlippedVertical() { return mFlippedVertical; }
    public void setFlippedVertical(boolean pFlippedVertical) { mFlippedVertical = pFlippedVertical; }
    public void setFlipped(boolean pFlippedHorizontal, boolean pFlippedVertical) { mFlippedHorizontal = pFlippedHorizontal; mFlippedVertical = pFlippedVertical; }
}
