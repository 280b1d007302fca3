/*
 * Builds a SpecialEffectJson from a JSON object that has both "particle" and "type" keys.
 */
package com.evneren.gugu.create.models.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SpecialEffectJsonDeserialiser implements JsonDeserializer<SpecialEffectJson> {

	@Override
	public SpecialEffectJson deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		SpecialEffectJson specialE = new SpecialEffectJson();
		// Both keys are required: a missing one makes get return null and getAsString throw a
		// NullPointerException, so no partly filled effect is ever returned.
		specialE.setParticle(jsonObject.get("particle").getAsString());
		specialE.setType(jsonObject.get("type").getAsString());
		return specialE;
	}
	
}
