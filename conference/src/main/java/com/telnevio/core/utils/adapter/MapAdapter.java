/*
 * Gson deserializer that turns a JSON object into a map. toMap and toValue call each other down
 * through nested objects and arrays. JSON null becomes null, booleans stay Boolean and strings
 * stay String. Numbers become Integer, Long or Double depending on whether they are whole and how
 * large they are.
 */
package com.telnevio.core.utils.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Map&lt;String, Object&gt; keeping whole numbers as Integer or Long (Gson alone makes every
 * number a Double); nested objects become maps, arrays lists.
 */
public class MapAdapter implements JsonDeserializer<Map<String, Object>> {

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A top-level array or primitive yields null rather than a map.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        return toMap(json.getAsJsonObject());
    }

    private static Map<String, Object> toMap(JsonObject object) {
        // LinkedHashMap keeps the keys in the order the JSON object lists them.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>();
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            // A number is whole if its scale is not positive or becomes so after stripping zeros.
            // 5 gives int 5, "2.0" strips to 2 and gives int 2, 3000000000 gives a long, and 2.5
            // falls through to a double.
            if (number.scale() <= 0 || number.stripTrailingZeros().scale() <= 0) {
                try {
                    // longValueExact throws for 1e30, which is whole but too large, so it becomes
                    // the double 1.0E30.
                    long value = number.longValueExact();
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (ArithmeticException ignored) {
                    // too large for a long: keep as double
                }
            }
            return number.doubleValue();
        }
        // Only string primitives are left here, and their text is kept as is.
        return primitive.getAsString();
    }
}
