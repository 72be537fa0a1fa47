/*
 * Static helpers that write messages to Android's log under the TWXReader tag, with purchase
 * problems logged at warning level under TWXPaywall.
 */
package com.allalin.articlelibrary.kits.core;

import android.util.Log;

/**
 * The app's log, written to logcat.
 */
public class TWXLogger {
    private static final String TAG = "TWXReader";
    private static final String PAYWALL_TAG = "TWXPaywall";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message, Throwable t) {
        Log.i(TAG, message, t);
    }

    /**
     * Formats with the default locale; a format that does not match args throws before anything is
     * logged.
     */
    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        // String.valueOf logs the text "null" for a null message.
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, String detail) {
        Log.e(TAG, message + ": " + detail);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void error(Throwable t) {
        // getMessage may be null, so it becomes "null", and the stack trace is still attached.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void paywallLog(String message, int responseCode) {
        // For example, ("Purchase failed", 7) logs "Purchase failed (response code 7)".
        Log.w(PAYWALL_TAG, message + " (response code " + responseCode + ")");
    }
}
