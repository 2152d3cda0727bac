/*
 * Gson deserializer that reads a Boolean without ever throwing. Booleans pass through, and numbers
 * and numeric text are true when not zero. Text equal to "true", ignoring case, is true. Anything
 * else gives false, including objects, arrays, JSON null and text that does not parse.
 */
package com.telnevio.core.utils.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads a Boolean leniently: true/false, a number (non-zero is true) or the text of either;
 * anything else is false.
 */
public class BooleanAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsDouble() != 0d;
        }
        // Text "false" is not matched below; it fails the number parse and gives false. " 1.0 " is
        // trimmed, parses to 1.0 and gives true.
        String text = primitive.getAsString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            return Double.parseDouble(text) != 0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
