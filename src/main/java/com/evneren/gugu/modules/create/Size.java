/*
 * Holds a mutable float width and height. Each centre value is half of its dimension, so width 200
 * gives centre X 100, and centres follow later setter changes.
 */
package com.evneren.gugu.modules.create;

public class Size {
	private float _width = 0f;
	private float _height = 0f;
	
	public Size(float width, float height) {
		_width = width;
		_height = height;
	}
	
	public float getCenterX() {
		return _width * 0.5f;
	}
	
	public float getCenterY() {
		return _height * 0.5f;
	}
	
	public float getWidth() {
		return _width;
	}
	
	public float getHeight() {
		return _height;
	}
	
	public void setWidth(float value) {
		_width = value;
	}

	public void setHeight(float value) {
		_height = value;
	}
	
	public String toString() {
		return "Size " + _width + ", " + _height;
	}
}
