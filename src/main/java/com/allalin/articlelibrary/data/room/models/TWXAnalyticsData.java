package com.allalin.articlelibrary.data.room.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One analytics event (its JSON), waiting to be dispatched; session_id marks the batch it is sent in.
 */
@Entity(tableName = "analytics_data")
public class TWXAnalyticsData {
    /**
     * Room treats 0 as unset and lets SQLite assign the id, so leave it 0 when creating a new
     * event.
     */
    @PrimaryKey(autoGenerate = true) public long id;
    public String event;
    public String json;
    public String provider;
    @ColumnInfo(name = "session_id") public String sessionId;

    public String getJson() { return json; }

    public void setJson(String json) { this.json = json; }

    public void setEvent(String event) { this.event = event; }

    public void setProvider(String provider) { this.provider = provider; }
}
