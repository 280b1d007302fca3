/*
 * Writes a BlockJson as a JSON object: order, type and block_height always, and content, url,
 * block_filename, bg, fg and entities only when non-null. The key, parent key and special effect
 * fields are not written.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BlockJsonSerializer implements JsonSerializer<BlockJson> {
	@Override
	public JsonElement serialize(BlockJson data, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		object.addProperty("order", data.getOrder());
		object.addProperty("type", data.getType());
		if(data.getContent() != null) {
            object.addProperty("content", data.getContent());
        }
		if(data.getUrl() != null) {
            object.addProperty("url", data.getUrl());
        }
		if(data.getBlockFilename() != null) {
            object.addProperty("block_filename", data.getBlockFilename());
        }
		object.addProperty("block_height", data.getBlockHeight());
		if(data.getBg() != null) {
            object.add("bg", data.getBg());
        }
		if(data.getFg()!=null){
			// fg goes out under "effect", the key BlockJsonDeserializer turns into an "fg_item"
			// entity on reading.
			object.add("effect", data.getFg());
		}
        if(data.getEntities()!=null){
            object.add("entities", data.getEntities());
        }
		return object;
	}
}
