/*
 * Room entity for the durations table, filled by Gson from JSON whose project_id and
 * product_identifier keys map to the columns of the same names; the getters hand out the title,
 * summary and store product identifier.
 */
package com.allalin.articlelibrary.data.room.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription of a project, sold in the store under its product identifier.
 */
@Entity(tableName = "durations")
public class TWXDuration {
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;
    public String title;
    public String summary;
    @SerializedName("product_identifier") @ColumnInfo(name = "product_identifier") public String productIdentifier;

    public String getTitle() { return title; }

    public String getSummary() { return summary; }

    public String getProductIdentifier() { return productIdentifier; }
}
