package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.List;

/**
 * The items that a collection's browse view shows, in order, with their styles.
 */
@Dao
public interface TWXBrowseDao {
    @Transaction
    @Query("SELECT * FROM items WHERE collection_id = :collectionId ORDER BY sort_order")
    List<TWXContentItemWithRelation> getItems(String collectionId);
}
