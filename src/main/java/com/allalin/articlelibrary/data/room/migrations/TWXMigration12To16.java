/*
 * Takes a version 12 database straight to version 16. It adds the nullable content_url_string
 * column to items, where existing rows get NULL.
 */
package com.allalin.articlelibrary.data.room.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 12 is version 16 without items.content_url_string (where downloaded content is kept).
 */
public class TWXMigration12To16 extends Migration {
    public TWXMigration12To16() {
        super(12, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `items` ADD COLUMN `content_url_string` TEXT");
    }
}
