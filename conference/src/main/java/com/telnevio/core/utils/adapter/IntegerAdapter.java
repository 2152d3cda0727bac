/*
 * Gson deserializer that reads an Integer from a JSON number or from trimmed numeric text. It
 * returns 0 instead of throwing for non-primitives, empty text, "null" text and unparsable text.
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
 * Reads a Integer leniently: numbers or numeric text; empty text, "null" or text that is no number
 * give 0.
 */
public class IntegerAdapter implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        try {
            if (primitive.isNumber()) {
                return primitive.getAsNumber().intValue();
            }
            String text = primitive.getAsString().trim();
            if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
                return 0;
            }
            // BigDecimal accepts decimals and exponents, and intValue drops the fraction. "12.9"
            // gives 12, "-3.7" gives -3 and "1e3" gives 1000. Text too large keeps only the low 32
            // bits, so "4294967297" gives 1.
            return new java.math.BigDecimal(text).intValue();
        } catch (NumberFormatException e) {
            Logger.warn("IntegerAdapter", "not a number: " + primitive);
            return 0;
        }
    }
}
