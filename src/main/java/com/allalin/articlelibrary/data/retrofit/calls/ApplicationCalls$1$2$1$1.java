package com.allalin.articlelibrary.data.retrofit.calls;

import android.database.Cursor;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import java.util.List;

/**
 * Writes a fetched application response into the database; nothing is written unless the response
 * is successful.
 */
class ApplicationCalls$1$2$1$1 implements Runnable {

    final TWXDatabase database;
    final ApplicationCalls$1$2$1 this$2;

    ApplicationCalls$1$2$1$1(final ApplicationCalls$1$2$1 this$2, final TWXDatabase database) {


        this.this$2 = this$2;
        this.database = database;
    }

    @Override
    public void run() {

        if (this$2.val$response.isSuccessful()) {
            // A 304 from the network means the cached application is unchanged, so only the code
            // is recorded.
            if (this$2.val$response.raw().networkResponse() != null && this$2.val$response.raw().networkResponse().code() == 304) {
                //no new application, so use the same application.
                this$2.this$1.this$0.code = this$2.val$response.raw().networkResponse().code();
            } else {

                if (this$2.val$response.code() == 200 && this$2.val$response.body() != null) {
                    TWXProjectWithRelations obj = (TWXProjectWithRelations) this$2.val$response.body();
                    this$2.this$1.this$0.code = this$2.val$response.code();
                    // Reads the stored project before the insert so its local values can be merged
                    // into the new one.
                    if (obj.project != null) {

                        TWXProject oldProject = database.projectsDao().getProjectById(obj.project.getId());

                        if (obj.entitlements != null) {
                            database.projectsDao().insert(ApplicationCalls.setProjectValues(oldProject, obj.project, obj.entitlements.getToken()));
                        } else {
                            database.projectsDao().insert(ApplicationCalls.setProjectValues(oldProject, obj.project, null));
                        }
                        obj.project.saveAdvancedFilterLog(this$2.this$1.activity);
                    }
                    //duration

                    database.durationDao().deleteAllByProjectId(this$2.this$1.projectId);

                    if (obj.durations != null) {
                        for (TWXDuration duration : obj.durations) {
                            database.durationDao().insert(duration);
                        }
                    }

                    database.fontsDao().deleteAllByProjectId(this$2.this$1.projectId);

                    if (obj.fonts != null) {
                        for (TWXCustomFont font : obj.fonts) {
                            font.setProjectId(this$2.this$1.projectId);
                            database.fontsDao().insert(font);
                        }
                    }
                    database.collectionStyleDao().deleteAllByProjectId(this$2.this$1.projectId);

                    if (obj.collectionStyles != null) {
                        for (TWXCollectionStyle collectionStyle : obj.collectionStyles) {
                            database.collectionStyleDao().insert(collectionStyle);
                        }
                    }

                    // When the response has collections, stored ones missing from it are deleted
                    // and matching ones keep their local offline flag. A null list leaves the
                    // stored collections untouched.
                    if (obj.collections != null) {

                        try (Cursor cursor = database.collectionsDao().getCursorAllByProjectId(this$2.this$1.projectId)) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    TWXCollection existingCollection = getCollection(obj.collections, cursor.getString(cursor.getColumnIndex("id")));
                                    if (existingCollection != null) {
                                        existingCollection.setOffline(cursor.getInt(cursor.getColumnIndex("is_offline")) == 1);
                                        database.collectionsDao().insert(existingCollection);
                                        // Matched entries are removed from the list so the loop
                                        // below inserts only new collections.
                                        obj.collections.remove(existingCollection);
                                    } else {
                                        database.collectionsDao().delete(cursor.getString(cursor.getColumnIndex("id")));
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                        for (TWXCollection collection : obj.collections) {
                            database.collectionsDao().insert(collection);
                        }
                    }

                    database.itemStyleDao().deleteAllByProjectId(this$2.this$1.projectId);

                    if (obj.itemStyles != null) {
                        for (TWXItemStyle itemStyle : obj.itemStyles) {
                            // Uses obj.project, which is null-checked only above; a response with
                            // item styles but no project would throw here.
                            itemStyle.setProjectId(obj.project.getId());
                            database.itemStyleDao().insert(itemStyle);
                        }
                    }
                    if (obj.items != null) {
                        // Same merge as for collections, with the stored last visit and content
                        // URL kept for matching items.
                        try (Cursor cursor = database.itemDao().getCursorAllByProjectId(this$2.this$1.projectId)) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    TWXContentItem existingItem = getItem(obj.items, cursor.getString(cursor.getColumnIndex("id")));

                                    if (existingItem != null) {
                                        existingItem.setLastVisit(DateTypeConverter.toDate(cursor.getLong(cursor.getColumnIndex("last_visit"))));
                                        existingItem.setContentUrlString(cursor.getString(cursor.getColumnIndex("content_url_string")));
                                        database.itemDao().insert(existingItem);
                                        obj.items.remove(existingItem);
                                    } else {
                                        database.itemDao().delete(cursor.getString(cursor.getColumnIndex("id")));
                                    }

                                } while (cursor.moveToNext());
                            }
                        }

                        for (TWXContentItem item : obj.items) {
                            database.itemDao().insert(item);
                        }
                    }
                }
            }
        }


    }

    /**
     * Linear search by id; returns null when there is no match.
     */
    private TWXContentItem getItem(List<TWXContentItem> items, String id) {
        for (TWXContentItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private TWXCollection getCollection(List<TWXCollection> collections, String id) {
        for (TWXCollection collection : collections) {
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }
}
