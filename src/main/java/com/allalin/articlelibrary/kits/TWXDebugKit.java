package com.allalin.articlelibrary.kits;

/**
 * Debug mode: a setting that is off unless code turns it on.
 */
public class TWXDebugKit {
    private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }
}
