/*
 * Holds the settings for a particle rain effect: the image, whether that image is drawn as a star
 * or a drop, and a fixed square frame size. Setting the image also picks the particle type, so a
 * type set through setParticleType lasts only until the next setParticleImage call.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonElement;

public class RainData implements IBaseData {
	public static String RAIN_TYPE_DROP = "type";
	public static String RAIN_TYPE_STAR = "star";
	public static String RAIN_TYPE_COIN = "coin";

	public static float DEFAULT_PARTICLE_WIDTH = 64;

	private String _particleImage;
	/**
	 * Drop is the type until an image is set.
	 */
	private String _particleType = RAIN_TYPE_DROP;

	/**
	 * Width and height both return the shared 64 constant, so frames are square whatever the
	 * image.
	 */
	public float getFrameW() {
		return DEFAULT_PARTICLE_WIDTH;
	}

	public float getFrameH() {
		return DEFAULT_PARTICLE_WIDTH;
	}

	/**
	 * Prefixes the image name, e.g. "rain.png" gives "effect_rain.png"; before any image is set
	 * the result is "effect_null".
	 */
	public String getKey() {
		return "effect_" + _particleImage;
	}

	public String getParticleImage() {
		return _particleImage;
	}

	public void setParticleImage(String pImage) {
		_particleImage = pImage;
		// pImage must not be null, since equals is called on it; the four names listed here select
		// star, and any other name resets the type to drop.
		if(pImage.equals("dongtu-0101dg.png") || pImage.equals("dongtu-0102dg.png") || pImage.equals("starglow.png") || pImage.equals("starwhite.png")) {
			_particleType = RAIN_TYPE_STAR;
		} else {
			_particleType = RAIN_TYPE_DROP;
		}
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
}
