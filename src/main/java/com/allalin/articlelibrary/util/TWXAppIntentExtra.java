/*
 * Holds the string keys under which values are passed between components, plus one value string. A
 * sender and a receiver exchange a value only when both use the same constant, because keys are
 * matched as exact text. The keys mix hyphen, camelCase, underscore and dotted styles, so typing a
 * key out from its constant name would not reliably give the right text.
 */
package com.allalin.articlelibrary.util;

public class TWXAppIntentExtra {

    public final static String TWX_PROJECT_ID_INTENT_EXTRA = "project-id";
    public final static String TWX_PROJECT_INTENT_EXTRA    = "project";
    public final static String TWX_CONTENT_ITEM_INTENT_EXTRA    = "contentItem";
    public final static String TWX_ERROR_INTENT_EXTRA = "error";
    public final static String TWX_ERROR_MESSAGE_INTENT_EXTRA = "errorMesssage";
    public final static String TWX_LAST_RECIEVED_URL_INTENT_EXTRA = "lastRecievedUrl";
    public final static String TWX_ALLOW_CLOSE_INTENT_EXTRA = "allowClose";
    public final static String TWX_URL_INTENT_EXTRA = "url";
    public final static String TWX_APP_TYPE = "appType";
    /**
     * Unlike the constants around it, this is a value to store under TWX_APP_TYPE, not a key of
     * its own, and it marks the app type as preview.
     */
    public final static String TWX_APP_TYPE_PREVIEW = "preview";
    public final static String TWX_PREVIEW_APP_PATH = "preview_app_path";
    public final static String TWX_PREVIEW_FILENAME = "preview_filename";
    public final static String TWX_PREVIEW_ROOT_PATH = "preview_root_path";
    public final static String TWX_DEFAULT_BACK_ACTION = "default_back_action";
    public final static String TWX_PAYWALL_TYPE = "paywall_type";
    /**
     * Dotted keys such as this one are distinct text from underscore forms like
     * "show_back_button", and lookups do not treat the two as the same.
     */
    public final static String TWX_SHOW_BACK_BUTTON = "show.back.button";
    public final static String TWX_PAGE_NUMBER = "page_number";

    public final static String TWX_COVER_THUMBNAIL = "cover.thumbnail";

    /**
     * Each key below is exact text, so a value stored under "collection" is not found under
     * "Collection" or "collections".
     */
    public final static String TWX_COLLECTION_INTENT_EXTRA    = "collection";

    public final static String TWX_SEARCH_QUERY_INTENT_EXTRA    = "searchQuery";

    public final static String TWX_PROJECT_NOTIFICATION_LINK    = "notification-link";
    public final static String TWX_REPORT_A_PROBLEM_ADD_TICKET_VIEW = "addSupportTicketView";
    public final static String TWX_SHOULD_RELOAD_INTENT_EXTRA = "shouldReload";

    /**
     * Every movie key shares the "movie." prefix, which keeps it from matching a general key such
     * as "url" or "loop".
     */
    public final static String TWX_MOVIE_PLAYER_URI       = "movie.player.uri";
    public final static String TWX_MOVIE_PLAYER_ID        = "movie.player.id";
    public final static String TWX_MOVIE_PLAYER_POSITION  = "movie.player.position";
    public final static String TWX_MOVIE_TRANSITION_NAME  = "movie.transition";
    public final static String TWX_MOVIE_SHOW_MOVIE_CONTROLS  = "movie.movie_controls";
    public final static String TWX_MOVIE_LOOP = "movie.loop";

    /**
     * These two keys also use the "movie." prefix, so they stay in the same namespace as the movie
     * keys above.
     */
    public final static String TWX_MOVIE_RESIZE_MODE = "movie.resize";
    public final static String TWX_MOVIE_RETURN_TO_POSTER_FRAME = "movie.poster_frame";
}
