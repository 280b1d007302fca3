package com.evneren.gugu.modules.creation.data;

import java.io.Serializable;

/**
 * Where a creation entity sits: its position, its order among its siblings (z) and the layer it
 * belongs to (MetaData.LAYER_*).
 */
public class Origin implements Serializable {
	private static final long serialVersionUID = 1L;

	private float x;
	private float y;
	private int z;
	private int layer;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void copyFrom(Origin source) {
		if (source != null) {
			x = source.x;
			y = source.y;
			z = source.z;
			layer = source.layer;
		}
	}
}
