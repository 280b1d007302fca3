/*
 * Builds a JSON string for a block with its ID and change times blanked. Serializing and parsing
 * the block back through CreationDataFactory gives a separate BlockData, so these resets leave the
 * caller's object untouched. The copy's ID is set to empty and its change times zeroed, as is each
 * entity's change time, plus the file change time for file entities.
 */
package com.evneren.gugu.module.cover.editor.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.FileEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.json.JsonUtils;

import java.util.List;

public class QueryUtils {
    public static String genQueryBlockJson(BlockData data) {
        String json = CreationDataFactory.get().serializeMetaDataAsJson(data).toString();
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        BlockData blockData = (BlockData) CreationDataFactory.get().deserializeMetaData(element);
        List<MetaData> entities = blockData.getAllEntities();
        // A null or empty entity list skips the loop, but the block-level fields are still reset.
        if (!CollectionUtils.isEmpty(entities)) {
            for (MetaData entity : entities) {
                entity.setLastChangedTime(0);
                if (entity instanceof FileEntityData) {
                    ((FileEntityData) entity).setLastFileChangedTime(0);
                }
            }
        }
        blockData.setBlockID("");
        blockData.setLastChangedTime(0);
        blockData.setLastFileChangedTime(0);
        return JsonUtils.toJson(blockData);
    }
}
