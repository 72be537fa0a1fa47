/*
 * Merges a fetched project configuration into the local Room database. A 304 network response only
 * records its status on the response callback's task. A 200 with a body writes the project through
 * setProjectValues and replaces the project's durations, fonts, collection styles and item styles
 * outright. Collections and items are merged by id, so local flags survive. Other successful codes
 * change nothing, and run reads the response, task, activity and project id through mergeCallback.
 */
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

class ApplicationMergeTransaction implements Runnable {

    final TWXDatabase database;
    final ApplicationMergeCallback mergeCallback;

    ApplicationMergeTransaction(final ApplicationMergeCallback mergeCallback, final TWXDatabase database) {


        this.mergeCallback = mergeCallback;
        this.database = database;
    }

    @Override
    public void run() {

        if (mergeCallback.response.isSuccessful()) {
            // A 304 from the network layer means the cached copy was confirmed current, so the
            // stored rows are left as they are.
            if (mergeCallback.response.raw().networkResponse() != null && mergeCallback.response.raw().networkResponse().code() == 304) {
                //no new application, so use the same application.
                mergeCallback.responseCallback.task.code = mergeCallback.response.raw().networkResponse().code();
            } else {

                // Any other 2xx code, or a 200 without a body, falls through without touching the
                // database or the task's code.
                if (mergeCallback.response.code() == 200 && mergeCallback.response.body() != null) {
                    TWXProjectWithRelations application = mergeCallback.response.body();
                    mergeCallback.responseCallback.task.code = mergeCallback.response.code();
                    if (application.project != null) {

                        // The stored row is read before the insert so setProjectValues can carry
                        // the locally kept fields over; a null row means the project is new.
                        TWXProject oldProject = database.projectsDao().getProjectById(application.project.getId());

                        // Without an entitlements block the token argument is null, so
                        // setProjectValues keeps the old token.
                        if (application.entitlements != null) {
                            database.projectsDao().insert(ApplicationCalls.setProjectValues(oldProject, application.project, application.entitlements.getToken()));
                        } else {
                            database.projectsDao().insert(ApplicationCalls.setProjectValues(oldProject, application.project, null));
                        }
                        application.project.saveAdvancedFilterLog(mergeCallback.responseCallback.activity);
                    }
                    //duration

                    database.durationDao().deleteAllByProjectId(mergeCallback.responseCallback.projectId);

                    // The delete above runs even when the response has no durations, so a null
                    // list leaves the project with none.
                    if (application.durations != null) {
                        for (TWXDuration duration : application.durations) {
                            database.durationDao().insert(duration);
                        }
                    }

                    database.fontsDao().deleteAllByProjectId(mergeCallback.responseCallback.projectId);

                    if (application.fonts != null) {
                        for (TWXCustomFont font : application.fonts) {
                            // Each font is stamped with the callback's project id before insert,
                            // which matches the id the delete above used.
                            font.setProjectId(mergeCallback.responseCallback.projectId);
                            database.fontsDao().insert(font);
                        }
                    }
                    database.collectionStyleDao().deleteAllByProjectId(mergeCallback.responseCallback.projectId);

                    if (application.collectionStyles != null) {
                        for (TWXCollectionStyle collectionStyle : application.collectionStyles) {
                            database.collectionStyleDao().insert(collectionStyle);
                        }
                    }

                    // Collections are merged only when the response lists them. A null list leaves
                    // stored collections untouched, unlike the styles, which are deleted
                    // regardless.
                    if (application.collections != null) {

                        // try-with-resources closes the cursor after the walk. Example: with
                        // stored A and B and a response of A and C, A is re-inserted with its
                        // stored offline flag, B is deleted, and the loop below inserts C.
                        try (Cursor cursor = database.collectionsDao().getCursorAllByProjectId(mergeCallback.responseCallback.projectId)) {
                            // The count check avoids running the do-while on an empty cursor,
                            // where the reads would fail.
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    TWXCollection existingCollection = getCollection(application.collections, cursor.getString(cursor.getColumnIndex("id")));
                                    if (existingCollection != null) {
                                        existingCollection.setOffline(cursor.getInt(cursor.getColumnIndex("is_offline")) == 1);
                                        database.collectionsDao().insert(existingCollection);
                                        // Removing the matched entry leaves only the collections
                                        // that are not yet in the table for the insert loop.
                                        application.collections.remove(existingCollection);
                                    } else {
                                        database.collectionsDao().delete(cursor.getString(cursor.getColumnIndex("id")));
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                        for (TWXCollection collection : application.collections) {
                            database.collectionsDao().insert(collection);
                        }
                    }

                    // Item styles are deleted and re-inserted in the same way as durations and
                    // fonts.
                    database.itemStyleDao().deleteAllByProjectId(mergeCallback.responseCallback.projectId);

                    if (application.itemStyles != null) {
                        for (TWXItemStyle itemStyle : application.itemStyles) {
                            // Uses application.project, which is null-checked only above; a response with
                            // item styles but no project would throw here.
                            itemStyle.setProjectId(application.project.getId());
                            database.itemStyleDao().insert(itemStyle);
                        }
                    }
                    if (application.items != null) {
                        // Items follow the same merge as collections, but they keep the stored
                        // last visit and content URL instead of an offline flag.
                        try (Cursor cursor = database.itemDao().getCursorAllByProjectId(mergeCallback.responseCallback.projectId)) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                do {
                                    TWXContentItem existingItem = getItem(application.items, cursor.getString(cursor.getColumnIndex("id")));

                                    if (existingItem != null) {
                                        // last_visit is read as a long and turned back into a Date
                                        // by DateTypeConverter.toDate.
                                        existingItem.setLastVisit(DateTypeConverter.toDate(cursor.getLong(cursor.getColumnIndex("last_visit"))));
                                        existingItem.setContentUrlString(cursor.getString(cursor.getColumnIndex("content_url_string")));
                                        database.itemDao().insert(existingItem);
                                        application.items.remove(existingItem);
                                    } else {
                                        database.itemDao().delete(cursor.getString(cursor.getColumnIndex("id")));
                                    }

                                } while (cursor.moveToNext());
                            }
                        }

                        for (TWXContentItem item : application.items) {
                            database.itemDao().insert(item);
                        }
                    }
                }
            }
        }


    }

    /**
     * Linear scan that returns the first item with an equal id, or null. Every cursor row rescans
     * the list, so the cost grows with stored rows times listed items.
     */
    private TWXContentItem getItem(List<TWXContentItem> items, String id) {
        for (TWXContentItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same linear scan as getItem, applied to collections.
     */
    private TWXCollection getCollection(List<TWXCollection> collections, String id) {
        for (TWXCollection collection : collections) {
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }
}
