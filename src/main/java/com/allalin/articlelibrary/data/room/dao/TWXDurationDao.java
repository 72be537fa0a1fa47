/*
 * Keeps the durations of each project. They are upserted by primary key, dropped per project and
 * found by product identifier.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXDuration;

import java.util.List;

@Dao
public interface TWXDurationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXDuration duration);

    @Query("DELETE FROM durations WHERE project_id = :projectId")
    void deleteAllByProjectId(String projectId);

    @Query("SELECT * FROM durations WHERE project_id = :projectId")
    List<TWXDuration> getByProjectId(String projectId);

    /**
     * Returns null when none matches; when several rows share the identifier, Room returns the
     * first row the query yields.
     */
    @Query("SELECT * FROM durations WHERE product_identifier = :productIdentifier")
    TWXDuration getByProductIdentifier(String productIdentifier);
}
