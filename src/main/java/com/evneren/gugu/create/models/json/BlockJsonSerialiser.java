/*
 * Writes a BlockJson as a flat JSON object with the keys BlockJsonDeserialiser expects, and nests
 * the special effect through its own adapter.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BlockJsonSerialiser implements JsonSerializer<BlockJson> {

	@Override
	public JsonElement serialize(BlockJson data, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		// order, type and block_height are always written. The other fields are written only when
		// non-null, so a reader must treat a missing key as unset.
		object.addProperty("order", data.getOrder());
		object.addProperty("type", data.getType());
		
		if (data.getContent() != null) object.addProperty("content", data.getContent());
		if (data.getUrl() != null) object.addProperty("url", data.getUrl());
		if (data.getBlockFilename() != null) object.addProperty("block_filename", data.getBlockFilename());
		object.addProperty("block_height", data.getBlockHeight());
		if (data.getBg() != null) object.add("bg", data.getBg());
		// fg is stored under "effect", and the deserialiser maps that key back to setFg.
		if (data.getFg() != null) object.add("effect", data.getFg());
		if (data.getEntities() != null) object.add("entities", data.getEntities());
		
		if (data.getSpecialEffect() != null){
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(SpecialEffectJson.class, new SpecialEffectJsonSerialiser());
			Gson gson = builder.create();
			JsonElement seObject = gson.toJsonTree(data.getSpecialEffect());
			object.add("special_effect", seObject);
		}
		
		return object;
	}

}
