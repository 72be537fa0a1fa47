package com.allalin.articlelibrary.kits;

/**
 * Dates and times.
 */
public class TWXDateKit {

    /**
     * Now, in milliseconds since the Unix epoch (the unit of Google Play's purchase times).
     */
    public static long getUnixTimestamp() {
        return System.currentTimeMillis();
    }
}
