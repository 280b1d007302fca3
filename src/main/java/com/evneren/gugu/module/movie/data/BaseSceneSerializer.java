/*
 * Writes any BaseScene through JSONHelper.toJsonTree, so all the subclass's fields are serialized
 * rather than only the declared base type.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

import java.lang.reflect.Type;

public class BaseSceneSerializer implements JsonSerializer<BaseScene> {
    @Override
    public JsonElement serialize(BaseScene src, Type typeOfSrc, JsonSerializationContext context) {
        return JSONHelper.toJsonTree(src);
    }
}
