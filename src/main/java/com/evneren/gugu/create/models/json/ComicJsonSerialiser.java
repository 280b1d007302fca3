/*
 * Flattens a ComicJson into one JSON object whose keys match ComicJsonDeserialiser, then appends
 * each block, serialised by BlockJsonSerialiser, to a "blocks" array.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ComicJsonSerialiser implements JsonSerializer<ComicJson> {

	@Override
	public JsonElement serialize(ComicJson data, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("title", data.getTitle());
		jsonObject.addProperty("author", data.getAuthor());
		jsonObject.addProperty("author_id", data.getAuthorId());
		jsonObject.addProperty("block_count", data.getBlockCount());
		jsonObject.addProperty("created", data.getCreated());
		jsonObject.addProperty("db_id", data.getDbId());
		jsonObject.addProperty("font", data.getFont());
		jsonObject.addProperty("font_size", data.getFontSize());
		jsonObject.addProperty("from", data.getFrom());
		jsonObject.addProperty("id", data.getId());
		jsonObject.addProperty("intro", data.getIntro());
		jsonObject.addProperty("last_updated", data.getLastUpdated());
		// device, version_name and version_code are always written, so a re-read never falls back
		// to the ComicJson defaults for them.
		jsonObject.addProperty("device", data.getDevice());
		jsonObject.addProperty("version_name", data.getVersionName());
		jsonObject.addProperty("version_code", data.getVersionCode());
		
		// title_image is the only optional key. Every other key here, including border_color, is
		// always written, which also meets the deserialiser's rule that border_color comes with
		// the three block_* keys.
		if(data.getTitleImage()!=null) jsonObject.addProperty("title_image", data.getTitleImage());
		jsonObject.addProperty("bg_color", data.getBgColor());
		jsonObject.addProperty("border_color", data.getBorderColor());
		jsonObject.addProperty("block_padding", data.getBlockPadding());
		jsonObject.addProperty("block_spacing", data.getBlockSpacing());
		jsonObject.addProperty("block_stroke", data.getBlockStroke());
		
		// The array follows list order and is written even when empty. If getBlocks returns null,
		// the call to size() throws.
		JsonArray blocksArray = new JsonArray();
		ArrayList<BlockJson> blocks = data.getBlocks();
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(BlockJson.class, new BlockJsonSerialiser());
		Gson gson = builder.create();
		for (int i = 0; i < blocks.size(); i++) {
			BlockJson block = blocks.get(i);
			JsonElement blockObject = gson.toJsonTree(block);
			blocksArray.add(blockObject);
		}
		jsonObject.add("blocks", blocksArray);

		return jsonObject;
	}

}
