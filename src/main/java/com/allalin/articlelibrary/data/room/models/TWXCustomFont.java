/*
 * Room entity for the fonts table, also filled by Gson from JSON, with each row tied to its
 * project through the project_id key and column.
 */
package com.allalin.articlelibrary.data.room.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A font that a project's styles use.
 */
@Entity(tableName = "fonts")
public class TWXCustomFont {
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;

    public void setProjectId(String projectId) { this.projectId = projectId; }
}
