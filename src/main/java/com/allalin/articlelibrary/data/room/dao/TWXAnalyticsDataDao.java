package com.allalin.articlelibrary.data.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;

import java.util.List;

/**
 * Pending analytics events; a dispatch tags the untagged ones with its session id, then deletes
 * them when sent or clears the tag when sending failed.
 */
@Dao
public interface TWXAnalyticsDataDao {
    @Insert
    void insert(TWXAnalyticsData data);

    /**
     * Each event name appears once, across tagged and untagged rows alike.
     */
    @Query("SELECT DISTINCT event FROM analytics_data")
    List<String> getEventKeys();

    /**
     * Only untagged rows are tagged, so events inserted after this call stay pending for the next
     * dispatch.
     */
    @Query("UPDATE analytics_data SET session_id = :sessionId WHERE session_id IS NULL")
    void updateSessionId(String sessionId);

    /**
     * Zero means there was nothing pending to send for this session.
     */
    @Query("SELECT COUNT(*) FROM analytics_data WHERE session_id = :sessionId")
    int getCountThatHaveSessionId(String sessionId);

    @Query("SELECT * FROM analytics_data WHERE event = :event AND session_id = :sessionId")
    List<TWXAnalyticsData> getAnalyticsDataByEvent(String event, String sessionId);

    @Query("DELETE FROM analytics_data WHERE session_id = :sessionId")
    void deleteBySessionId(String sessionId);

    /**
     * Makes the session's rows untagged again, so the next dispatch picks them up.
     */
    @Query("UPDATE analytics_data SET session_id = NULL WHERE session_id = :sessionId")
    void clearSessionId(String sessionId);
}
