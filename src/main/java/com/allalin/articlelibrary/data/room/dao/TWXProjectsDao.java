/*
 * Upserts projects by id and loads one by id, returning null when it is absent.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXProject;

@Dao
public interface TWXProjectsDao {
    /**
     * REPLACE deletes any row with the same id before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXProject project);

    @Query("SELECT * FROM projects WHERE id = :id")
    TWXProject getProjectById(String id);
}
