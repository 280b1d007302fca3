/*
 * Writes any BaseAction through JSONHelper.toJsonTree, using the object's runtime fields so that
 * subclass data ends up in the tree.
 */
package com.evneren.gugu.module.movie.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.module.movie.data.action.BaseAction;

import java.lang.reflect.Type;

public class BaseActionSerializer implements JsonSerializer<BaseAction> {

    @Override
    public JsonElement serialize(BaseAction src, Type typeOfSrc, JsonSerializationContext context) {
        return JSONHelper.toJsonTree(src);
    }
}
