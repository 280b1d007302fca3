/*
 * Serializes a background resource in one of two forms, chosen by the red color-matrix value. A
 * value of -1 marks an image background, written as the base resource fields plus a camera flag.
 * Any other value marks a plain color background, written only as the type and three color-matrix
 * numbers. Parsing picks the form by whether "fullpath" is present, and for images resets the
 * color matrix to -1, so a parsed background serializes back in the same form.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;

public class BgData extends ResData {
	private String _path;
	private Boolean _isCamera = false;
	
	public BgData() {
		super(ResData.RES_TYPE_BG);
	}
	
	public String getPath() {
		return _path;
	}
	
	public void setPath(String path) {
		_path = path;
	}
	
	public Boolean getIsCamera() {
		return _isCamera;
	}
	
	public void setIsCamera(Boolean isCamera) {
		_isCamera = isCamera;
	}
	
	/**
	 * Example: colormatrixR -1 with camera on and a path set gives the base fields, is_camera true
	 * and path; colormatrixR 0.5 gives only type and the three color values.
	 */
	public JsonElement toJSON(Size _blockBounds) {
		if (getColormatrixR() == -1) {
			JsonObject json = super.toJSON(_blockBounds).getAsJsonObject();
			json.addProperty("is_camera", _isCamera);
			// The path is written only for camera backgrounds, so a path set on a non-camera
			// background is dropped from the output.
			if (_path != null && _isCamera == true) {
				json.addProperty("path", _path);
			}
			return json;
		} else {
			JsonObject json = new JsonObject();
			json.addProperty("type", ResData.RES_TYPE_BG);
			json.addProperty("colormatrix_r", getColormatrixR());
			json.addProperty("colormatrix_g", getColormatrixG());
			json.addProperty("colormatrix_b", getColormatrixB());
			return json;
		}
	}
	
	public void fromJSON(JsonObject json) {
		if (json.get("fullpath") != null) {
			CreateUtils.trace(this, "fromJSON() bg " + json);
			super.fromJSON(json);
			// Setting -1 here is what makes toJSON write this background back in image form.
			setColormatrixR(-1);
			setColormatrixG(-1);
			setColormatrixB(-1);
			
			// Image JSON must carry is_camera, because the value is read without a presence check.
			setIsCamera(json.get("is_camera").getAsBoolean());
			if (json.get("path") != null && _isCamera == true) {
				setPath(json.get("path").getAsString());
			}
		} else {
			CreateUtils.trace(this, "fromJSON() color " + json);
			setColormatrixR(json.get("colormatrix_r").getAsFloat());
			setColormatrixG(json.get("colormatrix_g").getAsFloat());
			setColormatrixB(json.get("colormatrix_b").getAsFloat());
		}
	}
	
	public BgData clone() {
		BgData cloned = new BgData();
		cloned.applyFromResData(this);
        cloned.setIsCamera(getIsCamera());
        cloned.setPath(getPath());
		return cloned;
	}
	
	public static BgData fromJSON(JsonElement json) {
		JsonObject obj = json.getAsJsonObject();
		
		BgData bgData = new BgData();
		bgData.fromJSON(obj);
		
		return bgData;
	}
}
