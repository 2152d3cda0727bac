/*
 * Gson deserializer that reads a Double from a JSON number or from trimmed numeric text. It
 * returns 0d instead of throwing for non-primitives, empty text, "null" text and text that does
 * not parse. It logs a warning only in that last case.
 */
package com.telnevio.core.utils.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.telnevio.core.utils.Logger;

import java.lang.reflect.Type;

/**
 * Reads a Double leniently: numbers or numeric text; empty text, "null" or text that is no number
 * give 0d.
 */
public class DoubleAdapter implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return 0d;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        try {
            if (primitive.isNumber()) {
                return primitive.getAsNumber().doubleValue();
            }
            String text = primitive.getAsString().trim();
            // "  2.5 " is trimmed and parses to 2.5, while blank text or "NULL" returns 0d with no
            // warning.
            if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
                return 0d;
            }
            // A JSON boolean reaches this line as "true" or "false", fails to parse, and is logged
            // and read as 0d.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            Logger.warn("DoubleAdapter", "not a number: " + primitive);
            return 0d;
        }
    }
}
