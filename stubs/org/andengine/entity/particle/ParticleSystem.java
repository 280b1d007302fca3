// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;
import org.andengine.util.math.MathUtils;

/** Spawns entities at the emitter at a random rate within bounds, updates them and drops them when expired. */
public abstract class ParticleSystem<T extends IEntity> extends Entity {
    protected final IParticleEmitter mParticleEmitter;
    protected final float mRateMinimum, mRateMaximum;
    protected final int mParticlesMaximum;
    protected final List<Particle<T>> mParticles = new ArrayList<Particle<T>>();
    // Any entity type is accepted: each one only touches the particle's entity through IEntity/Shape.
    @SuppressWarnings("rawtypes") protected final List<IParticleInitializer> mParticleInitializers = new ArrayList<IParticleInitializer>();
    @SuppressWarnings("rawtypes") protected final List<IParticleModifier> mParticleModifiers = new ArrayList<IParticleModifier>();
    private boolean mParticlesSpawnEnabled = true;
    private float mParticlesDueToSpawn;
    private final float[] mPosition = new float[2];

    public ParticleSystem(IParticleEmitter pParticleEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum) {
        mParticleEmitter = pParticleEmitter;
        mRateMinimum = pRateMinimum;
        mRateMaximum = pRateMaximum;
        mParticlesMaximum = pParticlesMaximum;
    }

    protected abstract T createEntity(float pX, float pY);

    public IParticleEmitter getParticleEmitter() { return mParticleEmitter; }
    public boolean isParticlesSpawnEnabled() { return mParticlesSpawnEnabled; }
    public void setParticlesSpawnEnabled(boolean pEnabled) { mParticlesSpawnEnabled = pEnabled; }
    public int getParticleCount() { return mParticles.size(); }
    public void addParticleInitializer(IParticleInitializer<? extends IEntity> pInitializer) { mParticleInitializers.add(pInitializer); }
    public void removeParticleInitializer(IParticleInitializer<? extends IEntity> pInitializer) { mParticleInitializers.remove(pInitializer); }
    public void addParticleModifier(IParticleModifier<? extends IEntity> pModifier) { mParticleModifiers.add(pModifier); }
    public void removeParticleModifier(IParticleModifier<? extends IEntity> pModifier) { mParticleModifiers.remove(pModifier); }

    @SuppressWarnings("unchecked")
    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        mParticleEmitter.onUpdate(pSecondsElapsed);
        if (mParticlesSpawnEnabled) {
            mParticlesDueToSpawn += MathUtils.random(mRateMinimum, mRateMaximum) * pSecondsElapsed;
            int count = Math.min(mParticlesMaximum - mParticles.size(), (int) mParticlesDueToSpawn);
            // The whole integer part is dropped even when the maximum caps the count, so particles
            // blocked by the cap are not carried over; AndEngine subtracts only those actually
            // spawned. Example: 3.4 due with room for 1 spawns one here and keeps 0.4, where
            // AndEngine keeps 2.4.
            mParticlesDueToSpawn -= (int) mParticlesDueToSpawn;
            for (int i = 0; i < count; i++) spawnParticle();
        }
        for (int i = mParticles.size() - 1; i >= 0; i--) {
            Particle<T> p = mParticles.get(i);
            for (IParticleModifier m : mParticleModifiers) m.onUpdateParticle(p);
            p.onUpdate(pSecondsElapsed);
            if (p.isExpired()) {
                // Expired particles are thrown away and each spawn builds a new entity, where
                // AndEngine keeps a fixed pool of particles and reuses them.
                mParticles.remove(i);
                p.getEntity().detachSelf();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void spawnParticle() {
        mParticleEmitter.getPositionOffset(mPosition);
        Particle<T> p = new Particle<T>();
        p.setEntity(createEntity(mPosition[0], mPosition[1]));
        attachChild(p.getEntity());
        mParticles.add(p);
        for (IParticleInitializer in : mParticleInitializers) in.onInitializeParticle(p);
        for (IParticleModifier m : mParticleModifiers) m.onInitializeParticle(p);
    }

    @Override public void reset() {
        super.reset();
        for (Particle<T> p : mParticles) p.getEntity().detachSelf();
        mParticles.clear();
        mParticlesDueToSpawn = 0;
    }
}
