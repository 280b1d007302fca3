/*
 * Turns a JSON object into a BlockJson, using the same key names BlockJsonSerialiser writes,
 * including "effect" for fg.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BlockJsonDeserialiser implements JsonDeserializer<BlockJson> {

	@Override
	public BlockJson deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// The no-argument constructor makes type start as "block" with an empty entities array. So
		// a JSON object without "entities" still yields a non-null array, and a missing "type"
		// yields "block".
		BlockJson block = new BlockJson();
		JsonObject jsonObject = json.getAsJsonObject();
		// order is the only required key: without it, get returns null and getAsInt throws a
		// NullPointerException. Every other key is optional and falls back to the BlockJson
		// defaults.
		block.setOrder(jsonObject.get("order").getAsInt());
		if (jsonObject.get("type") != null) block.setType(jsonObject.get("type").getAsString());
		if (jsonObject.get("content") != null) block.setContent(jsonObject.get("content").getAsString());
		if (jsonObject.get("url") != null) block.setUrl(jsonObject.get("url").getAsString());
		if (jsonObject.get("block_filename") != null) block.setBlockFilename(jsonObject.get("block_filename").getAsString());
		if (jsonObject.get("block_height") != null) block.setBlockHeight(jsonObject.get("block_height").getAsFloat());
		// bg and effect must be JSON objects, because getAsJsonObject throws IllegalStateException
		// on a string, number or array.
		if (jsonObject.get("bg") != null) block.setBg(jsonObject.get("bg").getAsJsonObject());
		if (jsonObject.get("effect") != null) block.setFg(jsonObject.get("effect").getAsJsonObject());
		if (jsonObject.get("entities") != null) block.setEntities(jsonObject.get("entities").getAsJsonArray());
		
		if (jsonObject.get("special_effect") != null){
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(SpecialEffectJson.class, new SpecialEffectJsonSerialiser());
			Gson gson = builder.create();
			SpecialEffectJson seJson = gson.fromJson(jsonObject.get("special_effect"), SpecialEffectJson.class);
			block.setSpecialEffect(seJson);
		}
		return block;
	}
}
