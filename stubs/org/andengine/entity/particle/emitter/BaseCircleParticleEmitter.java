// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.emitter;

public abstract class BaseCircleParticleEmitter implements IParticleEmitter {
    protected float mCenterX, mCenterY, mRadiusX, mRadiusY;

    public BaseCircleParticleEmitter(float pCenterX, float pCenterY, float pRadius) { this(pCenterX, pCenterY, pRadius, pRadius); }
    public BaseCircleParticleEmitter(float pCenterX, float pCenterY, float pRadiusX, float pRadiusY) {
        mCenterX = pCenterX; mCenterY = pCenterY; mRadiusX = pRadiusX; mRadiusY = pRadiusY;
    }

    public float getCenterX() { return mCenterX; }
    public float getCenterY() { return mCenterY; }
    public void setCenterX(float pCenterX) { mCenterX = pCenterX; }
    public void setCenterY(float pCenterY) { mCenterY = pCenterY; }
    public void setCenter(float pCenterX, float pCenterY) { mCenterX = pCenterX; mCenterY = pCenterY; }
    public float getRadiusX() { return mRadiusX; }
    public float getRadiusY() { return mRadiusY; }
    public void setRadius(float pRadius) { mRadiusX = pRadius; mRadiusY = pRadius; }
    @Override public void onUpdate(float pSecondsElapsed) { }
    @Override public void reset() { }
}
