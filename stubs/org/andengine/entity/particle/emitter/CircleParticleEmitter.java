// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.emitter;

import org.andengine.util.math.MathUtils;

/** Spawns at a uniformly random point inside the ellipse. */
public class CircleParticleEmitter extends BaseCircleParticleEmitter {
    public CircleParticleEmitter(float pCenterX, float pCenterY, float pRadius) { super(pCenterX, pCenterY, pRadius); }
    public CircleParticleEmitter(float pCenterX, float pCenterY, float pRadiusX, float pRadiusY) { super(pCenterX, pCenterY, pRadiusX, pRadiusY); }

    @Override public void getPositionOffset(float[] pOffset) {
        double angle = MathUtils.RANDOM.nextFloat() * 2 * Math.PI;
        float r = (float) Math.sqrt(MathUtils.RANDOM.nextFloat());
        pOffset[0] = mCenterX + (float) Math.cos(angle) * mRadiusX * r;
        pOffset[1] = mCenterY + (float) Math.sin(angle) * mRadiusY * r;
    }
}
