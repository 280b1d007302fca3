// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;
import org.andengine.util.math.MathUtils;

public class RotationParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
    private final float mMin, mMax;

    public RotationParticleInitializer(float pRotation) { this(pRotation, pRotation); }
    public RotationParticleInitializer(float pMinRotation, float pMaxRotation) { mMin = pMinRotation; mMax = pMaxRotation; }

    @Override public void onInitializeParticle(Particle<T> pParticle) { pParticle.getEntity().setRotation(MathUtils.random(mMin, mMax)); }
}
