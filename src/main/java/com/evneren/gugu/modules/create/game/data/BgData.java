/*
 * Holds a scene background that is either an image or a flat color, and converts it to and from
 * JSON. The red channel picks the form: fromJSON sets all three channels to -1 when the input has
 * a "fullpath" key, and toJSON then writes the superclass JSON plus the camera fields. Any other
 * red value gives a small color-only object. The static fromJSON makes a new instance and passes
 * the object to the instance method.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * Background entity. Data are stored in json.
 * 
 */
public class BgData extends ResData {

	private String _path;
	/**
	 * Defaults to false, so a new instance writes is_camera as false and leaves out path until a
	 * camera flag is set.
	 */
	private Boolean _isCamera = false;

	public BgData() {
		super("bg");
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}

	public boolean getIsCamera() {
		return _isCamera;
	}

	public void setIsCamera(Boolean isCamera) {
		this._isCamera = isCamera;
	}

	@Override
	public JsonElement toJSON(Size drawBounds) {
		JsonElement ret;
		// A red channel of -1 marks an image background, otherwise it is a plain color
		if (getColormatrixR() == -1) {
			JsonObject properties = super.toJSON(drawBounds).getAsJsonObject();
			properties.addProperty("is_camera", _isCamera);
			// The path is written only for camera backgrounds, so a non-camera image never writes
			// "path" even when _path holds a value.
			if ((_path != null) && (_isCamera == true)) {
				properties.addProperty("path", _path);
			}
			ret = properties;
		} else {
			JsonObject properties = new JsonObject();
			properties.addProperty("type", "bg");
			properties.addProperty("colormatrix_r", this.getColormatrixR());
			properties.addProperty("colormatrix_g", this.getColormatrixG());
			properties.addProperty("colormatrix_b", this.getColormatrixB());
			ret = properties;
		}
		return ret;
	}

	@Override
	public void fromJSON(JsonObject properties) {
		if (properties.get("fullpath") != null) {
			CreateUtils.trace(this, "fromJSON() bg " + properties);
			super.fromJSON(properties);
			// All three channels become -1 so that toJSON later takes the image branch. For
			// example, input with "fullpath" and "is_camera": false comes back out as superclass
			// JSON with is_camera false and no path.
			this.setColormatrixR(-1F);
			this.setColormatrixG(-1F);
			this.setColormatrixB(-1F);

			this.setIsCamera(properties.get("is_camera").getAsBoolean());
			if ((properties.get("path") != null) && (_isCamera == true)) {
				this.setPath(properties.get("path").getAsString());
			}
		} else {
			CreateUtils.trace(this, "fromJSON() color " + properties);
			// Without "fullpath" the three colormatrix keys must all be present; a red value such
			// as 0.5 makes toJSON pick the color-only form.
			this.setColormatrixR(properties.get("colormatrix_r").getAsFloat());
			this.setColormatrixG(properties.get("colormatrix_g").getAsFloat());
			this.setColormatrixB(properties.get("colormatrix_b").getAsFloat());
		}
	}

	@Override
	public BgData clone() {
		BgData clone = new BgData();
		clone.applyFromResData(this);
		clone.setIsCamera(this.getIsCamera());
		clone.setPath(this.getPath());
		return clone;
	}

	public static BgData fromJSON(JsonElement je) {
		JsonObject json = je.getAsJsonObject();
		BgData bgData = new BgData();
		bgData.fromJSON(json);
		return bgData;
	}

}
