/*
 * Accesses the items table. Items are upserted, deleted and loaded by id. A project's items can be
 * read through a Cursor, and a collection's items in sort_order either as a list or as a paging
 * source that includes each item's relations.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.List;

@Dao
public interface TWXItemDao {
    /**
     * REPLACE rewrites the whole row, so last_visit and content_url_string take whatever the
     * inserted object holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXContentItem item);

    @Query("DELETE FROM items WHERE id = :id")
    void delete(String id);

    @Query("SELECT * FROM items WHERE id = :id")
    TWXContentItem getById(String id);

    /**
     * The caller owns the returned Cursor and must close it.
     */
    @Query("SELECT * FROM items WHERE project_id = :projectId")
    Cursor getCursorAllByProjectId(String projectId);

    /**
     * Returns an empty list when the collection has no items in that project.
     */
    @Query("SELECT * FROM items WHERE project_id = :projectId AND collection_id = :collectionId ORDER BY sort_order")
    List<TWXContentItem> getAllFromCollectionId(String projectId, String collectionId);

    @Transaction
    @Query("SELECT * FROM items WHERE project_id = :projectId AND collection_id = :collectionId ORDER BY sort_order")
    DataSource.Factory<Integer, TWXContentItemWithRelation> getTocItemsDatasourceFromCollection(String projectId, String collectionId);
}
