/*
 * Deserializes BaseScene by its "type" string into one of four concrete scene classes through
 * JSONHelper. Any other type gives null.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.data.scene.VideoScene;

import java.lang.reflect.Type;

public class BaseSceneDeserializer implements JsonDeserializer<BaseScene> {

    @Override
    public BaseScene deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject root = json.getAsJsonObject();
        // As with actions, a missing "type" fails before the switch instead of returning null.
        String sceneType = root.get("type").getAsString();
        switch (sceneType) {
            case "scene_dialogue":
                return JSONHelper.fromJson(json, DialogueScene.class);
            case "scene_subtitle":
                return JSONHelper.fromJson(json, SubtitleScene.class);
            case "scene_chat":
                return JSONHelper.fromJson(json, ChatScene.class);
            case "scene_video":
                return JSONHelper.fromJson(json, VideoScene.class);
            // An unrecognised scene type comes back as null, so callers must skip or handle null
            // scenes.
            default:
                return null;
        }
    }
}
