/*
 * Room entity for the item_styles table, parsed by Gson. The nested toc_style JSON object is
 * stored flattened into this table's own columns through @Embedded, so one row holds the style id,
 * its project and the four table-of-contents texts and transforms.
 */
package com.allalin.articlelibrary.data.room.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle;
import com.google.gson.annotations.SerializedName;

/**
 * The style of content items, with the texts that the table of contents shows for them.
 */
@Entity(tableName = "item_styles")
public class TWXItemStyle implements TWXIStyle {
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;
    /**
     * The four columns of the nested style live in item_styles itself; when all four are null in a
     * row, Room leaves this field null, so callers of getTocStyle should check for that.
     */
    @SerializedName("toc_style") @Embedded public TWXTocStyle tocStyle;

    public void setProjectId(String projectId) { this.projectId = projectId; }

    public TWXTocStyle getTocStyle() { return tocStyle; }

    /** Title and subtitle texts (remapped from the item's text library) and their transforms. */
    public static class TWXTocStyle {
        @SerializedName("toc_title_text") @ColumnInfo(name = "toc_title_text") public String tocTitleText;
        @SerializedName("toc_title_text_transform") @ColumnInfo(name = "toc_title_text_transform") public String tocTitleTextTransform;
        @SerializedName("toc_subtitle_text") @ColumnInfo(name = "toc_subtitle_text") public String tocSubtitleText;
        @SerializedName("toc_subtitle_text_transform") @ColumnInfo(name = "toc_subtitle_text_transform") public String tocSubtitleTextTransform;

        public String getTocTitleText() { return tocTitleText; }

        public String getTocTitleTextTransform() { return tocTitleTextTransform; }

        public String getTocSubtitleText() { return tocSubtitleText; }

        public String getTocSubtitleTextTransform() { return tocSubtitleTextTransform; }
    }
}
