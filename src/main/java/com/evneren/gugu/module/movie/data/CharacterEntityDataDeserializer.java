/*
 * Lets CreationDataFactory decode character entity JSON, then casts the result. If the factory
 * builds a different MetaData subtype, the cast throws ClassCastException.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;

import java.lang.reflect.Type;

public class CharacterEntityDataDeserializer implements JsonDeserializer<CharacterEntityData> {

    @Override
    public CharacterEntityData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return (CharacterEntityData) CreationDataFactory.get().deserializeMetaData(json);
    }

}
