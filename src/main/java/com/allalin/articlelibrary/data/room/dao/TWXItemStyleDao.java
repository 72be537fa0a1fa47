/*
 * Upserts item styles by id and removes all of one project's styles in one statement.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXItemStyle;

@Dao
public interface TWXItemStyleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXItemStyle style);

    @Query("DELETE FROM item_styles WHERE project_id = :projectId")
    void deleteAllByProjectId(String projectId);
}
