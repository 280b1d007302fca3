/*
 * Holds a group resource: the base ResData fields plus an ordered list of child resources,
 * serialized as a JSON "children" array. Reading builds the children first and then fills the
 * group's own fields. Cloning copies each child and then copies the base fields.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;

import java.util.ArrayList;

public class GroupData extends ResData implements IBaseData {
	private ArrayList<ResData> _entitiesData;
	public GroupData(ArrayList<ResData> e) {
		super(ResData.RES_TYPE_GROUP);
		_entitiesData = e;
	}
	public ArrayList<ResData> getEntitiesData() {return _entitiesData;}
	/**
	 * Returns a new list holding each child's clone in the same order, so the list itself is never
	 * shared with this group.
	 */
	public ArrayList<ResData> cloneData() {
		ArrayList<ResData> cloned = new ArrayList<ResData>();
		for (int i = 0;i<_entitiesData.size();i++) {
			cloned.add(_entitiesData.get(i).clone());
		}
		return cloned;
	}

	@Override
	public JsonElement toJSON(Size scaledBounds) {
		JsonObject object = super.toJSON(scaledBounds).getAsJsonObject();
		JsonArray array = new JsonArray();
		for (ResData data: _entitiesData) {
			// Children are written with null bounds; only the group itself receives scaledBounds.
			array.add(data.toJSON(null));
		}
		object.add("children", array);
		return object;
	}

	@Override
	public void fromJSON(JsonObject object) {
		super.fromJSON(object);
	}

	@Override
	public void offsetBack(Size scaledBounds) {
		super.offsetBack(scaledBounds);
		for (ResData data: _entitiesData) {
			data.offsetBack(null);
		}
	}
	
	public GroupData clone() {
		ArrayList<ResData> clonedData = cloneData();
		GroupData cloned = new GroupData(clonedData);
		cloned.applyFromResData(this);
		return cloned;
	}

	public static GroupData fromJSON(JsonElement element) {
		JsonObject object = element.getAsJsonObject();
		ArrayList<ResData> resList = new ArrayList<ResData>();
		// A missing "children" key yields a group with an empty list.
		if (object.get("children") != null) {
			JsonArray array = object.get("children").getAsJsonArray();
			for (JsonElement entityElement : array) {
				ResData data = ResData.fromJSON(entityElement);
				resList.add(data);
			}
		}
		GroupData data = new GroupData(resList);
		data.fromJSON(object);
		return data;
	}
}
