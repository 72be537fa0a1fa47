package com.allalin.articlelibrary.data.userSettings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.allalin.articlelibrary.R;

/**
 * The reader's settings. The application id and the API base URL come from the app's resources,
 * read once by init (called at start-up); reviewer mode is off unless code turns it on.
 */
public class TWXReaderSettings {
    private static String applicationId;
    private static String apiBaseUrl;
    private static boolean reviewerMode = false;

    /**
     * Synchronized so concurrent start-up calls read each resource only once. A URL set through
     * setApiBaseUrl before init is kept, not overwritten by the resource.
     */
    public static synchronized void init(Context context) {
        if (applicationId == null) {
            applicationId = context.getString(R.string.twx_application_id);
        }
        if (apiBaseUrl == null) {
            apiBaseUrl = context.getString(R.string.twx_api_base_url);
        }
    }

    /**
     * Null until init has run.
     */
    public static String applicationId() {
        return applicationId;
    }

    /**
     * The base URL of the publisher's API, ending with a slash.
     */
    public static String apiBaseUrl() {
        return apiBaseUrl;
    }

    public static void setApiBaseUrl(String url) {
        apiBaseUrl = url;
    }

    public static boolean isReviewerMode() {
        return reviewerMode;
    }

    public static void setReviewerMode(boolean on) {
        reviewerMode = on;
    }

    public static String appIdentifier(Context context) {
        return context.getPackageName();
    }

    public static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than an exception.
            return "";
        }
    }
}
