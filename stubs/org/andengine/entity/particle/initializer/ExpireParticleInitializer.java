// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;
import org.andengine.util.math.MathUtils;

public class ExpireParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
    private final float mMin, mMax;

    public ExpireParticleInitializer(float pLifeTime) { this(pLifeTime, pLifeTime); }
    public ExpireParticleInitializer(float pMinLifeTime, float pMaxLifeTime) { mMin = pMinLifeTime; mMax = pMaxLifeTime; }

    @Override public void onInitializeParticle(Particle<T> pParticle) { pParticle.setExpireTime(MathUtils.random(mMin, mMax)); }
}
