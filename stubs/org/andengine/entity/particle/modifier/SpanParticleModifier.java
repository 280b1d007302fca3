// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

/** Moves one value linearly from its start to its end while the particle's age runs from the start time to the end time. */
public abstract class SpanParticleModifier<T extends IEntity> implements IParticleModifier<T> {
    private final float mFromTime, mToTime, mFromValue, mToValue;

    protected SpanParticleModifier(float pFromTime, float pToTime, float pFromValue, float pToValue) {
        mFromTime = pFromTime; mToTime = pToTime; mFromValue = pFromValue; mToValue = pToValue;
    }

    protected abstract void onSetValue(T pEntity, float pValue);

    @Override public void onInitializeParticle(Particle<T> pParticle) { onSetValue(pParticle.getEntity(), mFromValue); }

    @Override public void onUpdateParticle(Particle<T> pParticle) {
        float t = pParticle.getLifeTime();
        if (t < mFromTime) return;
        float span = mToTime - mFromTime;
        float p = span <= 0 ? 1 : Math.min(1, (t - mFromTime) / span);
        onSetValue(pParticle.getEntity(), mFromValue + (mToValue - mFromValue) * p);
    }
}
