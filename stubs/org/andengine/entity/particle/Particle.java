// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle;

import org.andengine.entity.IEntity;

/** One live entity of a particle system with its age, expiry and simple motion. */
public class Particle<T extends IEntity> {
    public static final float EXPIRETIME_NEVER = -1;

    private T mEntity;
    private float mLifeTime;
    private float mExpireTime = EXPIRETIME_NEVER;
    private boolean mExpired;
    private float mVelocityX, mVelocityY, mAccelerationX, mAccelerationY;

    public T getEntity() { return mEntity; }
    public void setEntity(T pEntity) { mEntity = pEntity; }
    public float getLifeTime() { return mLifeTime; }
    public float getExpireTime() { return mExpireTime; }
    public void setExpireTime(float pExpireTime) { mExpireTime = pExpireTime; }
    public boolean isExpired() { return mExpired; }
    public void setExpired(boolean pExpired) { mExpired = pExpired; }
    /**
     * AndEngine moves a particle through its PhysicsHandler; here velocity and acceleration are
     * plain fields.
     */
    public void setVelocity(float pVelocityX, float pVelocityY) { mVelocityX = pVelocityX; mVelocityY = pVelocityY; }
    public void setAcceleration(float pAccelerationX, float pAccelerationY) { mAccelerationX = pAccelerationX; mAccelerationY = pAccelerationY; }

    public void onUpdate(float pSecondsElapsed) {
        if (mExpired) return;
        if (mExpireTime != EXPIRETIME_NEVER && mLifeTime + pSecondsElapsed >= mExpireTime) {
            pSecondsElapsed = mExpireTime - mLifeTime;
            mExpired = true;
        }
        mLifeTime += pSecondsElapsed;
        mVelocityX += mAccelerationX * pSecondsElapsed;
        mVelocityY += mAccelerationY * pSecondsElapsed;
        if (mVelocityX != 0 || mVelocityY != 0) mEntity.setPosition(mEntity.getX() + mVelocityX * pSecondsElapsed, mEntity.getY() + mVelocityY * pSecondsElapsed);
        mEntity.onUpdate(pSecondsElapsed);
    }

    /**
     * The entity is left as it is, whereas AndEngine's Particle.reset also resets the entity.
     */
    public void reset() {
        mLifeTime = 0; mExpireTime = EXPIRETIME_NEVER; mExpired = false;
        mVelocityX = 0; mVelocityY = 0; mAccelerationX = 0; mAccelerationY = 0;
    }
}
