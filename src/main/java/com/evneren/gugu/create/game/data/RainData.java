/*
 * Describes a falling-particle effect. Setting the particle image picks a particle type; the type
 * then decides spawn frequency, while the image decides frame size and cache key. setParticleType
 * can override the derived type afterwards.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;

public class RainData implements IBaseData {
	public static String RAIN_TYPE_DROP = "type";
	public static String RAIN_TYPE_RAIN = "rain";
	public static String RAIN_TYPE_SNOW = "snow";
	public static String RAIN_TYPE_STAR = "star";
	public static String RAIN_TYPE_BUBBLE = "bubble";
	public static String RAIN_TYPE_BALL = "ball";
	public static String RAIN_TYPE_COIN = "coin";
	public static String RAIN_TYPE_FIRE = "fire";
	public static String RAIN_TYPE_VERTICAL = "vertical";
	/**
	 * Frame height for all particles and frame width for non-fireball ones.
	 */
	public static float DEFAULT_PARTICLE_WIDTH = 64f;
	
	private String _particleImage;
	
	/**
	 * Default type until an image or explicit type is set.
	 */
	private String _particleType = RAIN_TYPE_DROP;
	public RainData() {
		
	}
	
	public boolean isFireball() {
		return _particleImage.equals("dongtu-0202dg.png") || _particleImage.equals("fireball.png");
	}
	
	public float getFrameW() {
		// Fireball images use a 132-wide frame, so their frames are not square.
		return isFireball() ? 132 : DEFAULT_PARTICLE_WIDTH;
	}
	
	public float getFrameH() {
		return DEFAULT_PARTICLE_WIDTH;
	}
	
	public String getKey() {
		// For example, image "snow.png" gives key "effect_snow.png".
		return "effect_" + _particleImage;
	}
	
	public String getParticleImage() {
		return _particleImage;
	}
	
	public void setParticleImage(String pImage) {
		// The field is assigned before matching because the isFireball branch reads _particleImage
		// rather than pImage.
		_particleImage = pImage;
		// The first matching branch wins; coin and vertical are never derived here and can only
		// come from setParticleType.
		if (pImage.equals("dongtu-0201dg.png") || pImage.equals("rain.png"))
			_particleType = RAIN_TYPE_RAIN;
		else if (pImage.equals("dongtu-0203dg.png") || pImage.equals("snow.png"))
			_particleType = RAIN_TYPE_SNOW;
		else if (pImage.equals("dongtu-0101dg.png") || pImage.equals("dongtu-0102dg.png") || pImage.equals("starglow.png") || pImage.equals("starwhite.png"))
			_particleType = RAIN_TYPE_STAR;
		else if (isFireball())
			_particleType = RAIN_TYPE_FIRE;
		else if (pImage.equals("dongtu-0103dg.png") || pImage.equals("dongtu-0104dg.png") || pImage.equals("bubble.png") || pImage.equals("bubbleyellow.png"))
			_particleType = RAIN_TYPE_BUBBLE;
		else if (pImage.equals("dongtu-0404dg.png") || pImage.equals("dongtu-0403dg.png") || pImage.equals("dongtu-0402dg.png"))
			_particleType = RAIN_TYPE_BALL;
		else
			_particleType = RAIN_TYPE_DROP;
	}
	
	public String getParticleType() {
		return _particleType;
	}
	
	public void setParticleType(String pType) {
		_particleType = pType;
	}
	
	public static RainData fromJSON(JsonElement element) {
		return null;
	}
	public JsonElement toJSON() {
		return null;
	}
	
	public static RainData dummyData() {
		RainData data = new RainData();
		data.setParticleImage("");
		data.setParticleType("");
		return data;
	}

	/**
	 * Maps the type to a frequency value. For example, snow.png sets type snow, giving 10;
	 * vertical or any unlisted type returns -1.
	 */
	public int getFrequency() {
		int frequency = -1;
		if (_particleType.equals(RAIN_TYPE_RAIN))
			frequency = 1;
		else if (_particleType.equals(RAIN_TYPE_SNOW))
			frequency = 10;
		else if (_particleType.equals(RAIN_TYPE_FIRE))
			frequency = 6;
		else if (_particleType.equals(RAIN_TYPE_STAR))
			frequency = 10;
		else if (_particleType.equals(RAIN_TYPE_BUBBLE))
			frequency = 10;
		else if (_particleType.equals(RAIN_TYPE_DROP))
			frequency = 6;
		else if (_particleType.equals(RAIN_TYPE_BALL))
			frequency = 6;
		else if (_particleType.equals(RAIN_TYPE_COIN))
			frequency = 6;
		return frequency;
	}
}
