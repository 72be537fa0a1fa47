package com.allalin.articlelibrary.util.categories;

import java.util.UUID;

public class TWXUUID {
    /** A new random UUID, in upper case. */
    public static String UUIDString() {
        // UUID.toString gives 36 characters in lower-case hex; upper-casing changes only the
        // letters a to f.
        return UUID.randomUUID().toString().toUpperCase();
    }
}
