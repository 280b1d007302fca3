/*
 * Stores an entity resource flagged as cloud-hosted, together with its cloud id. Serializing adds
 * is_cloud and cloud_id to the base fields. Parsing reads the base fields and the id, then forces
 * the cloud flag on whatever the JSON says.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;

public class CloudResData extends ResData {
	private int _cloudId;
	
	public CloudResData() {
		super(ResData.RES_TYPE_ENTITY);
		setIsCloud(true);
	}
	
	public int getCloudId() {
		return _cloudId;
	}
	
	public void setCloudId(int cloudId) {
		_cloudId = cloudId;
	}
	
	public JsonElement toJSON(Size _blockBounds) {
		JsonObject json = super.toJSON(_blockBounds).getAsJsonObject();
		json.addProperty("is_cloud", _isCloud);
		json.addProperty("cloud_id", _cloudId);
		
		return json;
	}
	
	public void fromJSON(JsonObject json) {
		super.fromJSON(json);
		// cloud_id must be present, because it is read without a presence check.
		setCloudId(json.get("cloud_id").getAsInt());
		setIsCloud(true);
	}
	
	public CloudResData clone() {
		CloudResData cloned = new CloudResData();
		cloned.applyFromResData(this);
		cloned.setIsCloud(getIsCloud());
		cloned.setCloudId(getCloudId());
		return cloned;
	}
	
	public static CloudResData fromJSON(JsonElement json) {
		JsonObject obj = json.getAsJsonObject();
		
		CloudResData cloudData = new CloudResData();
		cloudData.fromJSON(obj);
		
		return cloudData;
	}
}
