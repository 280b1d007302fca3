/*
 * Rebuilds a ComicJson from the object ComicJsonSerialiser writes, copying each key into a fresh
 * ComicJson and parsing the blocks array with BlockJsonDeserialiser. Twelve metadata keys are
 * required. The remaining settings are optional and keep the ComicJson defaults when absent.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.gugu.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ComicJsonDeserialiser implements JsonDeserializer<ComicJson> {

	@Override
	public ComicJson deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		JsonObject jsonObject = json.getAsJsonObject();
		// Logs whether the object is null. getAsJsonObject would already have thrown on a
		// non-object, so this logs false.
		CreateUtils.trace(this, "deserialize() jsonObject = " + (jsonObject == null));
		ComicJson comic = new ComicJson();
		// title through last_updated are required: a missing key makes get return null, and the
		// chained getAs call throws a NullPointerException.
		comic.setTitle(jsonObject.get("title").getAsString());
		comic.setAuthor(jsonObject.get("author").getAsString());
		comic.setAuthorId(jsonObject.get("author_id").getAsInt());
		comic.setBlockCount(jsonObject.get("block_count").getAsInt());
		comic.setCreated(jsonObject.get("created").getAsString());
		comic.setDbId(jsonObject.get("db_id").getAsInt());
		comic.setFont(jsonObject.get("font").getAsString());
		comic.setFontSize(jsonObject.get("font_size").getAsInt());
		comic.setFrom(jsonObject.get("from").getAsString());
		comic.setId(jsonObject.get("id").getAsInt());
		comic.setIntro(jsonObject.get("intro").getAsString());
		comic.setLastUpdated(jsonObject.get("last_updated").getAsString());
		if (jsonObject.get("device") != null) comic.setDevice(jsonObject.get("device").getAsString());
		if (jsonObject.get("version_name") != null) comic.setVersionName(jsonObject.get("version_name").getAsString());
		if (jsonObject.get("version_code") != null) comic.setVersionCode(jsonObject.get("version_code").getAsInt());
		if (jsonObject.get("title_image") != null) comic.setTitleImage(jsonObject.get("title_image").getAsString());
		if (jsonObject.get("bg_color") != null) comic.setBgColor(jsonObject.get("bg_color").getAsString());
		// border_color acts as a marker for the block layout group. When it is present,
		// block_padding, block_stroke and block_spacing must also be present or the read throws.
		// When it is absent, all four keep their defaults of #dddddd, 0, 0 and 5.
		if (jsonObject.get("border_color") != null){
			comic.setBorderColor(jsonObject.get("border_color").getAsString());
			comic.setBlockPadding(jsonObject.get("block_padding").getAsInt());
			comic.setBlockStroke(jsonObject.get("block_stroke").getAsInt());
			comic.setBlockSpacing(jsonObject.get("block_spacing").getAsInt());
		}

		if (jsonObject.get("blocks") != null) {
			// Blocks are appended in array order to the list the fresh ComicJson already holds, so
			// setBlocks simply reassigns that same list. An array of two objects holding only
			// "order" gives two BlockJson of type "block" with empty entities. block_count is not
			// checked against the number of blocks read.
			ArrayList<BlockJson> blocks = comic.getBlocks();
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(BlockJson.class, new BlockJsonDeserialiser());
			Gson gson = builder.create();
			JsonArray blocksJsonArray = jsonObject.get("blocks").getAsJsonArray();
			for (int i = 0; i < blocksJsonArray.size(); i++) {
				JsonElement blockElement = blocksJsonArray.get(i);
				BlockJson seJson = gson.fromJson(blockElement, BlockJson.class);
				blocks.add(seJson);
			}
			comic.setBlocks(blocks);	
		}
		
		return comic;
	}

}
