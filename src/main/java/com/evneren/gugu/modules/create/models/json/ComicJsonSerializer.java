/*
 * Turns a ComicJson into a JSON object holding every scalar field plus a "blocks" array, the shape
 * ComicJsonDeserializer reads back. Only title_image is skipped when null; other null strings are
 * written as JSON null. Each block is converted through JSONHelper in list order.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evneren.gugu.common.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ComicJsonSerializer implements JsonSerializer<ComicJson> {
    @Override
    public JsonElement serialize(ComicJson data, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // A null string becomes JSON null here, and because the deserializer calls getAsString on
        // title, author, created, font, from, intro and last_updated, a comic with any of those
        // null reads back as null.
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
        jsonObject.addProperty("device", data.getDevice());
        jsonObject.addProperty("version_name", data.getVersionName());
        jsonObject.addProperty("version_code", data.getVersionCode());

        if (data.getTitleImage() != null) {
            jsonObject.addProperty("title_image", data.getTitleImage());
        }

        // Written unconditionally, so the deserializer, which reads the layout numbers only when
        // border_color exists, finds all four together.
        jsonObject.addProperty("bg_color", data.getBgColor());
        jsonObject.addProperty("border_color", data.getBorderColor());
        jsonObject.addProperty("block_padding", data.getBlockPadding());
        jsonObject.addProperty("block_spacing", data.getBlockSpacing());
        jsonObject.addProperty("block_stroke", data.getBlockStroke());
        jsonObject.addProperty("last_edit_block", data.getLastEditBlock());
        // Written even when null, as an explicit JSON null.
        jsonObject.addProperty("last_edit_sub_block_key", data.getLastEditSubBlockKey());

        JsonArray blocksArray = new JsonArray();
        ArrayList<BlockJson> blocks = data.getBlocks();
        // blocks must not be null; list order becomes array order, which the deserializer keeps.
        for (int i = 0; i < blocks.size(); i++) {
            BlockJson block = blocks.get(i);
            // Each block goes through JSONHelper rather than the context argument.
            JsonElement blockObject = JSONHelper.toJsonTree(block);
            blocksArray.add(blockObject);
        }
        jsonObject.add("blocks", blocksArray);
        return jsonObject;
    }
}
