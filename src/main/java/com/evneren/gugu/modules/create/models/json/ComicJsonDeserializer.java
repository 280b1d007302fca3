/*
 * Rebuilds a ComicJson from a JSON object, reading a fixed set of required keys first and then
 * optional ones over the class defaults. Each block is parsed separately through JSONHelper into a
 * BlockJson and appended in array order. Any exception inside the try, such as one from a missing
 * required key, makes the result null instead of a partial comic or a JsonParseException.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ComicJsonDeserializer implements JsonDeserializer<ComicJson> {
    @Override
    public ComicJson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Outside the try, so input that is not a JSON object throws here rather than yielding
        // null.
        JsonObject jsonObject = json.getAsJsonObject();
        // Logs only whether the object is null, as a boolean, not its contents.
        CreateUtils.trace(this, "deserialize() jsonObject = " + (jsonObject == null));
        ComicJson comic = new ComicJson();
        try {
            // Keys from here through last_updated are required: if one is missing, get returns
            // null and the call throws, which the catch turns into a null result; a JSON null
            // value fails the same way, since getAsString and getAsInt throw on JsonNull.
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

            // The optional keys below keep ComicJson's defaults when absent.
            if (jsonObject.get("device") != null) {
                comic.setDevice(jsonObject.get("device").getAsString());
            }

            if (jsonObject.get("version_name") != null) {
                comic.setVersionName(jsonObject.get("version_name").getAsString());
            }

            if (jsonObject.get("version_code") != null) {
                comic.setVersionCode(jsonObject.get("version_code").getAsInt());
            }

            if (jsonObject.get("title_image") != null) {
                comic.setTitleImage(jsonObject.get("title_image").getAsString());
            }

            if (jsonObject.get("bg_color") != null) {
                comic.setBgColor(jsonObject.get("bg_color").getAsString());
            }

            // The three layout numbers are read only alongside border_color and must all be
            // present with it, or the whole parse returns null.
            if (jsonObject.get("border_color") != null) {
                comic.setBorderColor(jsonObject.get("border_color").getAsString());
                comic.setBlockPadding(jsonObject.get("block_padding").getAsInt());
                comic.setBlockStroke(jsonObject.get("block_stroke").getAsInt());
                comic.setBlockSpacing(jsonObject.get("block_spacing").getAsInt());
            }

            if (jsonObject.get("last_edit_block") != null) {
                comic.setLastEditBlock(jsonObject.get("last_edit_block").getAsInt());
            }

            // The serializer writes this key as JSON null when unset, so both absence and JsonNull
            // are skipped.
            if (jsonObject.get("last_edit_sub_block_key") != null && !jsonObject.get("last_edit_sub_block_key").isJsonNull()) {
                comic.setLastEditSubBlockKey(jsonObject.get("last_edit_sub_block_key").getAsString());
            }

            if (jsonObject.get("blocks") != null) {
                // Appends to the new comic's empty list, so block order follows the array;
                // setBlocks then stores that same list.
                ArrayList<BlockJson> blocks = comic.getBlocks();
                JsonArray blocksJsonArray = jsonObject.get("blocks").getAsJsonArray();
                for (int i = 0; i < blocksJsonArray.size(); i++) {
                    JsonElement blockElement = blocksJsonArray.get(i);
                    // Each element goes through JSONHelper rather than the context argument; an
                    // exception from any block makes the whole result null.
                    BlockJson seJson = JSONHelper.fromJson(blockElement, BlockJson.class);
                    blocks.add(seJson);
                }
                comic.setBlocks(blocks);
            }
            return comic;
        } catch (Exception e) {
        }
        // Reached only after an exception was caught above.
        return null;
    }
}
