/*
 * Rebuilds a Reader from JSON by treating its "type" field as a fully qualified class name.
 */
package com.rscja.infowedge.config;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ReaderDeserializer implements JsonDeserializer {

    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        if (obj == null) {
            return null;
        }
        JsonElement tJE = obj.get("type");

        if (tJE == null) {
            return null;
        }
        final String type = tJE.getAsString();
        try {
            // Only Reader subclasses may be instantiated from the "type" field
            Class<?> readerClass = Class.forName(type, false, ReaderDeserializer.class.getClassLoader());
            if (!Reader.class.isAssignableFrom(readerClass)) {
                return null;
            }
            // A plain Gson without the Reader adapters parses the subclass, so this method is not
            // re-entered.
            return new Gson().fromJson(json, readerClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
