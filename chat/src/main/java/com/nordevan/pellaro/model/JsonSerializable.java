/*
 * Contract for types that export themselves to, and load themselves from, org.json objects.
 */
package com.nordevan.pellaro.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
    void initizlize(JSONObject jsonObject) throws JSONException;

}
