/*
 * Stores the collection styles of each project. An insert overwrites the row with the same id, and
 * a project's styles can be removed in one statement.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;

@Dao
public interface TWXCollectionStyleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXCollectionStyle style);

    @Query("DELETE FROM collection_styles WHERE project_id = :projectId")
    void deleteAllByProjectId(String projectId);

    /**
     * Returns null when the project has no style row.
     */
    @Query("SELECT * FROM collection_styles WHERE project_id = :projectId LIMIT 1")
    TWXCollectionStyle getByProjectId(String projectId);
}
