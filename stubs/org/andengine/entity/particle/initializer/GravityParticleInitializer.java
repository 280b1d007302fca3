// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.initializer;

import android.hardware.SensorManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

/** Earth gravity pulling down (negative y, as the scene is y-up). */
public class GravityParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
    @Override public void onInitializeParticle(Particle<T> pParticle) { pParticle.setAcceleration(0, -SensorManager.GRAVITY_EARTH); }
}
