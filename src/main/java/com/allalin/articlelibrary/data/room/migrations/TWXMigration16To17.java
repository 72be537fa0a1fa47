package com.allalin.articlelibrary.data.room.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 16 is version 17 without the fonts table (the projects' custom fonts).
 */
public class TWXMigration16To17 extends Migration {
    public TWXMigration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // IF NOT EXISTS keeps this step from failing on a database that already has the fonts
        // table.
        database.execSQL("CREATE TABLE IF NOT EXISTS `fonts` (`id` TEXT NOT NULL, `project_id` TEXT, PRIMARY KEY(`id`))");
    }
}
