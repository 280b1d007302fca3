/*
 * Flattens a response JSON object in place before it is bound to a Java type, so the wrapper's
 * data field holds the single inner value. The deserializer's deserialize method runs handler on
 * the root object, which may rewrite "data" and "message". It then passes the same, now changed,
 * tree to JsonUtils.fromJson with the requested type.
 */
package com.evneren.lib.data.response;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class AutoResponseWrapper<T> extends ResponseWrapper<T> {

    public static final class AutoResponseWrapperJsonDeserializer implements JsonDeserializer<AutoResponseWrapper> {
        @Override
        public AutoResponseWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only objects are rewritten; arrays, primitives and JSON null reach
            // JsonUtils.fromJson unchanged.
            if(json instanceof JsonObject) {
                handler((JsonObject) json);
            }
            return JsonUtils.fromJson(json, typeOfT);
        }

        /**
         * Unwraps a single-entry "data" object: an "error_code" entry is moved into
         * "message.key", any other single entry replaces "data" with its value.
         */
        private void handler(JsonObject root) {
            JsonElement data = root.get("data");
            if(data != null && data.isJsonObject()) {
                JsonObject dataObj = data.getAsJsonObject();
                // Only a single-entry object is unwrapped, so {"data":{"a":1,"b":2}} is left
                // exactly as received.
                if(dataObj.size() != 1) {
                    return;
                }
                JsonElement errorCodeElement = dataObj.get("error_code");
                if(errorCodeElement != null){
                    // The entry is removed before its value is checked, so a lone error_code
                    // always leaves dataObj empty and data ends up null below.
                    dataObj.remove("error_code");
                    if(errorCodeElement.isJsonPrimitive()){
                        try{
                            String errorCode = errorCodeElement.getAsString();
                            // An empty code writes no key, though the entry has already been
                            // removed.
                            if(!TextUtils.isEmpty(errorCode)) {
                                JsonElement message = root.get("message");
                                // A missing message gets a new object; a message that exists but
                                // is not an object, such as a string, gets no key.
                                if (message == null) {
                                    message = new JsonObject();
                                    root.add("message", message);
                                }
                                if (message.isJsonObject()) {
                                    JsonObject msgObj = message.getAsJsonObject();
                                    msgObj.addProperty("key", errorCode);
                                }
                            }
                        } catch (Exception e){
                        }
                    }
                }
                // Example: {"data":{"error_code":"E1"}} becomes
                // {"data":null,"message":{"key":"E1"}}, since Gson stores a null added value as
                // JSON null.
                if (dataObj.size() == 0) {
                    root.add("data", null);
                } else {
                    try {
                        // The sole remaining entry's value replaces data, so
                        // {"data":{"user":{"id":1}}} becomes {"data":{"id":1}}.
                        root.add("data", (JsonElement) dataObj.entrySet().toArray(new Map.Entry[dataObj.size()])[0].getValue());
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "AutoResponseWrapper{" +
                "status='" + getStatus() + '\'' +
                ", errorMessage=" + getErrorMessage() +
                ", data=" + getData() +
                '}';
    }
}
