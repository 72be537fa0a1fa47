/*
 * Declares the Room database of the reader. It has eight entity tables at schema version 17, and
 * stores dates and string maps through the two type converters. Room generates the implementation
 * and every abstract DAO accessor below. With exportSchema false, no schema JSON is written at
 * build time. Any change to an entity needs the version raised here and, to keep stored data, a
 * matching Migration such as the 12-to-16 and 16-to-17 ones.
 */
package com.allalin.articlelibrary.data.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.MapTypeConverter;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao;
import com.allalin.articlelibrary.data.room.dao.TWXBrowseDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao;
import com.allalin.articlelibrary.data.room.dao.TWXItemDao;
import com.allalin.articlelibrary.data.room.dao.TWXItemStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * The reader's database; opened through TWXDatabaseHelper.getDatabase.
 */
@Database(entities = {TWXProject.class, TWXCollection.class, TWXContentItem.class, TWXDuration.class, TWXCustomFont.class,
        TWXCollectionStyle.class, TWXItemStyle.class, TWXAnalyticsData.class}, version = 17, exportSchema = false)
@TypeConverters({DateTypeConverter.class, MapTypeConverter.class})
public abstract class TWXDatabase extends RoomDatabase {
    // Items table; its content_url_string column came with the 12-to-16 migration.
    public abstract TWXItemDao itemDao();

    public abstract TWXCollectionsDao collectionsDao();

    public abstract TWXProjectsDao projectsDao();

    public abstract TWXDurationDao durationDao();

    // Fonts table, created by the 16-to-17 migration.
    public abstract TWXFontsDao fontsDao();

    public abstract TWXCollectionStyleDao collectionStyleDao();

    public abstract TWXItemStyleDao itemStyleDao();

    // Read-only access to a collection's items with their related rows, ordered by sort_order.
    public abstract TWXBrowseDao browseDao();

    // Queue of analytics events waiting to be dispatched, tagged per batch by session id.
    public abstract TWXAnalyticsDataDao analyticsData();
}
