// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.camera;

public class Camera {
    private float mXMin, mXMax, mYMin, mYMax;

    public Camera(float pX, float pY, float pWidth, float pHeight) { set(pX, pY, pX + pWidth, pY + pHeight); }

    public void set(float pXMin, float pYMin, float pXMax, float pYMax) { mXMin = pXMin; mYMin = pYMin; mXMax = pXMax; mYMax = pYMax; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public float getWidth() { return mXMax - mXMin; }
    public float getHeight() { return mYMax - mYMin; }
    public float getCenterX() { return (mXMin + mXMax) * 0.5f; }
    public float getCenterY() { return (mYMin + mYMax) * 0.5f; }
    public void setCenter(float pCenterX, float pCenterY) {
        float dx = pCenterX - getCenterX(), dy = pCenterY - getCenterY();
        set(mXMin + dx, mYMin + dy, mXMax + dx, mYMax + dy);
    }
    /**
     * Does nothing in this stub, while AndEngine's camera updates its HUD and any chase entity
     * here.
     */
    public void onUpdate(float pSecondsElapsed) { }
}
