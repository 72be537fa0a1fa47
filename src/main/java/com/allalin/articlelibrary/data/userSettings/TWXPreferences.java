package com.allalin.articlelibrary.data.userSettings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's choices, kept in the app's default preferences.
 */
public class TWXPreferences {
    public static final String ALLOW_ANALYTICS = "kPreferenceAllowAnalytics";

    /**
     * Whether the user allows analytics; allowed until turned off.
     */
    public static boolean sendAnalyticsData(Context context) {
        // Defaults to true, so analytics stay on until false has been stored under this key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_ANALYTICS, true);
    }
}
