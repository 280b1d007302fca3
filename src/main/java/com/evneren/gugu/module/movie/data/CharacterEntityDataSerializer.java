/*
 * Hands character entity encoding to CreationDataFactory, so these objects use the same JSON
 * layout as the factory's other MetaData.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;

import java.lang.reflect.Type;

public class CharacterEntityDataSerializer implements JsonSerializer<CharacterEntityData> {

    @Override
    public JsonElement serialize(CharacterEntityData src, Type typeOfSrc, JsonSerializationContext context) {
        return CreationDataFactory.get().serializeMetaDataAsJson(src);
    }
}
