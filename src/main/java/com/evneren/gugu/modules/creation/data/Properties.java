/*
 * Holds the transform of one creation entity and lets it be duplicated. copy builds a fresh
 * instance and fills it through copyFrom, which lists every field, so a new field must be added
 * there or copies will drop it.
 */
package com.evneren.gugu.modules.creation.data;

import java.io.Serializable;

/**
 * The transform of a creation entity: size, rotation, scale and flip. A new one is unscaled and
 * not flipped.
 */
public class Properties implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private float width;
	private float height;
	private float rotation;
	/**
	 * Both scales start at 1, so an entity whose scale is never set is drawn at its own width and
	 * height.
	 */
	private float scaleX = 1f;
	private float scaleY = 1f;
	/**
	 * Only MetaData.Flip values belong here; a new instance starts as MetaData.FLIP_FALSE.
	 */
	@MetaData.Flip
	private int flipped = MetaData.FLIP_FALSE;

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Sets both scales at once.
	 */
	public void setScale(float scale) {
		this.scaleX = scale;
		this.scaleY = scale;
	}

	public int getFlipped() {
		return flipped;
	}

	public void setFlipped(@MetaData.Flip int flipped) {
		this.flipped = flipped;
	}

	/**
	 * The new object shares nothing with this one, because every field is a primitive. Later edits
	 * to either object do not affect the other.
	 */
	public Properties copy() {
		Properties properties = new Properties();
		properties.copyFrom(this);
		return properties;
	}

	/**
	 * A null source leaves this object unchanged. Otherwise all six fields are overwritten,
	 * including scaleX and scaleY, which setScale would otherwise keep equal.
	 */
	public void copyFrom(Properties source) {
		if (source != null) {
			width = source.width;
			height = source.height;
			rotation = source.rotation;
			scaleX = source.scaleX;
			scaleY = source.scaleY;
			flipped = source.flipped;
		}
	}
}
