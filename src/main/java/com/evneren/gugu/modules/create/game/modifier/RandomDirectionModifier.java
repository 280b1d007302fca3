/*
 * Moves each particle by a fixed step on every update, along a heading picked at random when the
 * particle is initialized. The heading is stored per particle in a map, so onInitializeParticle
 * must run for a particle before onUpdateParticle reads it.
 */
package com.evneren.gugu.modules.create.game.modifier;

import java.util.HashMap;
import java.util.Random;

import org.andengine.entity.particle.Particle;
import org.andengine.entity.particle.modifier.IParticleModifier;

/**
 * Custom modifier that get random direction when initialize each particles.
 */
public class RandomDirectionModifier implements IParticleModifier {

    private HashMap<Particle, Double> directions;
    private float acceleration;
    private Random random;

    public RandomDirectionModifier(float acceleration) {
        this.acceleration = acceleration;
        directions = new HashMap<Particle, Double>();
        random = new Random();
    }

    @Override
    public void onUpdateParticle(Particle particle) {
        float ax = particle.getEntity().getX();
        float ay = particle.getEntity().getY();
        // Unboxing to double throws if this particle was never initialized, because the map then
        // returns null.
        double angle = directions.get(particle);

        // The step length is the acceleration on each update. For example, acceleration 2 and
        // angle 0 move the entity 2 along x and 0 along y, since cos 0 = 1 and sin 0 = 0.
        float dx = acceleration * (float) Math.cos(angle);
        float dy = acceleration * (float) Math.sin(angle);
        particle.getEntity().setPosition(ax + dx, ay + dy);
    }

    @Override
    public void onInitializeParticle(Particle particle) {
        // A value in [0, 360) is stored, and Math.cos and Math.sin later read it unchanged.
        float randomAngle = random.nextFloat() * 360;
        directions.put(particle, (double) randomAngle);
    }
}
