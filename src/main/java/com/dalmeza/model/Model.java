/*
 * Base for models, with a helper that reads a JSON key as text and returns "" when the key is
 * absent, null-valued or not a primitive.
 */
package com.dalmeza.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class Model {
    static String asString(String key, JsonObject object) {
        JsonElement element = object.get(key);
        String result = "";
        if (element != null && element.isJsonPrimitive()) {
            result = element.getAsString();
        }
        return result;
    }
}
