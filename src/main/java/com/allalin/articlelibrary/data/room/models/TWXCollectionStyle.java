/*
 * Room entity and Gson model of a project's collection layout, holding its column count and
 * vertical spacing.
 */
package com.allalin.articlelibrary.data.room.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * How a collection lays out its cells: columns and spacing (in dp).
 */
@Entity(tableName = "collection_styles")
public class TWXCollectionStyle {
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;
    /**
     * Stays 0 when the JSON omits it, since Gson then leaves the field at its default.
     */
    @SerializedName("number_of_columns") @ColumnInfo(name = "number_of_columns") public int numberOfColumns;
    @SerializedName("spacing_vertical") @ColumnInfo(name = "spacing_vertical") public float spacingVertical;

    public int getNumberOfColumns() { return numberOfColumns; }

    public float getSpacingVertical() { return spacingVertical; }
}
