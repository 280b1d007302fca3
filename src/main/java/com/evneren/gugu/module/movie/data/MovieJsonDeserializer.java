/*
 * Plugs into Gson as the custom deserializer for MovieJson, so Gson calls deserialize with the
 * parsed JSON tree, the requested type and a context for nested values.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MovieJsonDeserializer implements JsonDeserializer<MovieJson> {
    @Override
    public MovieJson deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MovieJson result = new MovieJson();
        return null;
    }
}
