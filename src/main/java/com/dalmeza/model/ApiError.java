/*
 * Holds an error message and a Gson deserializer that builds one from the errors field of a JSON
 * object.
 */
package com.dalmeza.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ApiError {
    /**
     * The only constructor overwrites this default with its argument, so it never survives
     * construction.
     */
    private String message = "Sorry, there was an error processing your request";

    public ApiError(String message) {
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public static class ApiErrorTypeAdapter implements JsonDeserializer<ApiError> {

        private final static String MESSAGE_KEY = "errors";

        @Override
        public ApiError deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

            // When the key is absent the message stays empty and does not fall back to the field's
            // default text.
            String message = "";
            // Throws IllegalStateException when the body is not a JSON object.
            JsonObject jObj = json.getAsJsonObject();
            if (jObj.has(MESSAGE_KEY)) {

                JsonElement element = jObj.get(MESSAGE_KEY);
                // getAsString needs a single value: a one-element array yields that element, while
                // an object or a longer array makes Gson throw.
                message = element.getAsString();
            }
            return new ApiError(message);
        }
    }

}
