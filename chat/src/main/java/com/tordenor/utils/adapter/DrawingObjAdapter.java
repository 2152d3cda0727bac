package com.tordenor.utils.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tordenor.projectdoc.entity.drawobj.BaseDrawingObj;
import com.tordenor.projectdoc.entity.drawobj.PenDrawingObj;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a page's drawings (List&lt;BaseDrawingObj&gt;) as JSON: each element's concrete kind is found by its
 * "draw-type" ("pen" = PenDrawingObj).
 */
public class DrawingObjAdapter implements JsonSerializer<List<BaseDrawingObj>>, JsonDeserializer<List<BaseDrawingObj>> {

    private static final Gson GSON = new Gson();

    @Override
    public JsonElement serialize(List<BaseDrawingObj> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        if (src != null) {
            for (BaseDrawingObj obj : src) {
                if (obj != null) {
                    array.add(GSON.toJsonTree(obj, obj.getClass()));
                }
            }
        }
        return array;
    }

    @Override
    public List<BaseDrawingObj> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        List<BaseDrawingObj> list = new ArrayList<>();
        if (json == null || !json.isJsonArray()) {
            return list;
        }
        for (JsonElement e : json.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String type = o.has("draw-type") && !o.get("draw-type").isJsonNull() ? o.get("draw-type").getAsString() : "pen";
            if ("pen".equals(type)) {
                list.add(GSON.fromJson(o, PenDrawingObj.class));
            }
        }
        return list;
    }
}
