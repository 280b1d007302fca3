/*
 * Builds a BlockJson from a JSON object, starting from a normal-height plain block and overwriting
 * only the keys that are present. An "effect" object is not stored as fg; it is retagged as an
 * "fg_item" entity and appended to the entities array.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BlockJsonDeserializer implements JsonDeserializer<BlockJson> {
	@Override
	public BlockJson deserialize(JsonElement json, Type typeOfT,
								 JsonDeserializationContext context) throws JsonParseException {
		BlockJson block = new BlockJson(false);

		JsonObject jsonObject = json.getAsJsonObject();

		// order is required; when the key is missing, get returns null and this line throws.
		block.setOrder(jsonObject.get("order").getAsInt());
		
		if(jsonObject.get("type")!=null){
			block.setType(jsonObject.get("type").getAsString());
		}
		
		if(jsonObject.get("content")!=null){
			block.setContent(jsonObject.get("content").getAsString());
		}
		if(jsonObject.get("url")!=null){
			block.setUrl(jsonObject.get("url").getAsString());
		}
		
		if(jsonObject.get("block_filename")!=null){
			block.setBlockFilename(jsonObject.get("block_filename").getAsString());
		}
		
		if(jsonObject.get("block_height")!=null){
			block.setBlockHeight(jsonObject.get("block_height").getAsFloat());
		}
		
		if(jsonObject.get("bg")!=null){
			// bg must be a JSON object here, though the field accepts any JsonElement.
			block.setBg(jsonObject.get("bg").getAsJsonObject());
		}
		
		if(jsonObject.get("entities")!=null){
			block.setEntities(jsonObject.get("entities").getAsJsonArray());
		}
		
		if(jsonObject.get("effect")!=null){
			// Guarantees an array to append to even when entities was never set.
			if (block.getEntities() == null) {
                block.setEntities(new JsonArray());
            }
			JsonObject fgObject = jsonObject.get("effect").getAsJsonObject();
            // Edits the effect object inside the input tree itself, since getAsJsonObject returns
            // it without copying; its type becomes "fg_item".
            fgObject.remove("type");
            fgObject.addProperty("type", "fg_item");
            block.getEntities().add(fgObject);
		}

		return block;
	}

}
