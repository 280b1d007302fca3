/*
 * Gson deserializer that builds a SpecialEffectJson from a JSON object by reading the string
 * members "particle" and "type" and passing each to the matching setter.
 */
package com.evneren.gugu.modules.create.models.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SpecialEffectJsonDeserializer implements JsonDeserializer<SpecialEffectJson> {

    @Override
    public SpecialEffectJson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson's getAsJsonObject throws IllegalStateException if the element is not an object.
        JsonObject jsonObject = json.getAsJsonObject();
        SpecialEffectJson specialE=new SpecialEffectJson();
        // Both keys are required: a missing key makes get return null, and getAsString on that
        // null throws NullPointerException.
        specialE.setParticle(jsonObject.get("particle").getAsString());
        specialE.setType(jsonObject.get("type").getAsString());
        return specialE;
    }
}
