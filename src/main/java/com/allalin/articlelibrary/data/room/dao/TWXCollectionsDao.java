/*
 * Reads and writes the collections table. Rows are upserted and deleted by id, and looked up by
 * id, by project or by an item they contain.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

@Dao
public interface TWXCollectionsDao {
    /**
     * REPLACE deletes the old row and inserts the new one, so locally kept columns such as
     * is_offline take the new object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXCollection collection);

    @Query("DELETE FROM collections WHERE id = :id")
    void delete(String id);

    /**
     * Returns null when no collection has that id.
     */
    @Query("SELECT * FROM collections WHERE id = :id")
    TWXCollection getById(String id);

    /** The collection that holds the given content item. */
    @Query("SELECT * FROM collections WHERE id = (SELECT collection_id FROM items WHERE id = :contentItemId)")
    TWXCollection find(String contentItemId);

    /**
     * The caller owns the returned Cursor and must close it.
     */
    @Query("SELECT * FROM collections WHERE project_id = :projectId")
    Cursor getCursorAllByProjectId(String projectId);

    /**
     * Returns null when the project has no collection; without ORDER BY, SQLite decides which row
     * comes first.
     */
    @Query("SELECT * FROM collections WHERE project_id = :projectId LIMIT 1")
    TWXCollection getFirstByProjectId(String projectId);
}
