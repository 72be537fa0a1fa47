/*
 * Lets Room store Date fields as INTEGER millisecond values, with null kept as null in both
 * directions.
 */
package com.allalin.articlelibrary.data.room.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores dates as milliseconds since 1970.
 */
public class DateTypeConverter {
    @TypeConverter
    public static Date toDate(Long value) {
        // Example: 0 becomes the instant at 1970-01-01 UTC.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
