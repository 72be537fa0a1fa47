/*
 * Room relation result: the content item's columns are embedded, and Room loads the item_styles
 * rows whose id equals the item's item_style_id into a list, which is empty when none match.
 */
package com.allalin.articlelibrary.data.room.models.relation;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;

import java.util.List;

/**
 * A content item with its item style.
 */
public class TWXContentItemWithRelation {
    @Embedded public TWXContentItem item;
    @Relation(parentColumn = "item_style_id", entityColumn = "id") public List<TWXItemStyle> itemStyle;
}
