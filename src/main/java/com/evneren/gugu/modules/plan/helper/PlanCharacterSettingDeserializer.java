/*
 * Builds a PlanCharacterSettingBean from a Gson JsonElement by copying the id, img, width and
 * height keys one at a time. This is a JsonDeserializer, so Gson calls it in place of its own
 * field-by-field mapping for this type.
 */
package com.evneren.gugu.modules.plan.helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.gugu.modules.plan.model.PlanCharacterSettingBean;

import java.lang.reflect.Type;

public class PlanCharacterSettingDeserializer implements JsonDeserializer<PlanCharacterSettingBean> {

    @Override
    public PlanCharacterSettingBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final PlanCharacterSettingBean bean = new PlanCharacterSettingBean();
        // An array or primitive input is not rejected. It returns a bean with every field left at
        // its default.
        if (json.isJsonObject()) {
            final JsonObject jsonObject = json.getAsJsonObject();
            // Each key is optional, and a missing key leaves its field untouched. A key that is
            // present but holds something the getAs call cannot convert, such as a nested object,
            // or a string like "abc" for width, makes the call throw. A numeric string such as
            // "12.5" still becomes 12.5f.
            if (jsonObject.has("id")) {
                bean.setId(jsonObject.get("id").getAsString());
            }
            if (jsonObject.has("img")) {
                bean.setImg(jsonObject.get("img").getAsString());
            }
            if (jsonObject.has("width")) {
                bean.setWidth(jsonObject.get("width").getAsFloat());
            }
            if (jsonObject.has("height")) {
                bean.setHeight(jsonObject.get("height").getAsFloat());
            }
        }
        return bean;
    }
}
