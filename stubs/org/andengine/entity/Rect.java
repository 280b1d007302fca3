// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity;

/** Plain rectangle (position and size) used as a clipping mask and as a layout area. */
public class Rect {
    private float mX, mY, mWidth, mHeight;

    public Rect(float pX, float pY, float pWidth, float pHeight) { mX = pX; mY = pY; mWidth = pWidth; mHeight = pHeight; }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public float getWidth() { return mWidth; }
    public float getHeight() { return mHeight; }
    public void setX(float pX) { mX = pX; }
    public void setY(float pY) { mY = pY; }
    public void setWidth(float pWidth) { mWidth = pWidth; }
    public void setHeight(float pHeight) { mHeight = pHeight; }
    @Override public String toString() { return "Rect[" + mX + ", " + mY + ", " + mWidth + ", " + mHeight + "]"; }
}
