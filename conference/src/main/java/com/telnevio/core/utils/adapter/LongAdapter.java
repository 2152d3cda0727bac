/*
 * Gson deserializer that reads a Long from a JSON number or from trimmed numeric text. It returns
 * 0L instead of throwing for non-primitives, empty text, "null" text and unparsable text.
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
 * Reads a Long leniently: numbers or numeric text; empty text, "null" or text that is no number
 * give 0L.
 */
public class LongAdapter implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return 0L;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        try {
            if (primitive.isNumber()) {
                return primitive.getAsNumber().longValue();
            }
            String text = primitive.getAsString().trim();
            if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
                return 0L;
            }
            // The fraction is dropped, so "7.99" gives 7 and "2.5e3" gives 2500. Values past the
            // long range keep only the low 64 bits.
            return new java.math.BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            Logger.warn("LongAdapter", "not a number: " + primitive);
            return 0L;
        }
    }
}
