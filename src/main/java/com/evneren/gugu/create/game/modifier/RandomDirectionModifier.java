/*
 * Moves each particle by a fixed step every update, along a direction picked once at random when
 * the particle is initialized. The direction is kept per particle in a map that
 * onInitializeParticle fills and onUpdateParticle reads, so a particle must be initialized before
 * its first update.
 */
package com.evneren.gugu.create.game.modifier;

import java.util.HashMap;
import java.util.Random;

import org.andengine.entity.particle.Particle;
import org.andengine.entity.particle.modifier.IParticleModifier;

public class RandomDirectionModifier implements IParticleModifier{
	
	private float acceleration;
	private HashMap<Particle, Double> directions;
	private Random random;
	
	public RandomDirectionModifier(float acceleration) {
		this.acceleration = acceleration;
		
		directions = new HashMap<Particle, Double>();
		random = new Random();
	}

	@Override
	public void onUpdateParticle(Particle pParticle) {
		float oldX = pParticle.getEntity().getX();
		float oldY = pParticle.getEntity().getY();
		
		// The stored value goes straight into cos and sin, so each update moves the particle by a
		// step of length acceleration. For example, acceleration 2 with value 0 moves it 2 units
		// along x.
		double ang = directions.get(pParticle);
		
		float changeX = acceleration * (float) Math.cos(ang);
		float changeY = acceleration * (float) Math.sin(ang);
		pParticle.getEntity().setPosition(oldX + changeX, oldY + changeY);
		
	}

	@Override
	public void onInitializeParticle(Particle pParticle) {
		
		// A random float in [0, 360) becomes the particle's direction value for its whole life.
		float ang = random.nextFloat() * 360;
		
		directions.put(pParticle, (double) ang);
		
	}

}
