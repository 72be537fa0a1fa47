/*
 * Lets Room keep Map<String, String> fields in one TEXT column as Gson JSON, with null kept as
 * null.
 */
package com.allalin.articlelibrary.data.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Stores the items' string maps (image and text libraries) as JSON objects.
 */
public class MapTypeConverter {
    /**
     * One shared instance is enough because Gson is thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static Map<String, String> toMap(String json) {
        // The TypeToken keeps the generic type, so values come back as String.
        return json == null ? null : GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }

    @TypeConverter
    public static String fromMap(Map<String, String> map) {
        return map == null ? null : GSON.toJson(map);
    }
}
