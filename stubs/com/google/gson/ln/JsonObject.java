/*
 * Stand-in for the fusion host's repackaged Gson JsonObject: hands on to Gson's own.
 */
package com.google.gson.ln;

import com.google.gson.JsonParser;

public class JsonObject extends JsonElement {

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    /** Parses a JSON object; Gson's exceptions come through for anything else. */
    public static JsonObject parse(String json) {
        return new JsonObject(JsonParser.parseString(json).getAsJsonObject());
    }

    /** The member's value, or null when absent. */
    public JsonElement get(String name) {
        com.google.gson.JsonElement value = ((com.google.gson.JsonObject) element).get(name);
        return value == null ? null : new JsonElement(value);
    }
}
