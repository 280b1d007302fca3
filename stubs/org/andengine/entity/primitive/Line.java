// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A segment from (x, y) to (x2, y2) in parent coordinates. */
public class Line extends Shape {
    public static final float LINE_WIDTH_DEFAULT = 1;
    protected float mX2, mY2, mLineWidth;

    public Line(float pX1, float pY1, float pX2, float pY2, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX1, pY1, pX2, pY2, LINE_WIDTH_DEFAULT, pVertexBufferObjectManager);
    }

    public Line(float pX1, float pY1, float pX2, float pY2, float pLineWidth, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX1, pY1, 0, 0, pVertexBufferObjectManager);
        mX2 = pX2; mY2 = pY2; mLineWidth = pLineWidth;
        setAnchorCenter(0, 0);
        updateSize();
    }

    private void updateSize() { mWidth = Math.abs(mX2 - mX); mHeight = Math.abs(mY2 - mY); }
    public float getX1() { return mX; }
    public float getY1() { return mY; }
    public float getX2() { return mX2; }
    public float getY2() { return mY2; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float pLineWidth) { mLineWidth = pLineWidth; }
    public void setX2(float pX2) { mX2 = pX2; updateSize(); }
    public void setY2(float pY2) { mY2 = pY2; updateSize(); }

    @Override public void setPosition(float pX, float pY) {
        float dx = pX - mX, dy = pY - mY;
        setPosition(pX, pY, mX2 + dx, mY2 + dy);
    }

    public void setPosition(float pX1, float pY1, float pX2, float pY2) {
        mX = pX1; mY = pY1; mX2 = pX2; mY2 = pY2;
        updateSize();
    }

    /**
     * Always answers false in this stub, so a Line registered as a touch area never gets touches;
     * AndEngine's Line does not do this check and throws MethodNotFoundException instead.
     */
    @Override public boolean contains(float pX, float pY) { return false; }
}
