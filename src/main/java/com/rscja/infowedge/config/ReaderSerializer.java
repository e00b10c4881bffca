/*
 * Writes a Reader as JSON using its runtime class, so subclass fields are included.
 */
package com.rscja.infowedge.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ReaderSerializer implements JsonSerializer<Reader> {

    @Override
    public JsonElement serialize(Reader r, Type typeOfR, JsonSerializationContext context) {
        // A fresh Gson without the Reader adapters avoids calling back into this serializer.
        String json = new Gson().toJson(r);
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
