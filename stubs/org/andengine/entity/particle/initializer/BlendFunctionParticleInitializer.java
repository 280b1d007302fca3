// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;
import org.andengine.entity.shape.Shape;

public class BlendFunctionParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
    private final int mSource, mDestination;

    public BlendFunctionParticleInitializer(int pBlendFunctionSource, int pBlendFunctionDestination) { mSource = pBlendFunctionSource; mDestination = pBlendFunctionDestination; }

    @Override public void onInitializeParticle(Particle<T> pParticle) {
        if (pParticle.getEntity() instanceof Shape) ((Shape) pParticle.getEntity()).setBlendFunction(mSource, mDestination);
    }
}
