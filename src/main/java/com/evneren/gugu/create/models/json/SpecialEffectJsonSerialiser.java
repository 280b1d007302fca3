/*
 * Gson serializer that builds a two-property JSON object from the getters of a SpecialEffectJson;
 * Gson uses it once registered for that type.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a special effect as {"particle": ..., "type": ...}, the form its deserialiser reads.
 */
public class SpecialEffectJsonSerialiser implements JsonSerializer<SpecialEffectJson> {

    @Override
    public JsonElement serialize(SpecialEffectJson src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // A null from either getter is written as JSON null.
        object.addProperty("particle", src.getParticle());
        object.addProperty("type", src.getType());
        return object;
    }
}
