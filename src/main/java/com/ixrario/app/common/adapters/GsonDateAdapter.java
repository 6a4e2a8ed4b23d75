/*
 * Converts java.util.Date to and from JSON strings for Gson in one fixed UTC pattern, and each
 * direction builds a fresh strict formatter through utcFormat.
 */
package com.ixrario.app.common.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the API JSON, read and written as ISO-8601 UTC with milliseconds
 * ("2024-03-01T09:30:00.000Z"). Null stays null.
 */
public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(utcFormat(FORMAT).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Both a missing element and a JSON null read as a null Date.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            // "2024-03-01T09:30:00.000Z" parses to 09:30 UTC, but "2024-03-01T09:30:00Z" fails for
            // lack of milliseconds; 'Z' is a literal, so an offset such as "+01:00" is not
            // accepted.
            return utcFormat(FORMAT).parse(json.getAsString());
        } catch (ParseException e) {
            // Wrapping the ParseException lets Gson report it as a JSON parse failure.
            throw new JsonParseException(e);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own.
     */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        return format;
    }
}
