/*
 * Models a group entity that owns a list of child resource entries and writes them as a "children"
 * array inside its own JSON. Cloning copies each child through the child's own clone. offsetBack
 * adjusts the group against the given bounds but passes null to each child. The static fromJSON
 * builds the children through ResData.fromJSON before reading the group's own fields.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.modules.create.Size;

import java.util.ArrayList;

/**
 * Group bean.
 *
 */
public class GroupData extends ResData implements IBaseData {

	private ArrayList<ResData> _entitiesData;

	public GroupData(ArrayList<ResData> entitiesData) {
		super("group");
		this._entitiesData = entitiesData;
	}

	public ArrayList<ResData> getEntitiesData() {
		return _entitiesData;
	}

	/**
	 * Returns a new list of per-child copies, so the clone shares no child instances; an empty
	 * group yields an empty list.
	 */
	public ArrayList<ResData> cloneData() {
		ArrayList<ResData> entities = new ArrayList<ResData>();

		// Clone each child
		for (int i = 0; i < this._entitiesData.size(); i++) {
			entities.add(_entitiesData.get(i).clone());
		}

		return entities;
	}

	@Override
	public JsonElement toJSON(Size drawBounds) {
		JsonObject properties = super.toJSON(drawBounds).getAsJsonObject();

		JsonArray children = new JsonArray();

		// Children are serialized without bounds
		for (ResData res : _entitiesData) {
			children.add(res.toJSON(null));
		}
		properties.add("children", children);

		return properties;
	}

	@Override
	public void fromJSON(JsonObject properties) {
		super.fromJSON(properties);
	}

	@Override
	public void offsetBack(Size drawBounds) {
		super.offsetBack(drawBounds);

		for (ResData resData : _entitiesData) {
			// Children get null bounds, as in toJSON, so only the group itself is adjusted against
			// the given size.
			resData.offsetBack(null);
		}
	}

	@Override
	public GroupData clone() {
		ArrayList<ResData> entities = cloneData();
		GroupData clone = new GroupData(entities);
		clone.applyFromResData(this);
		return clone;
	}

	public static GroupData fromJSON(JsonElement je) {
		JsonObject json = je.getAsJsonObject();
		ArrayList<ResData> entities = new ArrayList<ResData>();

		// A missing "children" key yields a group with an empty list rather than failing.
		if (json.get("children") != null) {
			JsonArray children = json.get("children").getAsJsonArray();
			for (JsonElement child : children) {
				ResData res = ResData.fromJSON(child);
				entities.add(res);
			}
		}

		GroupData group = new GroupData(entities);
		group.fromJSON(json);
		return group;
	}

}
