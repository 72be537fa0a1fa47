/*
 * Upserts custom fonts by id and removes a project's fonts at once.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import java.util.List;

@Dao
public interface TWXFontsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TWXCustomFont font);

    @Query("DELETE FROM fonts WHERE project_id = :projectId")
    void deleteAllByProjectId(String projectId);

    /**
     * Returns the fonts of all projects, or an empty list when there are none.
     */
    @Query("SELECT * FROM fonts")
    List<TWXCustomFont> getAll();
}
