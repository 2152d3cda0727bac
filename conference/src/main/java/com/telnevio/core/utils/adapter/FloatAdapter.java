/*
 * Gson deserializer that reads a Float from a JSON number or from trimmed numeric text. It returns
 * 0f instead of throwing for non-primitives, empty text, "null" text and unparsable text.
 * Unparsable text is also logged as a warning.
 */
package com.telnevio.core.utils.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.telnevio.core.utils.Logger;

import java.lang.reflect.Type;

/**
 * Reads a Float leniently: numbers or numeric text; empty text, "null" or text that is no number
 * give 0f.
 */
public class FloatAdapter implements JsonDeserializer<Float> {

    @Override
    public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return 0f;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        try {
            if (primitive.isNumber()) {
                return primitive.getAsNumber().floatValue();
            }
            String text = primitive.getAsString().trim();
            if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
                return 0f;
            }
            // Text beyond float range does not fail: "1e40" parses to positive infinity with no
            // warning. Extra digits are rounded to the nearest float.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            Logger.warn("FloatAdapter", "not a number: " + primitive);
            return 0f;
        }
    }
}
