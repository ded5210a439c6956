/*
 * Stand-in for the fusion host's repackaged Gson JsonElement: hands on to Gson's own.
 */
package com.google.gson.ln;

public class JsonElement {

    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    public JsonObject getAsJsonObject() {
        if (this instanceof JsonObject) {
            return (JsonObject) this;
        }
        return new JsonObject(element.getAsJsonObject());
    }

    public String getAsString() {
        return element.getAsString();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
